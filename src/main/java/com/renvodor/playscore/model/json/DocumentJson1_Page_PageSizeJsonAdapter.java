/*
 * Converts a JSON object with "width" and "height" numbers to and from
 * DocumentJson1.Page.PageSize, using one float adapter in both directions. fromJson accepts the
 * two keys in any order, skips all other keys, and builds the value only once both were seen;
 * toJson always writes width and then height.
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

public final class DocumentJson1_Page_PageSizeJsonAdapter extends JsonAdapter<DocumentJson1.Page.PageSize> {
    /**
     * Index 0 is width and index 1 is height; the nested checks in fromJson test these exact
     * indices, so reordering the names would swap the fields.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;

    public DocumentJson1_Page_PageSizeJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options of = JsonReader.Options.of("width", "height");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"width\", \"height\")");
        this.options = of;
        JsonAdapter<Float> adapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "width");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"width\")");
        this.floatAdapter = adapter;
    }

    @Override
    public DocumentJson1.Page.PageSize fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Float f = null;
        Float f2 = null;
        while (reader.hasNext()) {
            // The branches handle -1 by skipping an unknown key and its value, 0 by reading width
            // and 1 by reading height; a two-name table can return no other index.
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName == 1) {
                        // Reassigning on each occurrence means a repeated "height" keeps its last
                        // value; a null result aborts with a JsonDataException naming the
                        // property.
                        f2 = this.floatAdapter.fromJson(reader);
                        if (f2 == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("height", "height",
                                    reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"height\", \"height\",\n            reader)");
                            throw unexpectedNull;
                        }
                    }
                } else {
                    f = this.floatAdapter.fromJson(reader);
                    if (f == null) {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("width", "width",
                                reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"width\", \"width\",\n            reader)");
                        throw unexpectedNull2;
                    }
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Absence is detected only after endObject; for {"height": 3} the width check fails first
        // and height is never checked.
        if (f == null) {
            JsonDataException missingProperty = Util.missingProperty("width", "width", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"width\", \"width\", reader)");
            throw missingProperty;
        }
        float floatValue = f.floatValue();
        if (f2 != null) {
            // Both values are unboxed here, so the constructor never receives null.
            return new DocumentJson1.Page.PageSize(floatValue, f2.floatValue());
        }
        JsonDataException missingProperty2 = Util.missingProperty("height", "height", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"height\", \"height\", reader)");
        throw missingProperty2;
    }

    @Override
    public void toJson(JsonWriter writer, DocumentJson1.Page.PageSize value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // Null is refused with the nullSafe hint instead of being written as JSON null.
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("width");
        this.floatAdapter.toJson(writer, Float.valueOf(value.width));
        writer.name("height");
        this.floatAdapter.toJson(writer, Float.valueOf(value.height));
        writer.endObject();
    }

    public String toString() {
        // The capacity is only an initial size, and the builder grows if the text is longer; the
        // result is "GeneratedJsonAdapter(DocumentJson1.Page.PageSize)".
        StringBuilder sb = new StringBuilder(52);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DocumentJson1.Page.PageSize");
        sb.append(')');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
