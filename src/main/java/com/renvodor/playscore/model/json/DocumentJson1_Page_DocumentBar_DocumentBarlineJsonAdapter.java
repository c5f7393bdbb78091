/*
 * Converts DocumentJson1.Page.DocumentBar.DocumentBarline, which holds a single string, to and
 * from a JSON object whose only key is "_"; for example, a barline whose value is "x" is written
 * as {"_":"x"}. When reading, that key must be present and non-null, and any other key is skipped.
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

/**
 * JsonAdapter for {@link DocumentJson1.Page.DocumentBar.DocumentBarline}.
 */
public final class DocumentJson1_Page_DocumentBar_DocumentBarlineJsonAdapter extends JsonAdapter {
  /**
   * The only recognised JSON key is "_", which maps to the property value.
   */
  private final JsonReader.Options options;

  /**
   * String adapter for the value property; fromJson checks its result for null.
   */
  private final JsonAdapter<String> stringAdapter;

  public DocumentJson1_Page_DocumentBar_DocumentBarlineJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("_");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"_\")");
    this.options = of;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "value");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::class.java, emptySet(),\n      \"value\")");
    this.stringAdapter = stringAdapter;
  }

  /**
   * Writes exactly one key, "_", with the string passed through the string adapter; the barline
   * must not be null.
   */
  @Override
  public void toJson(JsonWriter writer, Object value) throws IOException {
    DocumentJson1.Page.DocumentBar.DocumentBarline value_ = (DocumentJson1.Page.DocumentBar.DocumentBarline) value;
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value_, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("_");
    this.stringAdapter.toJson(writer, value_.value);
    writer.endObject();
  }

  /**
   * Returns GeneratedJsonAdapter(DocumentJson1.Page.DocumentBar.DocumentBarline); the builder
   * capacity only presizes the buffer.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder(68);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("DocumentJson1.Page.DocumentBar.DocumentBarline");
    stringBuilder.append(')');
    String sb = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb;
  }

  /**
   * Reads one barline object. Unknown keys are skipped and a repeated "_" keeps the last value.
   * Errors name the property as value_ and the JSON key as _, so both a null value and an absent
   * key are reported under both names.
   */
  @Override
  public Object fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    String value_ = null;
    while (reader.hasNext()) {
      switch (reader.selectName(this.options)) {
        case -1:
          reader.skipName();
          reader.skipValue();
          break;
        case 0:
          value_ = this.stringAdapter.fromJson(reader);
          if (value_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("value_", "_",
                    reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"value_\", \"_\",\n            reader)");
            throw unexpectedNull;
          }
          break;
      }
    }
    reader.endObject();
    // An object without a "_" key, such as {}, fails here, after the whole object has been
    // consumed.
    if (value_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("value_", "_", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"value_\", \"_\", reader)");
      throw missingProperty;
    }
    return new DocumentJson1.Page.DocumentBar.DocumentBarline(value_);
  }
}
