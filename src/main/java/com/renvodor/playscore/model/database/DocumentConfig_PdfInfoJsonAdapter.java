/*
 * Reads and writes DocumentConfig.PdfInfo as JSON. pdfFilename and totalPages are required, while
 * selectedPages and pageWidth may be absent and then take the class's own defaults. fromJson
 * collects the values in any order and records in a bit mask which optional fields were actually
 * present. It then builds the object through a reflected constructor that takes the values, that
 * mask and a marker argument; the constructor is looked up once and cached. Exceptions from
 * reading or reflection leave through sneakyThrow, and toJson writes all four fields in a fixed
 * order.
 */
package com.renvodor.playscore.model.database;

import com.renvodor.playscore.model.FeatureModelKt;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;


public final class DocumentConfig_PdfInfoJsonAdapter extends JsonAdapter
{
    /**
     * Indexes 0 to 3 map to pdfFilename, totalPages, selectedPages and pageWidth, matching the
     * switch cases; selectedPages uses mask bit 4 and pageWidth uses bit 8.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<Integer> intAdapter;
    /**
     * The only field whose read result may be null; fromJson stores it without a null check.
     */
    private final JsonAdapter<List<Integer>> nullableListOfIntAdapter;
    /**
     * Cached reflective constructor. It is volatile so a lookup done on one thread is seen by
     * others; a race between threads only repeats the lookup and stores an equivalent value.
     */
    private volatile Constructor<DocumentConfig.PdfInfo> constructorRef;

    public DocumentConfig_PdfInfoJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options readerOptions = JsonReader.Options.of("pdfFilename", "totalPages", "selectedPages", "pageWidth");
        Intrinsics.checkNotNullExpressionValue(readerOptions, "of(\"pdfFilename\", \"totalPages\",\n      \"selectedPages\", \"pageWidth\")");
        this.options = readerOptions;
        JsonAdapter<String> stringJsonAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "pdfFilename");
        Intrinsics.checkNotNullExpressionValue(stringJsonAdapter, "moshi.adapter(String::class.java, emptySet(),\n      \"pdfFilename\")");
        this.stringAdapter = stringJsonAdapter;
        JsonAdapter<Integer> intJsonAdapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "totalPages");
        Intrinsics.checkNotNullExpressionValue(intJsonAdapter, "moshi.adapter(Int::class.java, emptySet(),\n      \"totalPages\")");
        this.intAdapter = intJsonAdapter;
        // Requests an adapter for a list of integers, described by the parameterized type built
        // from List and Integer.
        JsonAdapter<List<Integer>> listJsonAdapter = moshi.adapter(FeatureModelKt.newParameterizedType(List.class, Integer.class), EmptySet.INSTANCE, "selectedPages");
        Intrinsics.checkNotNullExpressionValue(listJsonAdapter, "moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),\n      emptySet(), \"selectedPages\")");
        this.nullableListOfIntAdapter = listJsonAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            // Placeholder for the constructor's pageWidth slot. When the name is absent, bit 8
            // stays set and this 0 is not used as the field value.
            Integer pageWidth = 0;
            reader.beginObject();
            // A set bit marks a constructor parameter that keeps its default value
            int mask = -1;
            // Required values stay null until they are read, so null after the loop means missing.
            // They get no placeholder because their absence is an error.
            String pdfFilename = null;
            Integer totalPages = null;
            List<Integer> selectedPages = null;
            while (reader.hasNext()) {
                int index = reader.selectName(this.options);
                if (index != -1) {
                    switch(index) {
                        case 0:
                            pdfFilename = this.stringAdapter.fromJson(reader);
                            if (pdfFilename == null) {
                                JsonDataException exception = Util.unexpectedNull("pdfFilename", "pdfFilename", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"pdfFilename\", \"pdfFilename\", reader)");
                                throw exception;
                            }
                            break;
                        case 1:
                            totalPages = this.intAdapter.fromJson(reader);
                            if (totalPages == null) {
                                JsonDataException exception = Util.unexpectedNull("totalPages", "totalPages", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"totalPages\",\n            \"totalPages\", reader)");
                                throw exception;
                            }
                            break;
                        case 2:
                            // An explicit null is accepted and still clears bit 4, so
                            // {"selectedPages":null} passes null deliberately. An absent name
                            // leaves the bit set and lets the class default apply.
                            selectedPages = this.nullableListOfIntAdapter.fromJson(reader);
                            // Starting from -1, clearing bit 4 gives -1 & ~4 = -5.
                            mask &= ~4;
                            break;
                        case 3:
                            pageWidth = this.intAdapter.fromJson(reader);
                            if (pageWidth == null) {
                                JsonDataException exception = Util.unexpectedNull("pageWidth", "pageWidth", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"pageWidth\",\n              \"pageWidth\", reader)");
                                throw exception;
                            }
                            // A present pageWidth clears bit 8: -1 becomes -9, or -13 if
                            // selectedPages was also read.
                            mask &= ~8;
                    }
                } else {
                    // Unknown members are consumed as a name and a value so the loop stays aligned
                    // on the next name.
                    reader.skipName();
                    reader.skipValue();
                }
            }

            reader.endObject();
            // Copied to a local so the volatile field is read once per call.
            Constructor<DocumentConfig.PdfInfo> constructor = this.constructorRef;
            if (constructor == null) {
                // The parameters are the four field types, an int for the mask and the marker
                // type. If the class has no constructor of exactly this shape, the lookup throws
                // NoSuchMethodException, which leaves through sneakyThrow.
                constructor = DocumentConfig.PdfInfo.class.getDeclaredConstructor(String.class,
                        Integer.TYPE, List.class, Integer.TYPE, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = constructor;
                Intrinsics.checkNotNullExpressionValue(constructor, "DocumentConfig.PdfInfo::class.java.getDeclaredConstructor(String::class.java,\n        Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,\n        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =\n        it }");
            }

            // These checks run after the constructor lookup, so the lookup also happens for input
            // that then fails; pdfFilename is checked before totalPages.
            if (pdfFilename == null) {
                JsonDataException exception = Util.missingProperty("pdfFilename", "pdfFilename", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"pdfFilename\", \"pdfFilename\", reader)");
                throw exception;
            } else if (totalPages == null) {
                JsonDataException exception = Util.missingProperty("totalPages", "totalPages", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"totalPages\", \"totalPages\", reader)");
                throw exception;
            } else {
                // The argument order mirrors the looked-up parameters, and the final null fills
                // the marker slot. {"pdfFilename":"a.pdf","totalPages":12} yields mask -1, with
                // the null selectedPages and the 0 pageWidth acting only as placeholders.
                Object[] arguments = new Object[]{pdfFilename, totalPages.intValue(), selectedPages, pageWidth, mask, null};
                // newInstance wraps any exception thrown by the constructor in
                // InvocationTargetException, and the catch below rethrows that wrapper unchanged.
                DocumentConfig.PdfInfo info = constructor.newInstance(arguments);
                Intrinsics.checkNotNullExpressionValue(info, "localConstructor.newInstance(\n        pdfFilename ?: throw Util.missingProperty(\"pdfFilename\", \"pdfFilename\", reader),\n        totalPages ?: throw Util.missingProperty(\"totalPages\", \"totalPages\", reader),\n        selectedPages,\n        pageWidth,\n        mask0,\n        null\n    )");
                return info;
            }
        } catch (Throwable throwable) {
            // Every Throwable leaves unwrapped, including the JsonDataException thrown above and
            // an IOException from the reader, even though this method declares no checked
            // exceptions.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value fails fast; wrapping this adapter with nullSafe() is needed to write JSON
        // null.
        if (value == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            // Any other type fails with ClassCastException here, because the method takes a plain
            // Object.
            DocumentConfig.PdfInfo info = (DocumentConfig.PdfInfo) value;
            writer.beginObject();
            writer.name("pdfFilename");
            this.stringAdapter.toJson(writer, info.pdfFilename);
            writer.name("totalPages");
            this.intAdapter.toJson(writer, info.totalPages);
            writer.name("selectedPages");
            // selectedPages is handed to the list adapter as it is, even when it is null.
            this.nullableListOfIntAdapter.toJson(writer, info.selectedPages);
            writer.name("pageWidth");
            this.intAdapter.toJson(writer, info.pageWidth);
            writer.endObject();
        }
    }

    @Override
    public String toString() {
        // The capacity is only a starting size; StringBuilder grows to fit the appended text.
        StringBuilder builder = new StringBuilder(39);
        builder.append("GeneratedJsonAdapter(");
        builder.append("DocumentConfig.PdfInfo");
        builder.append(')');
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases T, so the cast does nothing at run time and the original Throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw sneakyThrow(...) to
        // end a path.
        throw (T) thrown;
    }
}
