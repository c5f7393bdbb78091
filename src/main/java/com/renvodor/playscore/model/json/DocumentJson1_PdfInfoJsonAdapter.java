/*
 * Converts PDF source details (a file name, a page count, an optional set of selected pages and a
 * page width) between JSON and DocumentJson1.PdfInfo. The constructor resolves three adapters
 * once: string, int, and a nullable set-of-int adapter. fromJson reads keys in any order and skips
 * unknown ones. pdfFilename, totalPages and pageWidth must be present and non-null, while
 * selectedPages may be absent or null and is then passed through as null. toJson writes all four
 * names in a fixed order, including selectedPages when the set is null.
 */
package com.renvodor.playscore.model.json;

import com.renvodor.playscore.model.FeatureModelKt;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentJson1_PdfInfoJsonAdapter extends JsonAdapter<DocumentJson1.PdfInfo> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    /**
     * totalPages and pageWidth share this int adapter.
     */
    private final JsonAdapter<Integer> intAdapter;
    /**
     * Results from this adapter are never null-checked, which is what lets selectedPages be null.
     */
    private final JsonAdapter<Set<Integer>> nullableSetOfIntAdapter;

    public DocumentJson1_PdfInfoJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options of = JsonReader.Options.of("pdfFilename", "totalPages",
                "selectedPages", "pageWidth");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"pdfFilename\", \"totalPages\",\n      \"selectedPages\", \"pageWidth\")");
        this.options = of;
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "pdfFilename");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::class.java, emptySet(),\n      \"pdfFilename\")");
        this.stringAdapter = adapter;
        JsonAdapter<Integer> adapter2 = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "totalPages");
        Intrinsics.checkNotNullExpressionValue(adapter2, "moshi.adapter(Int::class.java, emptySet(),\n      \"totalPages\")");
        this.intAdapter = adapter2;
        // The type handed to moshi.adapter must describe a Set of Integer, to match this field's
        // declared JsonAdapter<Set<Integer>>.
        JsonAdapter<Set<Integer>> adapter3 = moshi.adapter(FeatureModelKt.newParameterizedType(Set.class, Integer.class), EmptySet.INSTANCE, "selectedPages");
        Intrinsics.checkNotNullExpressionValue(adapter3, "moshi.adapter(Types.newParameterizedType(Set::class.java, Int::class.javaObjectType),\n      emptySet(), \"selectedPages\")");
        this.nullableSetOfIntAdapter = adapter3;
    }

    @Override
    public DocumentJson1.PdfInfo fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String str = null;
        // num holds totalPages and num2 holds pageWidth; both start as null so the checks after
        // the loop can detect an absent key.
        Integer num = null;
        Integer num2 = null;
        Set<Integer> set = null;
        while (reader.hasNext()) {
            // Indices follow the options table: 0 is pdfFilename, 1 is totalPages, 2 is
            // selectedPages, 3 is pageWidth, and -1 is any other key.
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    str = this.stringAdapter.fromJson(reader);
                    if (str == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("pdfFilename", "pdfFilename", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"pdfFilename\", \"pdfFilename\", reader)");
                        throw unexpectedNull;
                    }
                } else if (selectName == 1) {
                    num = this.intAdapter.fromJson(reader);
                    if (num == null) {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("totalPages", "totalPages",
                                reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"totalPages\",\n            \"totalPages\", reader)");
                        throw unexpectedNull2;
                    }
                } else if (selectName != 2) {
                    if (selectName == 3) {
                        Integer fromJson = this.intAdapter.fromJson(reader);
                        if (fromJson != null) {
                            num2 = fromJson;
                        } else {
                            JsonDataException unexpectedNull3 = Util.unexpectedNull("pageWidth", "pageWidth",
                                    reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"pageWidth\",\n            \"pageWidth\", reader)");
                            throw unexpectedNull3;
                        }
                    }
                } else {
                    // There is no null check here: JSON null and an absent key both leave set as
                    // null, and a repeated key replaces the earlier set.
                    set = this.nullableSetOfIntAdapter.fromJson(reader);
                }
            } else {
                // For -1 the name was not consumed, so skipName and then skipValue drop both the
                // key and its value, however deeply nested the value is.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Missing required keys are reported in the order pdfFilename, totalPages, pageWidth; for
        // {"pageWidth": 600} the error names pdfFilename.
        if (str == null) {
            JsonDataException missingProperty = Util.missingProperty("pdfFilename", "pdfFilename", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"pdfFilename\", \"pdfFilename\",\n            reader)");
            throw missingProperty;
        } else if (num == null) {
            JsonDataException missingProperty2 = Util.missingProperty("totalPages", "totalPages", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"totalPages\", \"totalPages\", reader)");
            throw missingProperty2;
        } else {
            int intValue = num.intValue();
            if (num2 != null) {
                // set is passed as it is, possibly null, while the two counts are unboxed.
                return new DocumentJson1.PdfInfo(str, intValue, set, num2.intValue());
            }
            JsonDataException missingProperty3 = Util.missingProperty("pageWidth", "pageWidth", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(\"pageWidth\", \"pageWidth\", reader)");
            throw missingProperty3;
        }
    }

    @Override
    public void toJson(JsonWriter writer, DocumentJson1.PdfInfo value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("pdfFilename");
        this.stringAdapter.toJson(writer, value.pdfFilename);
        writer.name("totalPages");
        this.intAdapter.toJson(writer, Integer.valueOf(value.totalPages));
        writer.name("selectedPages");
        // selectedPages is always named, even when the set is null; the set adapter then decides
        // what is written for it.
        this.nullableSetOfIntAdapter.toJson(writer, value.selectedPages);
        writer.name("pageWidth");
        this.intAdapter.toJson(writer, Integer.valueOf(value.pageWidth));
        writer.endObject();
    }

    public String toString() {
        // Produces "GeneratedJsonAdapter(DocumentJson1.PdfInfo)"; the capacity only presizes the
        // builder.
        StringBuilder sb = new StringBuilder(46);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DocumentJson1.PdfInfo");
        sb.append(')');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
