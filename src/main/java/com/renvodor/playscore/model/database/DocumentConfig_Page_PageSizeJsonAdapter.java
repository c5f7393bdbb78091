/*
 * Converts a page's width and height between a JSON object and DocumentConfig.Page.PageSize, using
 * one shared float adapter for both fields. fromJson accepts the members in any order, skips
 * unknown names, rejects explicit nulls and requires both fields before constructing. toJson
 * always writes width first, then height.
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


public final class DocumentConfig_Page_PageSizeJsonAdapter extends JsonAdapter
{
    /**
     * Index 0 is width and index 1 is height; the switch in fromJson relies on this order.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;

    public DocumentConfig_Page_PageSizeJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options readerOptions = JsonReader.Options.of("width", "height");
        Intrinsics.checkNotNullExpressionValue(readerOptions, "of(\"width\", \"height\")");
        this.options = readerOptions;
        JsonAdapter<Float> adapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "width");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"width\")");
        this.floatAdapter = adapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // A null here after the loop means the name was absent; a duplicate name keeps the last
        // value read.
        Float width = null;
        Float height = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                switch(index) {
                    case 0:
                        width = this.floatAdapter.fromJson(reader);
                        // An explicit JSON null is rejected immediately, with an error separate
                        // from the missing-field error below.
                        if (width == null) {
                            JsonDataException exception = Util.unexpectedNull("width", "width", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"width\", \"width\",\n            reader)");
                            throw exception;
                        }
                        break;
                    case 1:
                        height = this.floatAdapter.fromJson(reader);
                        if (height == null) {
                            JsonDataException exception = Util.unexpectedNull("height", "height", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"height\", \"height\",\n            reader)");
                            throw exception;
                        }
                }
            } else {
                // Skipping both the name and the value keeps the reader positioned at the next
                // member for any unknown key.
                reader.skipName();
                reader.skipValue();
            }
        }

        reader.endObject();
        // Width is checked first, so an empty object {} reports width as missing, not height.
        if (width == null) {
            JsonDataException exception = Util.missingProperty("width", "width", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"width\", \"width\", reader)");
            throw exception;
        } else {
            float widthValue = width.floatValue();
            if (height == null) {
                JsonDataException exception = Util.missingProperty("height", "height", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"height\", \"height\", reader)");
                throw exception;
            } else {
                float heightValue = height.floatValue();
                // {"height":297,"width":210} builds PageSize(210.0, 297.0); the order of the
                // members in the JSON does not matter.
                return new DocumentConfig.Page.PageSize(widthValue, heightValue);
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value fails fast; wrapping this adapter with nullSafe() lets nulls be written as
        // JSON null.
        if (value == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            // Any other type fails with ClassCastException here, because the method takes a plain
            // Object.
            DocumentConfig.Page.PageSize size = (DocumentConfig.Page.PageSize) value;
            writer.beginObject();
            writer.name("width");
            this.floatAdapter.toJson(writer, size.width);
            writer.name("height");
            this.floatAdapter.toJson(writer, size.height);
            writer.endObject();
        }
    }

    @Override
    public String toString() {
        // The capacity is only an initial size hint; StringBuilder grows to fit whatever is
        // appended.
        StringBuilder builder = new StringBuilder(36);
        builder.append("GeneratedJsonAdapter(");
        builder.append("DocumentConfig.Page.PageSize");
        builder.append(')');
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }
}
