/*
 * Converts DocumentJson1.ReadScoreInfo to and from a JSON object with the keys readScoreVersion,
 * processDate and processFlags. The constructor gets one delegate adapter per property type from
 * Moshi, and fromJson and toJson both use those delegates and the shared key table. When reading,
 * each value is held in a nullable local and unknown keys are skipped. The object is built only
 * after the closing brace is consumed and all three values are present. Writing emits the three
 * keys in a fixed order, and the nested version object goes through the adapter Moshi supplies for
 * ReadScoreInfo.Version.
 */
package com.renvodor.playscore.model.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentJson1_ReadScoreInfoJsonAdapter extends JsonAdapter<DocumentJson1.ReadScoreInfo> {

  /**
   * Key table whose positions 0, 1 and 2 are the indexes selectName returns in fromJson, so
   * reordering these strings changes which branch handles each key.
   */
  private final JsonReader.Options options;

  private final JsonAdapter<DocumentJson1.ReadScoreInfo.Version> versionAdapter;

  private final JsonAdapter<Date> dateAdapter;

  private final JsonAdapter<Integer> intAdapter;

  public DocumentJson1_ReadScoreInfoJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("readScoreVersion", "processDate", "processFlags");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"readScoreVersion\", \"processDate\",\n      \"processFlags\")");
    options = of;
    // The empty set means no qualifier annotations; the trailing name only labels errors if Moshi
    // cannot supply an adapter.
    JsonAdapter<DocumentJson1.ReadScoreInfo.Version> adapter = moshi.adapter(DocumentJson1.ReadScoreInfo.Version.class, EmptySet.INSTANCE, "readScoreVersion");
    Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(DocumentJson1.ReadScoreInfo.Version::class.java, emptySet(), \"readScoreVersion\")");
    versionAdapter = adapter;
    JsonAdapter<Date> adapter2 = moshi.adapter(Date.class, EmptySet.INSTANCE, "processDate");
    Intrinsics.checkNotNullExpressionValue(adapter2, "moshi.adapter(Date::class.java, emptySet(),\n      \"processDate\")");
    dateAdapter = adapter2;
    // Looked up for the primitive int type because processFlags is read back through
    // getProcessFlags as an int.
    JsonAdapter<Integer> adapter3 = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE,
                                                  "processFlags");
    Intrinsics.checkNotNullExpressionValue(adapter3, "moshi.adapter(Int::class.java, emptySet(),\n      \"processFlags\")");
    intAdapter = adapter3;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(49);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DocumentJson1.ReadScoreInfo");
    sb.append(')');

    String toString = sb.toString();
    Intrinsics.checkNotNullExpressionValue(toString, "StringBuilder(capacity).\u2026builderAction).toString()");
    return toString;
  }

  @Override
  public DocumentJson1.ReadScoreInfo fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    DocumentJson1.ReadScoreInfo.Version version = null;
    Date date = null;
    Integer num = null;
    // Keys may arrive in any order and may repeat; a repeated key overwrites the earlier local, so
    // the last occurrence wins.
    while (reader.hasNext()) {
      int selectName = reader.selectName(options);
      // -1 means the name is not in options; skipName then skipValue drop the whole pair, nested
      // objects or arrays included, so extra keys are ignored rather than rejected.
      if (selectName == -1) {
        reader.skipName();
        reader.skipValue();
      } else if (selectName == 0) {
        version = versionAdapter.fromJson(reader);
        // An explicit JSON null fails at once with the key's name, which is a separate error from
        // a key that is absent and is only reported after the loop.
        if (version == null) {
          JsonDataException unexpectedNull = Util.unexpectedNull("readScoreVersion", "readScoreVersion", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"readScoreVersion\", \"readScoreVersion\", reader)");
          throw unexpectedNull;
        }
      } else if (selectName == 1) {
        date = dateAdapter.fromJson(reader);
        if (date == null) {
          JsonDataException unexpectedNull2 = Util.unexpectedNull("processDate", "processDate", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"processDate\",\n            \"processDate\", reader)");
          throw unexpectedNull2;
        }
      } else if (selectName == 2) {
        num = intAdapter.fromJson(reader);
        if (num == null) {
          JsonDataException unexpectedNull3 = Util.unexpectedNull("processFlags", "processFlags", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"processFlags\",\n            \"processFlags\", reader)");
          throw unexpectedNull3;
        }
      }
    }

    // The closing brace is consumed before the presence checks. Missing keys are then reported in
    // key order, so an object lacking both readScoreVersion and processDate names only
    // readScoreVersion.
    reader.endObject();
    if (version == null) {
      JsonDataException missingProperty = Util.missingProperty("readScoreVersion", "readScoreVersion", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"readScoreVersion\",\n            \"readScoreVersion\", reader)");
      throw missingProperty;
    } else if (date == null) {
      JsonDataException missingProperty2 = Util.missingProperty("processDate", "processDate", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"processDate\", \"processDate\",\n            reader)");
      throw missingProperty2;
    } else if (num != null) {
      // Reached only when all three locals hold non-null values.
      return new DocumentJson1.ReadScoreInfo(version, date, num);
    } else {
      JsonDataException missingProperty3 = Util.missingProperty("processFlags", "processFlags", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(\"processFlags\", \"processFlags\",\n            reader)");
      throw missingProperty3;
    }
  }

  @Override
  public void toJson(JsonWriter writer, DocumentJson1.ReadScoreInfo readScoreInfo) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value fails with a NullPointerException, so callers that need to write null must wrap
    // this adapter with nullSafe.
    Objects.requireNonNull(readScoreInfo, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("readScoreVersion");
    versionAdapter.toJson(writer, readScoreInfo.getReadScoreVersion());

    writer.name("processDate");
    dateAdapter.toJson(writer, readScoreInfo.getProcessDate());

    writer.name("processFlags");
    // The int from the getter is boxed because the delegate is a JsonAdapter<Integer>.
    intAdapter.toJson(writer, Integer.valueOf(readScoreInfo.getProcessFlags()));

    writer.endObject();
  }
}
