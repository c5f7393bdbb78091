/*
 * Maps DocumentConfig.PlayOptions to and from a JSON object holding a float dynamicsCompression
 * and a boolean playRepeats, both optional on input. fromJson reads the fields that are present
 * and marks each one in a bit mask. It then builds the object through a cached reflected
 * constructor that takes the mask, so fields absent from the JSON get the class's defaults rather
 * than the local placeholders. Unknown names are skipped, explicit nulls are rejected, and
 * exceptions from reading or reflection pass through sneakyThrow unwrapped. toJson always writes
 * both fields.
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


public final class DocumentConfig_PlayOptionsJsonAdapter extends JsonAdapter
{
    /**
     * Index 0 is dynamicsCompression, tracked by mask bit 1, and index 1 is playRepeats, tracked
     * by mask bit 2.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Float> floatAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;
    /**
     * Cached reflective constructor, volatile so a lookup made on one thread is visible to the
     * others; a race only repeats the lookup.
     */
    private volatile Constructor<DocumentConfig.PlayOptions> constructorRef;

    public DocumentConfig_PlayOptionsJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options readerOptions = JsonReader.Options.of("dynamicsCompression", "playRepeats");
        Intrinsics.checkNotNullExpressionValue(readerOptions, "of(\"dynamicsCompression\",\n      \"playRepeats\")");
        this.options = readerOptions;
        JsonAdapter<Float> floatJsonAdapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "dynamicsCompression");
        Intrinsics.checkNotNullExpressionValue(floatJsonAdapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"dynamicsCompression\")");
        this.floatAdapter = floatJsonAdapter;
        JsonAdapter<Boolean> booleanJsonAdapter = moshi.adapter(Boolean.TYPE, EmptySet.INSTANCE, "playRepeats");
        Intrinsics.checkNotNullExpressionValue(booleanJsonAdapter, "moshi.adapter(Boolean::class.java, emptySet(),\n      \"playRepeats\")");
        this.booleanAdapter = booleanJsonAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            // Placeholders that fill the constructor's primitive slots. They never become the
            // final value: either the field is read and replaces them, or its bit stays set and
            // the class default is used.
            Float dynamicsCompression = 0.0F;
            Boolean playRepeats = Boolean.FALSE;
            reader.beginObject();
            // A set bit marks a constructor parameter that keeps its default value
            int mask = -1;
            while (reader.hasNext()) {
                int index = reader.selectName(this.options);
                if (index != -1) {
                    switch(index) {
                        case 0:
                            dynamicsCompression = this.floatAdapter.fromJson(reader);
                            // An explicit null is an error even though the field is optional; only
                            // leaving the field out selects the default.
                            if (dynamicsCompression == null) {
                                JsonDataException exception = Util.unexpectedNull("dynamicsCompression", "dynamicsCompression", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"dynamicsCompression\", \"dynamicsCompression\", reader)");
                                throw exception;
                            }

                            // {"dynamicsCompression":0.5} leaves the mask at -1 & ~1 = -2, so only
                            // playRepeats takes its default.
                            mask &= ~1;
                            break;
                        case 1:
                            playRepeats = this.booleanAdapter.fromJson(reader);
                            if (playRepeats == null) {
                                JsonDataException exception = Util.unexpectedNull("playRepeats", "playRepeats", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"playRepeats\",\n              \"playRepeats\", reader)");
                                throw exception;
                            }

                            // With both fields present, the mask becomes -1 & ~1 & ~2 = -4 and no
                            // defaults are applied.
                            mask &= ~2;
                    }
                } else {
                    // Unknown members are consumed as a name and a value so the reader moves on to
                    // the next member.
                    reader.skipName();
                    reader.skipValue();
                }
            }

            reader.endObject();
            // Copied to a local so the volatile field is read once per call.
            Constructor<DocumentConfig.PlayOptions> constructor = this.constructorRef;
            if (constructor == null) {
                // The parameters are float, boolean, the int mask and the marker type. If the
                // class's constructor lacks exactly this shape, the lookup throws and the error is
                // rethrown by sneakyThrow.
                constructor = DocumentConfig.PlayOptions.class.getDeclaredConstructor(Float.TYPE,
                        Boolean.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = constructor;
                Intrinsics.checkNotNullExpressionValue(constructor, "DocumentConfig.PlayOptions::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,\n        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,\n        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }");
            }

            // The boxed values unbox into the primitive parameters, and the trailing null fills
            // the marker slot. An empty object {} gives mask -1, so both fields take their
            // defaults.
            Object[] arguments = new Object[]{dynamicsCompression, playRepeats, mask, null};
            DocumentConfig.PlayOptions playOptions = constructor.newInstance(arguments);
            Intrinsics.checkNotNullExpressionValue(playOptions, "localConstructor.newInstance(\n        dynamicsCompression,\n        playRepeats,\n        mask0,\n        null\n    )");
            return playOptions;
        } catch (Throwable throwable) {
            // Every Throwable, including JsonDataException, reflection errors and IOException, is
            // rethrown unwrapped although the method declares none.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value fails fast; the nullSafe() wrapper is the way to write JSON null.
        if (value == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            // Any other type fails with ClassCastException, because the method takes a plain
            // Object.
            DocumentConfig.PlayOptions playOptions = (DocumentConfig.PlayOptions) value;
            writer.beginObject();
            // Both fields are written every time, so after a read and a write, fields that took
            // defaults appear as explicit values.
            writer.name("dynamicsCompression");
            this.floatAdapter.toJson(writer, playOptions.dynamicsCompression);
            writer.name("playRepeats");
            this.booleanAdapter.toJson(writer, playOptions.playRepeats);
            writer.endObject();
        }
    }

    @Override
    public String toString() {
        // The capacity is only an initial size hint; StringBuilder grows as needed.
        StringBuilder builder = new StringBuilder(40);
        builder.append("GeneratedJsonAdapter(");
        builder.append("DocumentConfig.PlayOptions");
        builder.append(')');
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases T, so the cast does nothing at run time and the original Throwable is
        // thrown; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
