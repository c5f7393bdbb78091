/*
 * Converts DocumentConfig.ReadScoreFlags, which holds two optional booleans, suppressOptimization
 * and swing, between JSON and the object. One boolean adapter serves both fields. fromJson records
 * in a mask which fields were present and passes it to a cached reflected constructor, so absent
 * fields get the class defaults; explicit nulls are rejected and unknown names are skipped. toJson
 * writes both flags in a fixed order.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentConfig_ReadScoreFlagsJsonAdapter extends JsonAdapter
{
    /**
     * Index 0 is suppressOptimization, tracked by mask bit 1, and index 1 is swing, tracked by
     * mask bit 2; the switch depends on this order.
     */
    private final JsonReader.Options options;
    /**
     * Shared by both fields because both are booleans; the name passed to Moshi is only the first
     * field's name.
     */
    private final JsonAdapter<Boolean> booleanAdapter;
    /**
     * Cached reflective constructor, volatile so a lookup done on one thread is seen by others.
     */
    private volatile Constructor<DocumentConfig.ReadScoreFlags> constructorRef;

    public DocumentConfig_ReadScoreFlagsJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options readerOptions = JsonReader.Options.of("suppressOptimization", "swing");
        Intrinsics.checkNotNullExpressionValue(readerOptions, "of(\"suppressOptimization\", \"swing\")");
        this.options = readerOptions;
        JsonAdapter<Boolean> adapter = moshi.adapter(Boolean.TYPE, EmptySet.INSTANCE, "suppressOptimization");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Boolean::class.java, emptySet(),\n      \"suppressOptimization\")");
        this.booleanAdapter = adapter;
    }

    @Override
    public Object fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            // Both placeholders refer to the same Boolean.FALSE, and reassigning one local never
            // changes the other. Neither placeholder ends up as a field value: a field that is
            // read replaces it, and a field that is absent takes the class default.
            Boolean suppressOptimization = Boolean.FALSE;
            reader.beginObject();
            Boolean swing = suppressOptimization;
            // A set bit marks a constructor parameter that keeps its default value
            int mask = -1;
            while (reader.hasNext()) {
                int index = reader.selectName(this.options);
                if (index != -1) {
                    switch(index) {
                        case 0:
                            suppressOptimization = this.booleanAdapter.fromJson(reader);
                            // An explicit null is rejected even though the field is optional; only
                            // leaving the field out selects the default.
                            if (suppressOptimization == null) {
                                JsonDataException exception = Util.unexpectedNull("suppressOptimization", "suppressOptimization", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"suppressOptimization\", \"suppressOptimization\", reader)");
                                throw exception;
                            }

                            // {"swing":true} alone gives a mask of -1 & ~2 = -3, so
                            // suppressOptimization keeps its class default while swing is true.
                            mask &= ~1;
                            break;
                        case 1:
                            swing = this.booleanAdapter.fromJson(reader);
                            if (swing == null) {
                                JsonDataException exception = Util.unexpectedNull("swing", "swing", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"swing\", \"swing\",\n              reader)");
                                throw exception;
                            }

                            // With both fields present, the mask ends at -4 and no defaults are
                            // applied.
                            mask &= ~2;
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
            Constructor<DocumentConfig.ReadScoreFlags> constructor = this.constructorRef;
            if (constructor == null) {
                // Two booleans, the int mask and the marker type; a constructor of any other shape
                // makes the lookup throw, and the error is rethrown through sneakyThrow.
                constructor = DocumentConfig.ReadScoreFlags.class.getDeclaredConstructor(Boolean.TYPE,
                        Boolean.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = constructor;
                Intrinsics.checkNotNullExpressionValue(constructor, "DocumentConfig.ReadScoreFlags::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,\n        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,\n        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }");
            }

            // The arguments line up with the looked-up parameters, and the null fills the marker
            // slot.
            Object[] arguments = new Object[]{suppressOptimization, swing, mask, null};
            // Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException
            // and are rethrown in that wrapper.
            DocumentConfig.ReadScoreFlags flags = constructor.newInstance(arguments);
            Intrinsics.checkNotNullExpressionValue(flags, "localConstructor.newInstance(\n        suppressOptimization,\n        swing,\n        mask0,\n        null\n    )");
            return flags;
        } catch (Throwable throwable) {
            // Every Throwable leaves unwrapped, so callers can receive checked exceptions this
            // method does not declare.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value fails fast; writing JSON null needs the nullSafe() wrapper.
        if (value == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            // Any other type fails with ClassCastException, because the method takes a plain
            // Object.
            DocumentConfig.ReadScoreFlags flags = (DocumentConfig.ReadScoreFlags) value;
            writer.beginObject();
            // Both flags are always written, so defaults taken on read become explicit values in
            // the output.
            writer.name("suppressOptimization");
            this.booleanAdapter.toJson(writer, flags.suppressOptimization);
            writer.name("swing");
            this.booleanAdapter.toJson(writer, flags.swing);
            writer.endObject();
        }
    }

    @Override
    public String toString() {
        // The capacity is only a starting size; StringBuilder grows to fit the text.
        StringBuilder builder = new StringBuilder(43);
        builder.append("GeneratedJsonAdapter(");
        builder.append("DocumentConfig.ReadScoreFlags");
        builder.append(')');
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases T, so the cast does nothing at run time and the original Throwable is thrown
        // as it is.
        throw (T) thrown;
    }
}
