/*
 * Converts a DocumentConfig.ReadScoreInfo to and from a JSON object with the three keys
 * readScoreVersion, processDate and processFlags. The constructor asks the supplied Moshi once for
 * an adapter per field type. fromJson and toJson then hand each value to those adapters, so the
 * nested Version object goes through whatever adapter Moshi has for that class. Reading takes keys
 * in any order and skips unknown ones, but all three keys must be present and non-null.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentConfig_ReadScoreInfoJsonAdapter extends JsonAdapter<DocumentConfig.ReadScoreInfo> {
  private final JsonReader.Options options;

  private final JsonAdapter<DocumentConfig.ReadScoreInfo.Version> versionAdapter;

  private final JsonAdapter<Date> dateAdapter;

  private final JsonAdapter<Integer> intAdapter;

  public DocumentConfig_ReadScoreInfoJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // Options pre-encodes the names so that selectName returns 0, 1 or 2 by position here, or -1
    // for any other key. The switch cases below rely on this order.
    JsonReader.Options options = JsonReader.Options.of("readScoreVersion", "processDate", "processFlags");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"readScoreVersion\", \"processDate\",\n      \"processFlags\")");
    this.options = options;
    JsonAdapter<DocumentConfig.ReadScoreInfo.Version> versionAdapter = moshi.adapter(DocumentConfig.ReadScoreInfo.Version
        .class, EmptySet.INSTANCE, "readScoreVersion");
    Intrinsics.checkNotNullExpressionValue(versionAdapter, "moshi.adapter(DocumentConfig.ReadScoreInfo.Version::class.java, emptySet(),\n      \"readScoreVersion\")");
    this.versionAdapter = versionAdapter;
    // Moshi has no built-in adapter for Date, so the supplied instance must provide one or this
    // lookup fails while the adapter is being built.
    JsonAdapter<Date> dateAdapter = moshi.adapter(Date.class, EmptySet.INSTANCE, "processDate");
    Intrinsics.checkNotNullExpressionValue(dateAdapter, "moshi.adapter(Date::class.java, emptySet(),\n      \"processDate\")");
    this.dateAdapter = dateAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(int.class, EmptySet.INSTANCE, "processFlags");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(),\n      \"processFlags\")");
    this.intAdapter = intAdapter;
  }

  @Override
  public DocumentConfig.ReadScoreInfo fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    DocumentConfig.ReadScoreInfo.Version version = null;
    Date processDate = null;
    Integer processFlags = null;
    // A repeated key overwrites the earlier value. A JSON null for any field throws at once
    // instead of being stored.
    while (reader.hasNext()) {
      int i = reader.selectName(this.options);
      switch (i) {
        default:
          continue;
        case -1:
          reader.skipName();
          reader.skipValue();
          continue;
        case 0:
          version = this.versionAdapter.fromJson(reader);
          if (version == null) {
            throw Util.unexpectedNull("readScoreVersion", "readScoreVersion", reader);
          }
          continue;
        case 1:
          processDate = this.dateAdapter.fromJson(reader);
          if (processDate == null) {
            throw Util.unexpectedNull("processDate", "processDate", reader);
          }
          continue;
        case 2:
          // Index 2 breaks out of the switch, so processFlags is read by the statements after it;
          // every other case continues the loop before reaching them.
          break;
      }
      processFlags = this.intAdapter.fromJson(reader);
      if (processFlags == null) {
        throw Util.unexpectedNull("processFlags", "processFlags", reader);
      }
    }
    reader.endObject();
    // After the object closes, a key that never appeared leaves its local null and throws a
    // missing-property error. The keys are checked in this fixed order.
    if (version == null) {
      throw Util.missingProperty("readScoreVersion", "readScoreVersion", reader);
    }
    if (processDate == null) {
      throw Util.missingProperty("processDate", "processDate", reader);
    }
    if (processFlags == null) {
      throw Util.missingProperty("processFlags", "processFlags", reader);
    }
    return new DocumentConfig.ReadScoreInfo(version, processDate, processFlags
        .intValue());
  }

  @Override
  public void toJson(JsonWriter writer, DocumentConfig.ReadScoreInfo value) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value fails with this message; callers that need to write null must wrap the adapter
    // with nullSafe().
    Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("readScoreVersion");
    this.versionAdapter.toJson(writer, value.readScoreVersion);
    writer.name("processDate");
    this.dateAdapter.toJson(writer, value.processDate);
    writer.name("processFlags");
    this.intAdapter.toJson(writer, Integer.valueOf(value.processFlags));
    writer.endObject();
  }

  @Override
  public String toString() {
    String str = "GeneratedJsonAdapter(DocumentConfig.ReadScoreInfo)";
    Intrinsics.checkNotNullExpressionValue(str, "StringBuilder(capacity).\u2026builderAction).toString()");
    return str;
  }
}
