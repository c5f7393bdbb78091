/*
 * Converts between JSON objects and MetadataJson1_0 with Moshi: fromJson reads the eight known
 * keys in any order, skips unknown ones, and builds the result through the class's synthetic
 * default-argument constructor, which is found by reflection once and then cached. toJson writes
 * the same eight keys in a fixed order. The nested version object goes through the VersionJson
 * adapter taken from the Moshi instance, and each string field goes through a String adapter.
 * version and work_title reject an explicit JSON null, and work_title must also be present, while
 * an absent version is left to the constructor's default.
 */
package com.renvodor.playscore.model.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;

import kotlin.collections.EmptySet;

/**
 * GeneratedJsonAdapter for [MetadataJson1_0].
 */
public final class MetadataJson1_0JsonAdapter extends JsonAdapter {

    /**
     * Key table whose positions match the switch cases in fromJson: index 0 is version and index 7
     * is arranger, so reordering these names without reordering the cases would store values in
     * the wrong fields.
     */
    private final JsonReader.Options options;

    private final JsonAdapter<VersionJson> versionJsonAdapter;

    private final JsonAdapter<String> nullableStringAdapter;

    /**
     * Both string adapters come from the same String lookup; they differ only in that fromJson
     * null-checks the values read through this one.
     */
    private final JsonAdapter<String> stringAdapter;

    /**
     * Cached reflective handle to the default-argument constructor; volatile so a lookup stored by
     * one thread is seen by others, and a race between threads only repeats the lookup.
     */
    private volatile Constructor<MetadataJson1_0> constructorRef;

    public MetadataJson1_0JsonAdapter(Moshi moshi) {
        super();

        JsonReader.Options options = JsonReader.Options.of("version", "work_number", "work_title", "movement_number", "movement_title", "composer", "lyricist", "arranger");
        this.options = options;

        JsonAdapter<VersionJson> versionJsonAdapter = moshi.adapter(VersionJson.class, EmptySet.INSTANCE, "version");
        this.versionJsonAdapter = versionJsonAdapter;

        JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "work_number");
        this.nullableStringAdapter = nullableStringAdapter;

        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "work_title");
        this.stringAdapter = stringAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        try {
            reader.beginObject();

            // Bit mask passed to Kotlin's default-argument constructor: starting at -1 every bit
            // is set, and a set bit makes that constructor use the parameter's default value
            // instead of the passed one.
            int mask0 = -1;
            VersionJson version = null;
            String work_number = null;
            String work_title = null;
            String movement_number = null;
            String movement_title = null;
            String composer = null;
            String lyricist = null;
            String arranger = null;

            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    // selectName returns -1 for a key not in options, so both the name and its
                    // whole value are skipped.
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        version = this.versionJsonAdapter.fromJson(reader);
                        if (version == null) {
                            JsonDataException exception = Util.unexpectedNull("version",
                                    "version", reader);
                            throw exception;
                        }
                        // Clears bit 0 to mark version as supplied: -1 & 0xFFFFFFFE gives -2, so
                        // the constructor takes the parsed value rather than its default.
                        mask0 &= 0xFFFFFFFe;
                        break;
                    case 1:
                        // An explicit null and an absent key both leave work_number null; the same
                        // holds for the other nullable string cases below.
                        work_number = this.nullableStringAdapter.fromJson(reader);
                        break;
                    case 2:
                        work_title = this.stringAdapter.fromJson(reader);
                        // Only an explicit null is rejected here; an absent key is caught after
                        // the loop by missingProperty.
                        if (work_title == null) {
                            JsonDataException exception = Util.unexpectedNull("work_title",
                                    "work_title", reader);
                            throw exception;
                        }
                        break;
                    case 3:
                        movement_number = this.nullableStringAdapter.fromJson(reader);
                        break;
                    case 4:
                        movement_title = this.nullableStringAdapter.fromJson(reader);
                        break;
                    case 5:
                        composer = this.nullableStringAdapter.fromJson(reader);
                        break;
                    case 6:
                        lyricist = this.nullableStringAdapter.fromJson(reader);
                        break;
                    case 7:
                        arranger = this.nullableStringAdapter.fromJson(reader);
                        break;
                }
            }
            reader.endObject();

            Constructor<MetadataJson1_0> localConstructor = this.constructorRef;
            if (localConstructor == null) {
                // Parameter list is the eight properties followed by the int mask and the marker
                // type that Kotlin appends to its default-argument constructor.
                localConstructor = MetadataJson1_0.class.getDeclaredConstructor(new Class[]{VersionJson.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER});
                this.constructorRef = localConstructor;
            }
            Object[] arrayOfConstructorParams = new Object[10];
            arrayOfConstructorParams[0] = version;
            arrayOfConstructorParams[1] = work_number;
            if (work_title == null) {
                JsonDataException exception = Util.missingProperty("work_title",
                        "work_title", reader);
                throw exception;
            }
            arrayOfConstructorParams[2] = work_title;
            arrayOfConstructorParams[3] = movement_number;
            arrayOfConstructorParams[4] = movement_title;
            arrayOfConstructorParams[5] = composer;
            arrayOfConstructorParams[6] = lyricist;
            arrayOfConstructorParams[7] = arranger;
            arrayOfConstructorParams[8] = mask0;
            // The marker slot is always null; its type only serves to select the synthetic
            // constructor.
            arrayOfConstructorParams[9] = null;
            MetadataJson1_0 newInstance = localConstructor.newInstance(arrayOfConstructorParams);
            return (MetadataJson1_0) newInstance;
        } catch (Throwable thrown) {
            // Any failure, including the JsonDataExceptions above and reflective errors from the
            // constructor lookup or call, is rethrown as the same object without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        MetadataJson1_0 it = (MetadataJson1_0) value;

        // A null value throws here; callers that need null output wrap this adapter with
        // nullSafe().
        if (it == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        // Every key is written even when its value is null; whether a null pair appears in the
        // output is decided by the writer's serializeNulls setting.
        writer.name("version");
        this.versionJsonAdapter.toJson(writer, it.version);
        writer.name("work_number");
        this.nullableStringAdapter.toJson(writer, it.work_number);
        writer.name("work_title");
        this.stringAdapter.toJson(writer, it.work_title);
        writer.name("movement_number");
        this.nullableStringAdapter.toJson(writer, it.movement_number);
        writer.name("movement_title");
        this.nullableStringAdapter.toJson(writer, it.movement_title);
        writer.name("composer");
        this.nullableStringAdapter.toJson(writer, it.composer);
        writer.name("lyricist");
        this.nullableStringAdapter.toJson(writer, it.lyricist);
        writer.name("arranger");
        this.nullableStringAdapter.toJson(writer, it.arranger);
        writer.endObject();
    }

    @Override
    public String toString() {

        String sb = "GeneratedJsonAdapter(" + "MetadataJson1_0" + ')';
        return sb;
    }

    /**
     * Rethrows any throwable, checked or not, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased at runtime, so the original throwable is thrown,
        // while the declared RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
