/*
 * Converts a page's four fractional edges (bottom, top, left, right) between a JSON object and
 * DocumentConfig.Page.FractionSize. The constructor prepares a name table and one float adapter,
 * and both fromJson and toJson reuse them for every field. fromJson reads the members in any order
 * into nullable locals, rejects an explicit null at once and skips unknown names. Only after the
 * closing brace does it check that all four fields were present before building the value. toJson
 * writes the four fields in the fixed order bottom, top, left, right.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;


public final class DocumentConfig_Page_FractionSizeJsonAdapter extends JsonAdapter
{
    /**
     * Name table whose order fixes the indexes selectName returns: 0 bottom, 1 top, 2 left, 3
     * right; the switch in fromJson depends on this order.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;

    public DocumentConfig_Page_FractionSizeJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options readerOptions = JsonReader.Options.of("bottom", "top", "left", "right");
        Intrinsics.checkNotNullExpressionValue(readerOptions, "of(\"bottom\", \"top\", \"left\", \"right\")");
        this.options = readerOptions;
        // One adapter serves all four fields because they share the float type; the "bottom"
        // string is only the field name passed to Moshi with the request.
        JsonAdapter<Float> adapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "bottom");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"bottom\")");
        this.floatAdapter = adapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Locals start null so that after the loop null means the name never appeared; a repeated
        // name simply overwrites the earlier value.
        Float bottom = null;
        Float top = null;
        Float left = null;
        Float right = null;
        while (reader.hasNext()) {
            // selectName matches the next name against the table and returns its index, or -1 for
            // a name not in it, such as "depth".
            int index = reader.selectName(this.options);
            if (index != -1) {
                switch(index) {
                    case 0:
                        bottom = this.floatAdapter.fromJson(reader);
                        // A JSON null for a present field is rejected here, so a null after the
                        // loop can only mean the field was absent.
                        if (bottom == null) {
                            JsonDataException exception = Util.unexpectedNull("bottom", "bottom", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"bottom\", \"bottom\",\n            reader)");
                            throw exception;
                        }
                        break;
                    case 1:
                        top = this.floatAdapter.fromJson(reader);
                        if (top == null) {
                            JsonDataException exception = Util.unexpectedNull("top", "top", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"top\", \"top\", reader)");
                            throw exception;
                        }
                        break;
                    case 2:
                        left = this.floatAdapter.fromJson(reader);
                        if (left == null) {
                            JsonDataException exception = Util.unexpectedNull("left", "left", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"left\", \"left\",\n            reader)");
                            throw exception;
                        }
                        break;
                    case 3:
                        right = this.floatAdapter.fromJson(reader);
                        if (right == null) {
                            JsonDataException exception = Util.unexpectedNull("right", "right", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"right\", \"right\",\n            reader)");
                            throw exception;
                        }
                }
            } else {
                // Both the name and its value are consumed so the reader is positioned at the next
                // member; a nested object or array value is skipped whole.
                reader.skipName();
                reader.skipValue();
            }
        }

        reader.endObject();
        // Required fields are checked in a fixed order, so the first missing one is reported:
        // {"bottom":0.1} fails on top, even if left and right are missing too.
        if (bottom == null) {
            JsonDataException exception = Util.missingProperty("bottom", "bottom", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"bottom\", \"bottom\", reader)");
            throw exception;
        } else {
            float bottomValue = bottom.floatValue();
            if (top == null) {
                JsonDataException exception = Util.missingProperty("top", "top", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"top\", \"top\", reader)");
                throw exception;
            } else {
                float topValue = top.floatValue();
                if (left == null) {
                    JsonDataException exception = Util.missingProperty("left", "left", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"left\", \"left\", reader)");
                    throw exception;
                } else {
                    float leftValue = left.floatValue();
                    if (right == null) {
                        JsonDataException exception = Util.missingProperty("right", "right", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"right\", \"right\", reader)");
                        throw exception;
                    } else {
                        float rightValue = right.floatValue();
                        // Reached only when all four are present.
                        // {"top":0.9,"bottom":0.1,"left":0,"right":1} builds FractionSize(0.1,
                        // 0.9, 0.0, 1.0) in constructor order, whatever order the JSON used.
                        return new DocumentConfig.Page.FractionSize(bottomValue, topValue, leftValue, rightValue);
                    }
                }
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value fails fast; handling null belongs to the nullSafe() wrapper placed around
        // this adapter.
        if (value == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            // The method takes a plain Object, so passing any other type fails here with
            // ClassCastException.
            DocumentConfig.Page.FractionSize size = (DocumentConfig.Page.FractionSize) value;
            writer.beginObject();
            // The output order is fixed here and does not depend on the order in which the fields
            // were read.
            writer.name("bottom");
            this.floatAdapter.toJson(writer, size.bottom);
            writer.name("top");
            this.floatAdapter.toJson(writer, size.top);
            writer.name("left");
            this.floatAdapter.toJson(writer, size.left);
            writer.name("right");
            this.floatAdapter.toJson(writer, size.right);
            writer.endObject();
        }
    }

    @Override
    public String toString() {
        // The capacity is only a starting size; here it equals the 54 characters of the result.
        StringBuilder builder = new StringBuilder(54);
        builder.append("GeneratedJsonAdapter(");
        builder.append("DocumentConfig.Page.FractionSize");
        builder.append(')');
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }
}
