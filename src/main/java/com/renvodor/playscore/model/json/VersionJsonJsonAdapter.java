/*
 * Converts between VersionJson and JSON objects holding the integer keys "hi" and "lo". fromJson
 * accepts the keys in any order, skips unknown keys, and requires both keys to be present and
 * non-null, so {"lo":2,"hi":1,"x":0} yields VersionJson(1, 2). toJson writes both keys in a fixed
 * order, and one int adapter from the Moshi instance serves both fields.
 */
package com.renvodor.playscore.model.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;

import kotlin.collections.EmptySet;

/**
 * GeneratedJsonAdapter for [VersionJson].
 */
public final class VersionJsonJsonAdapter extends JsonAdapter {

    private final JsonReader.Options options;

    private final JsonAdapter<Integer> intAdapter;

    public VersionJsonJsonAdapter(Moshi moshi) {
        super();

        // Names at positions 0 and 1 match switch cases 0 and 1 in fromJson.
        JsonReader.Options options = JsonReader.Options.of("hi", "lo");
        this.options = options;

        // Integer.TYPE requests the primitive int adapter, which is reused for lo as well.
        JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "hi");
        this.intAdapter = intAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {

        reader.beginObject();

        // Boxed so that null can mean "not seen yet" until the checks after the loop.
        Integer hi = null;
        Integer lo = null;

        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    hi = this.intAdapter.fromJson(reader);
                    // An explicit JSON null throws unexpectedNull, distinct from the
                    // missingProperty error raised for an absent key.
                    if (hi == null) {
                        JsonDataException exception = Util.unexpectedNull("hi", "hi",
                                reader);
                        throw exception;
                    }
                    break;
                case 1:
                    lo = this.intAdapter.fromJson(reader);
                    if (lo == null) {
                        JsonDataException exception = Util.unexpectedNull("lo", "lo", reader);
                        throw exception;
                    }
                    break;
            }
        }

        reader.endObject();
        // hi is checked before lo, so an object missing both keys reports hi.
        if (hi == null) {
            JsonDataException exception = Util.missingProperty("hi", "hi", reader);
            throw exception;
        }
        int hiValue = hi;

        if (lo == null) {
            JsonDataException exception = Util.missingProperty("lo", "lo", reader);
            throw exception;
        }
        int loValue = lo;
        return new VersionJson(hiValue, loValue);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        VersionJson it = (VersionJson) value;

        if (it == null) {
            // A null value throws here; callers that need null output wrap this adapter with
            // nullSafe().
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("hi");
        this.intAdapter.toJson(writer, it.hi);
        writer.name("lo");
        this.intAdapter.toJson(writer, it.lo);
        writer.endObject();
    }

    @Override
    public String toString() {

        String sb = "GeneratedJsonAdapter(" + "VersionJson" + ')';
        return sb;
    }
}
