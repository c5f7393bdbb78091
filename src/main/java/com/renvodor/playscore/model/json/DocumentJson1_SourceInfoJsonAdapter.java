/*
 * Maps DocumentJson1.SourceInfo to and from a JSON object with three string keys: platformName,
 * applicationId and versionName. A single string adapter from Moshi reads and writes all three.
 * fromJson fills one local per key while skipping unknown names. It then checks that every key was
 * present and non-null, and only then calls the constructor. toJson writes the three keys back in
 * the same order.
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

public final class DocumentJson1_SourceInfoJsonAdapter extends JsonAdapter<DocumentJson1.SourceInfo> {

  private final JsonReader.Options options;

  private final JsonAdapter<String> stringAdapter;

  public DocumentJson1_SourceInfoJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // Indexes 0, 1 and 2 of this table pick the branches in fromJson, so the key order here must
    // match the branch order there.
    JsonReader.Options of = JsonReader.Options.of("platformName", "applicationId", "versionName");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"platformName\", \"applicationId\",\n      \"versionName\")");
    options = of;
    // Requested once and reused for all three keys; the "platformName" argument only labels lookup
    // errors.
    JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE,
                                                "platformName");
    Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::class.java, emptySet(),\n      \"platformName\")");
    stringAdapter = adapter;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(46);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DocumentJson1.SourceInfo");
    sb.append(')');

    String toString = sb.toString();
    Intrinsics.checkNotNullExpressionValue(toString, "StringBuilder(capacity).\u2026builderAction).toString()");
    return toString;
  }

  @Override
  public DocumentJson1.SourceInfo fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    String str = null;
    String str2 = null;
    String str3 = null;
    while (reader.hasNext()) {
      int selectName = reader.selectName(options);
      // An unrecognized key is consumed name and value together, so a nested value under it does
      // not throw the reader out of step.
      if (selectName == -1) {
        reader.skipName();
        reader.skipValue();
      } else if (selectName == 0) {
        str = stringAdapter.fromJson(reader);
        // A key that is present with a JSON null value fails immediately with an unexpected-null
        // error naming that key.
        if (str == null) {
          JsonDataException unexpectedNull = Util.unexpectedNull("platformName", "platformName", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"platformName\", \"platformName\", reader)");
          throw unexpectedNull;
        }
      } else if (selectName == 1) {
        // The same string adapter is reused; only the local it fills and the name in the error
        // differ.
        str2 = stringAdapter.fromJson(reader);
        if (str2 == null) {
          JsonDataException unexpectedNull2 = Util.unexpectedNull("applicationId", "applicationId", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"applicationId\", \"applicationId\", reader)");
          throw unexpectedNull2;
        }
      } else if (selectName == 2) {
        str3 = stringAdapter.fromJson(reader);
        if (str3 == null) {
          JsonDataException unexpectedNull3 = Util.unexpectedNull("versionName", "versionName", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"versionName\", \"versionName\", reader)");
          throw unexpectedNull3;
        }
      }
    }

    // The object must be fully closed before the checks below. When several keys are missing, only
    // the first in the order platformName, applicationId, versionName is reported.
    reader.endObject();
    if (str == null) {
      JsonDataException missingProperty = Util.missingProperty("platformName", "platformName", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"platformName\", \"platformName\",\n            reader)");
      throw missingProperty;
    } else if (str2 == null) {
      JsonDataException missingProperty2 = Util.missingProperty("applicationId", "applicationId", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"applicationId\",\n            \"applicationId\", reader)");
      throw missingProperty2;
    } else if (str3 != null) {
      // Argument order is platformName, applicationId, versionName; all three are non-null at this
      // point.
      return new DocumentJson1.SourceInfo(str, str2, str3);
    } else {
      JsonDataException missingProperty3 = Util.missingProperty("versionName", "versionName", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(\"versionName\", \"versionName\",\n            reader)");
      throw missingProperty3;
    }
  }

  @Override
  public void toJson(JsonWriter writer, DocumentJson1.SourceInfo sourceInfo) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value throws NullPointerException here; wrap the adapter with nullSafe to allow
    // writing null.
    Objects.requireNonNull(sourceInfo, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("platformName");
    // Keys are always written in declaration order, whatever order they had when read.
    stringAdapter.toJson(writer, sourceInfo.getPlatformName());

    writer.name("applicationId");
    stringAdapter.toJson(writer, sourceInfo.getApplicationId());

    writer.name("versionName");
    stringAdapter.toJson(writer, sourceInfo.getVersionName());

    writer.endObject();
  }
}
