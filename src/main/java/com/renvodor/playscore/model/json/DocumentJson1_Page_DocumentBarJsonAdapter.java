/*
 * Converts DocumentJson1.Page.DocumentBar to and from a JSON object with seven keys, all of which
 * must be present. foreCol and backCol share one DocumentBarline adapter, the four int properties
 * share one primitive int adapter, and playStartFraction uses a primitive float adapter. fromJson
 * collects values in boxed locals and rejects an explicit null as soon as it is read. When the
 * object closes, it checks for absent keys in constructor order and then calls the DocumentBar
 * constructor directly with all seven values, so no presence mask or reflection is involved.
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
 * JsonAdapter for {@link DocumentJson1.Page.DocumentBar}.
 */
public final class DocumentJson1_Page_DocumentBarJsonAdapter extends JsonAdapter {
  /**
   * Index order (foreCol=0 through flags=6) fixes the switch cases in fromJson.
   */
  private final JsonReader.Options options;

  /**
   * Handles both foreCol and backCol, which are written and read the same way.
   */
  private final JsonAdapter<DocumentJson1.Page.DocumentBar.DocumentBarline> documentBarlineAdapter;

  /**
   * Requested for the primitive type Integer.TYPE and shared by startBeat, numBeats, page and
   * flags.
   */
  private final JsonAdapter<Integer> intAdapter;

  /**
   * Requested for the primitive type Float.TYPE; used only for playStartFraction.
   */
  private final JsonAdapter<Float> floatAdapter;

  public DocumentJson1_Page_DocumentBarJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("foreCol", "backCol", "startBeat", "numBeats", "page", "playStartFraction", "flags");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"foreCol\", \"backCol\", \"startBeat\",\n      \"numBeats\", \"page\", \"playStartFraction\", \"flags\")");
    this.options = of;
    JsonAdapter<DocumentJson1.Page.DocumentBar.DocumentBarline> documentBarlineAdapter =
        moshi.adapter(DocumentJson1.Page.DocumentBar.DocumentBarline.class, EmptySet.INSTANCE, "foreCol");
    Intrinsics.checkNotNullExpressionValue(documentBarlineAdapter, "moshi.adapter(DocumentJson1.Page.DocumentBar.DocumentBarline::class.java, emptySet(),\n      \"foreCol\")");
    this.documentBarlineAdapter = documentBarlineAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE,
        EmptySet.INSTANCE, "startBeat");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(), \"startBeat\")");
    this.intAdapter = intAdapter;
    JsonAdapter<Float> floatAdapter =
        moshi.adapter(Float.TYPE, EmptySet.INSTANCE,
        "playStartFraction");
    Intrinsics.checkNotNullExpressionValue(floatAdapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"playStartFraction\")");
    this.floatAdapter = floatAdapter;
  }

  /**
   * Writes the seven keys in a fixed order, boxing each primitive field before handing it to the
   * shared adapters; the bar itself must not be null.
   */
  @Override
  public void toJson(JsonWriter writer, Object value) throws IOException {
    DocumentJson1.Page.DocumentBar value_ = (DocumentJson1.Page.DocumentBar) value;
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value_, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("foreCol");
    this.documentBarlineAdapter.toJson(writer, value_.foreCol);
    writer.name("backCol");
    this.documentBarlineAdapter.toJson(writer, value_.backCol);
    writer.name("startBeat");
    this.intAdapter.toJson(writer, Integer.valueOf(value_.startBeat));
    writer.name("numBeats");
    this.intAdapter.toJson(writer, Integer.valueOf(value_.numBeats));
    writer.name("page");
    this.intAdapter.toJson(writer, Integer.valueOf(value_.page));
    writer.name("playStartFraction");
    this.floatAdapter.toJson(writer, Float.valueOf(value_.playStartFraction));
    writer.name("flags");
    this.intAdapter.toJson(writer, Integer.valueOf(value_.flags));
    writer.endObject();
  }

  /**
   * Returns GeneratedJsonAdapter(DocumentJson1.Page.DocumentBar); the builder capacity only
   * presizes the buffer.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder(52);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("DocumentJson1.Page.DocumentBar");
    stringBuilder.append(')');
    String sb = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb;
  }

  /**
   * Reads one DocumentBar object. Unknown keys and their values are skipped, and a repeated key
   * overwrites the earlier value.
   */
  @Override
  public Object fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    DocumentJson1.Page.DocumentBar.DocumentBarline foreCol_ = null;
    DocumentJson1.Page.DocumentBar.DocumentBarline backCol_ = null;
    Integer startBeat_ = null;
    Integer numBeats_ = null;
    Integer page_ = null;
    Float playStartFraction_ = null;
    Integer flags_ = null;
    while (reader.hasNext()) {
      switch (reader.selectName(this.options)) {
        case -1:
          reader.skipName();
          reader.skipValue();
          break;
        case 0:
          foreCol_ = this.documentBarlineAdapter.fromJson(reader);
          // Each key rejects an explicit null as soon as it is read, before the rest of the object
          // is consumed, so the error points at that value.
          if (foreCol_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("foreCol", "foreCol",
                    reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"foreCol\", \"foreCol\", reader)");
            throw unexpectedNull;
          }
          break;
        case 1:
          backCol_ = this.documentBarlineAdapter.fromJson(reader);
          if (backCol_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("backCol", "backCol", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"backCol\", \"backCol\", reader)");
            throw unexpectedNull;
          }
          break;
        case 2:
          startBeat_ = this.intAdapter.fromJson(reader);
          if (startBeat_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("startBeat",
                    "startBeat", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"startBeat\",\n            \"startBeat\", reader)");
            throw unexpectedNull;
          }
          break;
        case 3:
          numBeats_ = this.intAdapter.fromJson(reader);
          if (numBeats_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("numBeats", "numBeats", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"numBeats\",\n            \"numBeats\", reader)");
            throw unexpectedNull;
          }
          break;
        case 4:
          page_ = this.intAdapter.fromJson(reader);
          if (page_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("page", "page", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"page\", \"page\", reader)");
            throw unexpectedNull;
          }
          break;
        case 5:
          playStartFraction_ = this.floatAdapter.fromJson(reader);
          if (playStartFraction_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("playStartFraction", "playStartFraction", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"playStartFraction\", \"playStartFraction\", reader)");
            throw unexpectedNull;
          }
          break;
        case 6:
          flags_ = this.intAdapter.fromJson(reader);
          if (flags_ == null) {
            JsonDataException unexpectedNull =
                Util.unexpectedNull("flags", "flags",
                    reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"flags\", \"flags\",\n            reader)");
            throw unexpectedNull;
          }
          break;
      }
    }
    reader.endObject();
    // Absence checks run in constructor parameter order and stop at the first failure, so only one
    // missing key is reported. For {"startBeat":1} the error names foreCol, even though five other
    // keys are also absent.
    if (foreCol_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("foreCol", "foreCol", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"foreCol\", \"foreCol\", reader)");
      throw missingProperty;
    }
    if (backCol_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("backCol", "backCol", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"backCol\", \"backCol\", reader)");
      throw missingProperty;
    }
    if (startBeat_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("startBeat", "startBeat", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"startBeat\", \"startBeat\", reader)");
      throw missingProperty;
    }
    // Unboxing happens only after the null check, so a missing number raises JsonDataException
    // rather than NullPointerException.
    int startBeat = startBeat_;
    if (numBeats_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("numBeats", "numBeats", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"numBeats\", \"numBeats\", reader)");
      throw missingProperty;
    }
    int numBeats = numBeats_;
    if (page_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("page", "page", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"page\", \"page\", reader)");
      throw missingProperty;
    }
    int page = page_;
    if (playStartFraction_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("playStartFraction", "playStartFraction", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"playStartFraction\",\n            \"playStartFraction\", reader)");
      throw missingProperty;
    }
    float playStartFraction = playStartFraction_;
    if (flags_ == null) {
      JsonDataException missingProperty =
          Util.missingProperty("flags", "flags", reader);
      Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"flags\", \"flags\", reader)");
      throw missingProperty;
    }
    int flags = flags_;
    // Every value is non-null at this point and is passed in the constructor's parameter order.
    return new DocumentJson1.Page.DocumentBar(foreCol_, backCol_, startBeat, numBeats, page, playStartFraction, flags);
  }
}
