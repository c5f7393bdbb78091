/*
 * Bridges the abstract MetadataJson type to Moshi through @FromJson and @ToJson methods that work
 * on decoded JSON values rather than on text. On input, the object arrives as a map. Its "version"
 * entry is checked against MetadataJson1_0.defaultVersion, and only on a match is the whole map
 * converted into a MetadataJson1_0. On output, the concrete subtype is turned back into a JSON
 * value tree. Both directions use the Moshi instance held in MoshiProvider.moshi, and an unknown
 * version or subtype throws.
 */
package com.renvodor.playscore.model.json;

import app.codec.MoshiProvider;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * JSON representation of a score document metadata.
 */
public abstract class MetadataJson {

  public static final MetadataJson nullInstance = null;

  public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(DocumentJson.class)).getSimpleName();

  /**
   * Moshi adapter for metadata.
   */
  public static final class MetadataJsonAdapter {

    /**
     * Deserializes metadata from JSON after checking its version.
     *
     * @param json JSON object.
     * @return Metadata instance.
     * @throws JsonDataException If data format is unrecognized or deserialization fails.
     */
    @FromJson
    public final MetadataJson fromJson(Map<String, ?> json) {
      Intrinsics.checkNotNullParameter(json, "json");
      String tag = MetadataJson.TAG;
      Intrinsics.stringPlus("Deserializing metadata from json ", json);

      MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
      Moshi moshi = MoshiProvider.moshi;
      // The version is taken from the map's "version" entry and converted with the VersionJson
      // adapter; fromJsonValue works on the decoded tree instead of on JSON text.
      VersionJson versionJson = moshi.adapter(VersionJson.class).fromJsonValue(json.get("version"));

      MetadataJson1_0.Companion companion = MetadataJson1_0.Companion;
      MetadataJson1_0.Companion companionRef = MetadataJson1_0.Companion;
      // Compared by equals through areEqual, so any version other than defaultVersion is rejected
      // before the rest of the map is read.
      if (!Intrinsics.areEqual(versionJson, MetadataJson1_0.defaultVersion)) {
        throw new JsonDataException(Intrinsics.stringPlus("Unrecognized metadata version: ", versionJson));
      }
      // The whole map, including its version entry, is handed to the 1.0 adapter.
      MetadataJson1_0 metadataJson1_0 = (MetadataJson1_0) moshi.adapter(MetadataJson1_0.class).fromJsonValue(json);
      // A null result is turned into a JsonDataException instead of being returned.
      if (metadataJson1_0 != null) {
        return metadataJson1_0;
      }
      throw new JsonDataException("Unable to deserialize metadata at version 1.0");
    }

    /**
     * Serializes metadata to JSON using corresponding adapter.
     *
     * @param metadataJson Metadata instance.
     * @return JSON value.
     */
    @ToJson
    public final Object toJson(MetadataJson metadataJson) {
      Intrinsics.checkNotNullParameter(metadataJson, "metadata");
      String tag = MetadataJson.TAG;
      Intrinsics.stringPlus("Serializing metadata to json ", metadataJson);

      MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
      Moshi moshi = MoshiProvider.moshi;


      // MetadataJson1_0 is the only subtype handled; any other subclass makes this throw
      // NoWhenBranchMatchedException.
      if (metadataJson instanceof MetadataJson1_0) {
        return moshi.adapter(MetadataJson1_0.class).toJsonValue((MetadataJson1_0) metadataJson);
      } else {
        throw new NoWhenBranchMatchedException();
      }
    }
  }
}
