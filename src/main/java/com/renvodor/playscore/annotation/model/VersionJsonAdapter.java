/*
 * Converts Version to and from a JSON object with keys "hi" and "lo", using one primitive-int
 * adapter from Moshi for both. Reading holds each value as a boxed Integer so that null marks a
 * key not yet seen, and it skips unknown keys. It builds the Version only after the closing brace,
 * once both values are present. Writing emits hi before lo.
 */
package com.renvodor.playscore.annotation.model;

import java.io.IOException;

import collections.EmptySet;

import internal.Util;

import json.NameOptions;

import jvm.Intrinsics;

import moshi.JsonAdapter;
import moshi.JsonReader;
import moshi.JsonWriter;
import moshi.Moshi;

import outline.Outlines;

public final class VersionJsonAdapter extends JsonAdapter {

    public final NameOptions options;
    public final JsonAdapter intAdapter;

    public VersionJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        this.options = NameOptions.of("hi", "lo");
        // Integer.TYPE asks for the primitive int adapter; the "high" argument is only the
        // property name used for the lookup, and the same adapter is reused for "lo".
        this.intAdapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "high");
    }

    @Override // moshi.JsonAdapter
    public final Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Integer high = null;
        Integer low = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                JsonAdapter adapter = this.intAdapter;
                if (index == 0) {
                    high = (Integer) adapter.fromJson(reader);
                    if (high == null) {
                        // The first argument is the property name and the second the JSON key, so
                        // errors read as high/hi or low/lo.
                        throw Util.unexpectedNull("high", "hi", reader);
                    }
                } else if (index == 1 && (low = (Integer) adapter.fromJson(reader)) == null) {
                    throw Util.unexpectedNull("low", "lo", reader);
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // high is checked before low, so an empty object {} reports the absent "hi".
        if (high == null) {
            throw Util.missingProperty("high", "hi", reader);
        }
        int highValue = high.intValue();
        if (low != null) {
            return new Version(highValue, low.intValue());
        }
        throw Util.missingProperty("low", "lo", reader);
    }

    @Override // moshi.JsonAdapter
    public final void toJson(JsonWriter writer, Object obj) throws IOException {
        Version version = (Version) obj;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (version == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("hi");
        int high = version.high;
        JsonAdapter adapter = this.intAdapter;
        // The helper gets high together with the key "lo" that follows it, and low is then written
        // directly.
        Outlines.writeIntThenName(high, adapter, writer, "lo");
        adapter.toJson(writer, version.low);
        writer.endObject();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Outlines.sizedString(29, "GeneratedJsonAdapter(Version)");
    }
}
