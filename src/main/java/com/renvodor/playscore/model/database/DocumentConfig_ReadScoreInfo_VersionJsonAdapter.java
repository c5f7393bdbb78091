/*
 * Converts a DocumentConfig.ReadScoreInfo.Version to and from a JSON object holding two integers
 * under the keys hi and lo. One int adapter from Moshi serves both fields. fromJson collects the
 * values in any order, skips unknown keys, and builds the Version only once both are present and
 * non-null. toJson always writes hi before lo.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentConfig_ReadScoreInfo_VersionJsonAdapter extends JsonAdapter<DocumentConfig.ReadScoreInfo.Version> {
  private final JsonReader.Options options;

  private final JsonAdapter<Integer> intAdapter;

  public DocumentConfig_ReadScoreInfo_VersionJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("hi", "lo");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"hi\", \"lo\")");
    this.options = options;
    // Although it is requested under the name hi, this adapter is also used for lo, since both
    // fields are plain ints.
    JsonAdapter<Integer> intAdapter = moshi.adapter(int.class, EmptySet.INSTANCE, "hi");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(), \"hi\")");
    this.intAdapter = intAdapter;
  }

  @Override
  public DocumentConfig.ReadScoreInfo.Version fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    Integer hi = null;
    Integer lo = null;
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
          hi = this.intAdapter.fromJson(reader);
          if (hi == null) {
            throw Util.unexpectedNull("hi", "hi", reader);
          }
          continue;
        // Index 1 (lo) breaks out of the switch so its value is read below the switch; a JSON null
        // there throws just as it does for hi.
        case 1:
          break;
      }
      lo = this.intAdapter.fromJson(reader);
      if (lo == null) {
        throw Util.unexpectedNull("lo", "lo", reader);
      }
    }
    reader.endObject();
    // Each missing key raises an error naming it, with hi checked first; for example, the input
    // {"lo":3} fails on hi even though lo was read.
    if (hi == null) {
      throw Util.missingProperty("hi", "hi", reader);
    }
    int hi1 = hi.intValue();
    if (lo == null) {
      throw Util.missingProperty("lo", "lo", reader);
    }
    int lo1 = lo.intValue();
    return new DocumentConfig.ReadScoreInfo.Version(hi1, lo1);
  }

  @Override
  public void toJson(JsonWriter writer, DocumentConfig.ReadScoreInfo.Version value) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("hi");
    this.intAdapter.toJson(writer, Integer.valueOf(value.hi));
    writer.name("lo");
    this.intAdapter.toJson(writer, Integer.valueOf(value.lo));
    writer.endObject();
  }

  @Override
  public String toString() {
    // 58 is the exact length of the result: 21 characters for the prefix, 36 for the class name
    // and 1 for the closing parenthesis.
    StringBuilder stringBuilder = new StringBuilder(58);
    stringBuilder.append("GeneratedJsonAdapter(").append("DocumentConfig.ReadScoreInfo.Version").append(')');
    String str = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(str, "StringBuilder(capacity).\u2026builderAction).toString()");
    return str;
  }
}
