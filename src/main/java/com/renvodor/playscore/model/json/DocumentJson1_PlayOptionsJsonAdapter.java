/*
 * Converts playback options, a float dynamicsCompression and a boolean playRepeats, between a JSON
 * object and DocumentJson1.PlayOptions. Both directions reuse a float adapter and a boolean
 * adapter that the constructor resolves once. fromJson requires both keys with non-null values, in
 * any order, and ignores other keys; toJson always writes both keys in the table's order.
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

public final class DocumentJson1_PlayOptionsJsonAdapter extends JsonAdapter<DocumentJson1.PlayOptions> {
    /**
     * dynamicsCompression is index 0 and playRepeats is index 1, as the nested tests in fromJson
     * assume.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;

    public DocumentJson1_PlayOptionsJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options of = JsonReader.Options.of("dynamicsCompression",
                "playRepeats");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"dynamicsCompression\",\n      \"playRepeats\")");
        this.options = of;
        JsonAdapter<Float> adapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "dynamicsCompression");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"dynamicsCompression\")");
        this.floatAdapter = adapter;
        JsonAdapter<Boolean> adapter2 = moshi.adapter(Boolean.TYPE, EmptySet.INSTANCE, "playRepeats");
        Intrinsics.checkNotNullExpressionValue(adapter2, "moshi.adapter(Boolean::class.java, emptySet(),\n      \"playRepeats\")");
        this.booleanAdapter = adapter2;
    }

    @Override
    public DocumentJson1.PlayOptions fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // f and bool stay null until their key is read, which is how the checks after the loop
        // detect an absent key.
        Float f = null;
        Boolean bool = null;
        while (reader.hasNext()) {
            // A result of 0 reads dynamicsCompression and 1 reads playRepeats. A result of -1
            // skips the unrecognized name and its value, because the reader does not consume an
            // unmatched name.
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName == 1) {
                        // A repeated key overwrites the earlier value; a null result throws at
                        // once, naming playRepeats and the reader path.
                        bool = this.booleanAdapter.fromJson(reader);
                        if (bool == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("playRepeats",
                                    "playRepeats", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"playRepeats\", \"playRepeats\", reader)");
                            throw unexpectedNull;
                        }
                    }
                } else {
                    f = this.floatAdapter.fromJson(reader);
                    if (f == null) {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("dynamicsCompression",
                                "dynamicsCompression", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"dynamicsCompression\", \"dynamicsCompression\", reader)");
                        throw unexpectedNull2;
                    }
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // dynamicsCompression is checked before playRepeats, so an empty object {} is reported as
        // missing dynamicsCompression.
        if (f == null) {
            JsonDataException missingProperty = Util.missingProperty("dynamicsCompression",
                    "dynamicsCompression", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"dynamicsCompression\", \"dynamicsCompression\", reader)");
            throw missingProperty;
        }
        float floatValue = f.floatValue();
        if (bool != null) {
            // Both values are unboxed before construction, so PlayOptions receives primitives.
            return new DocumentJson1.PlayOptions(floatValue, bool.booleanValue());
        }
        JsonDataException missingProperty2 = Util.missingProperty("playRepeats", "playRepeats",
                reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"playRepeats\", \"playRepeats\",\n            reader)");
        throw missingProperty2;
    }

    @Override
    public void toJson(JsonWriter writer, DocumentJson1.PlayOptions value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // Passing null throws NullPointerException with the nullSafe hint.
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("dynamicsCompression");
        // The primitive fields are boxed only to fit the Float and Boolean signatures of the
        // shared adapters.
        this.floatAdapter.toJson(writer, Float.valueOf(value.dynamicsCompression));
        writer.name("playRepeats");
        this.booleanAdapter.toJson(writer, Boolean.valueOf(value.playRepeats));
        writer.endObject();
    }

    public String toString() {
        // Produces "GeneratedJsonAdapter(DocumentJson1.PlayOptions)"; 50 is an initial size hint.
        StringBuilder sb = new StringBuilder(50);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DocumentJson1.PlayOptions");
        sb.append(')');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
