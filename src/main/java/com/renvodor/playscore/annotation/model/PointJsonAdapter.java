/*
 * Converts Point to and from a JSON object with keys "f", "o", "l" and "sz", where any value may
 * be null and any key may be absent. Reading records in a bit mask which keys appeared. When all
 * four appeared it calls the four-argument constructor directly. Otherwise it calls a constructor
 * that also takes the mask and a marker, found by reflection on first need and cached in
 * constructorRef, so absent properties take their defaults. Writing always emits all four keys,
 * nulls included.
 */
package com.renvodor.playscore.annotation.model;

import java.io.IOException;
import java.lang.reflect.Constructor;

import collections.EmptySet;

import geometry.Location;
import geometry.Size;

import internal.Util;

import json.NameOptions;

import jvm.Intrinsics;

import moshi.JsonAdapter;
import moshi.JsonReader;
import moshi.JsonWriter;
import moshi.Moshi;

import outline.Outlines;

public final class PointJsonAdapter extends JsonAdapter {

    public final NameOptions options;
    public final JsonAdapter nullableFloatAdapter;
    public final JsonAdapter nullableLocationAdapter;
    public final JsonAdapter nullableSizeAdapter;
    public volatile Constructor constructorRef;

    public PointJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        this.options = NameOptions.of("f", "o", "l", "sz");
        EmptySet noAnnotations = EmptySet.INSTANCE;
        // The boxed Float.class adapter lets a JSON null through as a null value; "f" and "o"
        // share it.
        this.nullableFloatAdapter = moshi.adapter(Float.class, noAnnotations, "force");
        this.nullableLocationAdapter = moshi.adapter(Location.class, noAnnotations, "location");
        this.nullableSizeAdapter = moshi.adapter(Size.class, noAnnotations, "size");
    }

    @Override // moshi.JsonAdapter
    public final Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Each bit still set marks a property absent from the JSON, left to its default value.
        int mask = -1;
        Float force = null;
        Float orientation = null;
        Location location = null;
        Size size = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                JsonAdapter floatAdapter = this.nullableFloatAdapter;
                JsonAdapter sizeAdapter = this.nullableSizeAdapter;
                if (index == 0) {
                    force = (Float) floatAdapter.fromJson(reader);
                    // -2 is ~1 and clears bit 0 for "f"; the next branches clear bits 1, 2 and 3
                    // with -3, -5 and -9. An explicit null still clears the bit, so it replaces
                    // the default with null.
                    mask &= -2;
                } else if (index == 1) {
                    orientation = (Float) floatAdapter.fromJson(reader);
                    mask &= -3;
                } else if (index == 2) {
                    location = (Location) this.nullableLocationAdapter.fromJson(reader);
                    mask &= -5;
                } else if (index == 3) {
                    size = (Size) sizeAdapter.fromJson(reader);
                    mask &= -9;
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // -16 means bits 0 to 3 are all cleared, so every key was seen; e.g. only "f" and "l"
        // leave the mask at -6, with bits 1 and 3 still set for "o" and "sz".
        if (mask == -16) {
            return new Point(force, orientation, location, size);
        }
        try {
            Constructor constructor = this.constructorRef;
            // If two threads race on first use, each looks up the constructor and stores an
            // equivalent one in the volatile field.
            if (constructor == null) {
                constructor = Point.class.getDeclaredConstructor(Float.class, Float.class, Location.class, Size.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = constructor;
                Intrinsics.checkNotNullExpressionValue(constructor, "also(...)");
            }
            // The mask tells the constructor which arguments to replace with defaults; null is
            // passed for the final marker parameter.
            Object newInstance = constructor.newInstance(force, orientation, location, size, mask, null);
            Intrinsics.checkNotNullExpressionValue(newInstance, "newInstance(...)");
            return (Point) newInstance;
        } catch (ReflectiveOperationException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // moshi.JsonAdapter
    public final void toJson(JsonWriter writer, Object obj) throws IOException {
        Point point = (Point) obj;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (point == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("f");
        Float force = point.force;
        JsonAdapter floatAdapter = this.nullableFloatAdapter;
        floatAdapter.toJson(writer, force);
        writer.name("o");
        floatAdapter.toJson(writer, point.opacity);
        writer.name("l");
        this.nullableLocationAdapter.toJson(writer, point.location);
        writer.name("sz");
        this.nullableSizeAdapter.toJson(writer, point.size);
        writer.endObject();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Outlines.sizedString(27, "GeneratedJsonAdapter(Point)");
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
