/*
 * Converts a page's fractional bounds between a JSON object with four numeric fields and
 * DocumentJson1.Page.FractionSize. The constructor builds a name-matching table and one float
 * adapter, and both fromJson and toJson reuse them for every field. fromJson collects the four
 * values in any order into nullable locals and ignores unknown keys. It checks that each value was
 * present only after the object closes, so a value is built only from a complete object. toJson
 * writes the four fields back in a fixed order, so a round trip keeps the values but not the
 * original key order or any unknown keys.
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

public final class DocumentJson1_Page_FractionSizeJsonAdapter extends JsonAdapter<DocumentJson1.Page.FractionSize> {
    /**
     * Each name's position in this table is the index selectName returns, so the order must match
     * the case labels in fromJson: bottom 0, top 1, left 2, right 3.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;

    public DocumentJson1_Page_FractionSizeJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options of = JsonReader.Options.of("bottom", "top", "left", "right");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"bottom\", \"top\", \"left\", \"right\")");
        this.options = of;
        // One float adapter serves all four properties; the property name passed here is only used
        // by Moshi to label lookup failures.
        JsonAdapter<Float> adapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "bottom");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"bottom\")");
        this.floatAdapter = adapter;
    }

    @Override
    public DocumentJson1.Page.FractionSize fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Null means "not seen yet"; the checks after endObject rely on this to tell a missing key
        // from a present one.
        Float f = null;
        Float f2 = null;
        Float f3 = null;
        Float f4 = null;
        while (reader.hasNext()) {
            // selectName returns the matched index, or -1 when the key is not in the table. For -1
            // the name is not consumed, so both the name and its whole value must be skipped to
            // keep the reader aligned.
            switch (reader.selectName(this.options)) {
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    // A repeated key overwrites the earlier value, so its last occurrence wins.
                    Float fromJson = this.floatAdapter.fromJson(reader);
                    // A null result fails at once with a JsonDataException naming the property and
                    // the reader path, instead of being treated later as a missing key.
                    if (fromJson != null) {
                        f = fromJson;
                        break;
                    } else {
                        JsonDataException unexpectedNull = Util.unexpectedNull("bottom", "bottom",
                                reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"bottom\", \"bottom\",\n            reader)");
                        throw unexpectedNull;
                    }
                case 1:
                    Float fromJson2 = this.floatAdapter.fromJson(reader);
                    if (fromJson2 != null) {
                        f2 = fromJson2;
                        break;
                    } else {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("top", "top", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"top\", \"top\", reader)");
                        throw unexpectedNull2;
                    }
                case 2:
                    Float fromJson3 = this.floatAdapter.fromJson(reader);
                    if (fromJson3 != null) {
                        f3 = fromJson3;
                        break;
                    } else {
                        JsonDataException unexpectedNull3 = Util.unexpectedNull("left", "left", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"left\", \"left\",\n            reader)");
                        throw unexpectedNull3;
                    }
                case 3:
                    Float fromJson4 = this.floatAdapter.fromJson(reader);
                    if (fromJson4 != null) {
                        f4 = fromJson4;
                        break;
                    } else {
                        JsonDataException unexpectedNull4 = Util.unexpectedNull("right", "right",
                                reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull4, "unexpectedNull(\"right\", \"right\",\n            reader)");
                        throw unexpectedNull4;
                    }
            }
        }
        // The required checks run in a fixed order after the object is closed. With several keys
        // absent, only the first in bottom, top, left, right order is reported; for example, an
        // object with only "top" fails on bottom.
        reader.endObject();
        if (f == null) {
            JsonDataException missingProperty = Util.missingProperty("bottom", "bottom",
                    reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"bottom\", \"bottom\", reader)");
            throw missingProperty;
        }
        float floatValue = f.floatValue();
        if (f2 == null) {
            JsonDataException missingProperty2 = Util.missingProperty("top", "top", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"top\", \"top\", reader)");
            throw missingProperty2;
        }
        float floatValue2 = f2.floatValue();
        if (f3 == null) {
            JsonDataException missingProperty3 = Util.missingProperty("left", "left", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(\"left\", \"left\", reader)");
            throw missingProperty3;
        }
        float floatValue3 = f3.floatValue();
        // All three earlier checks have passed here, so the constructor receives unboxed values as
        // bottom, top, left, right, the same order toJson writes.
        if (f4 != null) {
            return new DocumentJson1.Page.FractionSize(floatValue, floatValue2, floatValue3, f4.floatValue());
        }
        JsonDataException missingProperty4 = Util.missingProperty("right", "right", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty4, "missingProperty(\"right\", \"right\", reader)");
        throw missingProperty4;
    }

    @Override
    public void toJson(JsonWriter writer, DocumentJson1.Page.FractionSize value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value is rejected here; callers that need null must wrap the adapter with
        // nullSafe, as the message says.
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
        // Every field is written unconditionally, in the same order as the options table, and each
        // primitive is boxed for the shared adapter.
        writer.beginObject();
        writer.name("bottom");
        this.floatAdapter.toJson(writer, Float.valueOf(value.bottom));
        writer.name("top");
        this.floatAdapter.toJson(writer, Float.valueOf(value.top));
        writer.name("left");
        this.floatAdapter.toJson(writer, Float.valueOf(value.left));
        writer.name("right");
        this.floatAdapter.toJson(writer, Float.valueOf(value.right));
        writer.endObject();
    }

    public String toString() {
        // The capacity is 21 for "GeneratedJsonAdapter(" plus 31 for the type name plus 1 for ")",
        // so 53 fits "GeneratedJsonAdapter(DocumentJson1.Page.FractionSize)" exactly.
        StringBuilder sb = new StringBuilder(53);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DocumentJson1.Page.FractionSize");
        sb.append(')');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
