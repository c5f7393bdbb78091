/*
 * Converts Ink to and from a JSON object holding four float components under "r", "g", "b" and
 * "a". A single primitive-float adapter from Moshi is reused for all four. Reading keeps each
 * component in a boxed Float so that null means "not yet seen". After the closing brace it unboxes
 * the components and builds the Ink only if every one was supplied. Writing puts out red, green,
 * blue and alpha in that order.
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

public final class InkJsonAdapter extends JsonAdapter {

    public final NameOptions options;
    public final JsonAdapter floatAdapter;

    public InkJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        this.options = NameOptions.of("r", "g", "b", "a");
        // Float.TYPE requests the primitive float adapter; the "r" argument is only the property
        // name used for the lookup, yet the same adapter serves all four keys.
        this.floatAdapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "r");
    }

    @Override // moshi.JsonAdapter
    public final Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Float red = null;
        Float green = null;
        Float blue = null;
        Float alpha = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                JsonAdapter adapter = this.floatAdapter;
                // The branch follows the selectName index: 0 red, 1 green, 2 blue, 3 alpha; a
                // later duplicate key overwrites the earlier value.
                if (index == 0) {
                    red = (Float) adapter.fromJson(reader);
                    if (red == null) {
                        throw Util.unexpectedNull("r", "r", reader);
                    }
                } else if (index == 1) {
                    green = (Float) adapter.fromJson(reader);
                    if (green == null) {
                        throw Util.unexpectedNull("g", "g", reader);
                    }
                } else if (index == 2) {
                    blue = (Float) adapter.fromJson(reader);
                    if (blue == null) {
                        throw Util.unexpectedNull("b", "b", reader);
                    }
                } else if (index == 3 && (alpha = (Float) adapter.fromJson(reader)) == null) {
                    throw Util.unexpectedNull("a", "a", reader);
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Presence is checked in r, g, b, a order; e.g. {"r":1,"a":0.5} fails naming g before b is
        // looked at.
        if (red == null) {
            throw Util.missingProperty("r", "r", reader);
        }
        float redValue = red.floatValue();
        if (green == null) {
            throw Util.missingProperty("g", "g", reader);
        }
        float greenValue = green.floatValue();
        if (blue == null) {
            throw Util.missingProperty("b", "b", reader);
        }
        float blueValue = blue.floatValue();
        if (alpha != null) {
            return new Ink(redValue, greenValue, blueValue, alpha.floatValue());
        }
        throw Util.missingProperty("a", "a", reader);
    }

    @Override // moshi.JsonAdapter
    public final void toJson(JsonWriter writer, Object obj) throws IOException {
        Ink ink = (Ink) obj;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (ink == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("r");
        float red = ink.red;
        JsonAdapter adapter = this.floatAdapter;
        // Each helper call gets one component together with the key that comes after it (g, b,
        // then a); alpha is last, has no following key, and goes straight to the adapter.
        Outlines.writeFloatThenName(red, adapter, writer, "g");
        Outlines.writeFloatThenName(ink.green, adapter, writer, "b");
        Outlines.writeFloatThenName(ink.blue, adapter, writer, "a");
        adapter.toJson(writer, ink.alpha);
        writer.endObject();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Outlines.sizedString(25, "GeneratedJsonAdapter(Ink)");
    }
}
