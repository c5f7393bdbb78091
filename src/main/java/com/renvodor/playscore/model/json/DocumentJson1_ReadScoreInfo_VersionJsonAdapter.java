/*
 * Reads and writes DocumentJson1.ReadScoreInfo.Version as a JSON object with two integer keys, hi
 * and lo, using one int adapter from Moshi for both. fromJson accepts the keys in any order,
 * ignores any other key, and throws JsonDataException when a value is null or a key is missing.
 * toJson writes hi and then lo. For example, {"lo":3,"x":true,"hi":1} gives a Version built from 1
 * and 3.
 */
package com.renvodor.playscore.model.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentJson1_ReadScoreInfo_VersionJsonAdapter
    extends JsonAdapter<DocumentJson1.ReadScoreInfo.Version> {

  private final JsonReader.Options options;

  private final JsonAdapter<Integer> intAdapter;

  public DocumentJson1_ReadScoreInfo_VersionJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("hi", "lo");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"hi\", \"lo\")");
    options = of;
    // One adapter serves both keys because both are ints; the "hi" argument only labels lookup
    // errors.
    JsonAdapter<Integer> adapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "hi");
    Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Int::class.java, emptySet(), \"hi\")");
    intAdapter = adapter;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(57);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DocumentJson1.ReadScoreInfo.Version");
    sb.append(')');

    String toString = sb.toString();
    Intrinsics.checkNotNullExpressionValue(toString, "StringBuilder(capacity).\u2026builderAction).toString()");
    return toString;
  }

  @Override
  public DocumentJson1.ReadScoreInfo.Version fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    Integer num = null;
    Integer num2 = null;
    while (reader.hasNext()) {
      // Returns 0 for hi, 1 for lo and -1 for any other name, following the order given to
      // Options.of.
      int selectName = reader.selectName(options);
      if (selectName == -1) {
        reader.skipName();
        reader.skipValue();
      } else if (selectName == 0) {
        num = intAdapter.fromJson(reader);
        // A JSON null for hi is rejected here instead of being left to look like a missing key.
        if (num == null) {
          JsonDataException unexpectedNull = Util.unexpectedNull("hi", "hi", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"hi\", \"hi\", reader)");
          throw unexpectedNull;
        }
      } else if (selectName == 1) {
        num2 = intAdapter.fromJson(reader);
        if (num2 == null) {
          JsonDataException unexpectedNull2 = Util.unexpectedNull("lo", "lo", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"lo\", \"lo\", reader)");
          throw unexpectedNull2;
        }
      }
    }

    reader.endObject();
    // hi is checked before lo, so when both are absent the error names hi.
    if (num == null) {
      JsonDataException missingProperty = Util.missingProperty("hi", "hi", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"hi\", \"hi\", reader)");
      throw missingProperty;
    }
    // Unboxing cannot fail here because the null case has already thrown.
    int intValue = num.intValue();
    if (num2 != null) {
      // The first constructor argument is hi and the second is lo; swapping them would silently
      // exchange the two values.
      return new DocumentJson1.ReadScoreInfo.Version(intValue, num2.intValue());
    }
    JsonDataException missingProperty2 = Util.missingProperty("lo", "lo", reader);
    Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"lo\", \"lo\", reader)");
    throw missingProperty2;
  }

  @Override
  public void toJson(JsonWriter writer, DocumentJson1.ReadScoreInfo.Version version) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // Rejects a null value; writing null requires wrapping this adapter with nullSafe.
    Objects.requireNonNull(version, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("hi");
    // The getter's int is boxed to fit the JsonAdapter<Integer> delegate.
    intAdapter.toJson(writer, Integer.valueOf(version.getHi()));
    writer.name("lo");
    intAdapter.toJson(writer, Integer.valueOf(version.getLo()));
    writer.endObject();
  }
}
