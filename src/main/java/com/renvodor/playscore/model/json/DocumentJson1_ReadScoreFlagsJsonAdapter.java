/*
 * Converts score-reading flags between JSON and DocumentJson1.ReadScoreFlags: a required boolean
 * suppressFalseRelationCorrection and an optional swing flag that may be true, false or null.
 * fromJson enforces presence only for the first flag; swing stays null when its key is absent or
 * holds JSON null. toJson writes both names every time.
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

public final class DocumentJson1_ReadScoreFlagsJsonAdapter extends JsonAdapter<DocumentJson1.ReadScoreFlags> {
    private final JsonReader.Options options;
    /**
     * Two boolean adapters exist because the fields differ in nullability; this one feeds the
     * required flag, and a null result from it is rejected.
     */
    private final JsonAdapter<Boolean> booleanAdapter;
    /**
     * This adapter is looked up with the boxed Boolean.class, and its results are stored without
     * any null check, so swing can carry null.
     */
    private final JsonAdapter<Boolean> nullableBooleanAdapter;

    public DocumentJson1_ReadScoreFlagsJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options of = JsonReader.Options.of("suppressFalseRelationCorrection",
                "swing");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"suppressFalseRelationCorrection\",\n      \"swing\")");
        this.options = of;
        JsonAdapter<Boolean> adapter = moshi.adapter(Boolean.TYPE, EmptySet.INSTANCE, "suppressFalseRelationCorrection");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Boolean::class.java, emptySet(),\n      \"suppressFalseRelationCorrection\")");
        this.booleanAdapter = adapter;
        JsonAdapter<Boolean> adapter2 = moshi.adapter(Boolean.class, EmptySet.INSTANCE, "swing");
        Intrinsics.checkNotNullExpressionValue(adapter2, "moshi.adapter(Boolean::class.javaObjectType, emptySet(), \"swing\")");
        this.nullableBooleanAdapter = adapter2;
    }

    @Override
    public DocumentJson1.ReadScoreFlags fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Boolean bool = null;
        // bool2 is never checked after the loop, so a missing "swing" key leaves null instead of
        // raising missingProperty.
        Boolean bool2 = null;
        while (reader.hasNext()) {
            // -1 skips an unknown name and its value; 0 is suppressFalseRelationCorrection and 1
            // is swing, following the order of the options table.
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName == 1) {
                        // A repeated "swing" key replaces the earlier value, even replacing true
                        // with null.
                        bool2 = this.nullableBooleanAdapter.fromJson(reader);
                    }
                } else {
                    bool = this.booleanAdapter.fromJson(reader);
                    if (bool == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("suppressFalseRelationCorrection",
                                "suppressFalseRelationCorrection", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"suppressFalseRelationCorrection\",\n            \"suppressFalseRelationCorrection\", reader)");
                        throw unexpectedNull;
                    }
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Only the required flag gates construction; for {"swing": true} this throws
        // missingProperty for suppressFalseRelationCorrection.
        if (bool != null) {
            return new DocumentJson1.ReadScoreFlags(bool.booleanValue(), bool2);
        }
        JsonDataException missingProperty = Util.missingProperty("suppressFalseRelationCorrection",
                "suppressFalseRelationCorrection", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"suppressFalseRelationCorrection\",\n            \"suppressFalseRelationCorrection\", reader)");
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter writer, DocumentJson1.ReadScoreFlags value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("suppressFalseRelationCorrection");
        this.booleanAdapter.toJson(writer, Boolean.valueOf(value.suppressFalseRelationCorrection));
        writer.name("swing");
        // value.swing is passed through as it is, so a null swing reaches the nullable adapter.
        this.nullableBooleanAdapter.toJson(writer, value.swing);
        writer.endObject();
    }

    public String toString() {
        // Produces "GeneratedJsonAdapter(DocumentJson1.ReadScoreFlags)"; the capacity only
        // presizes the builder.
        StringBuilder sb = new StringBuilder(55);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DocumentJson1.ReadScoreFlags");
        sb.append(')');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
