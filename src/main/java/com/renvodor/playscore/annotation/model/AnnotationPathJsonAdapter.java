/*
 * Converts AnnotationPath to and from a JSON object with keys "date", "ink" and "interp". It uses
 * three adapters fetched from Moshi once at construction: one for Date, one for Ink and one for a
 * List of Point, so each point goes through Point's own adapter. Reading accepts the keys in any
 * order and skips unknown ones. All three values must be present and non-null before the object is
 * built. Writing always emits date, ink and interp in that order.
 */
package com.renvodor.playscore.annotation.model;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import collections.EmptySet;

import internal.Util;

import json.NameOptions;

import jvm.Intrinsics;

import moshi.JsonAdapter;
import moshi.JsonReader;
import moshi.JsonWriter;
import moshi.Moshi;
import moshi.Types;

import outline.Outlines;

public final class AnnotationPathJsonAdapter extends JsonAdapter {

    public final NameOptions options;
    public final JsonAdapter dateAdapter;
    public final JsonAdapter inkAdapter;
    public final JsonAdapter listOfPointAdapter;

    public AnnotationPathJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // selectName maps "date" to 0, "ink" to 1, "interp" to 2 and any other key to -1, so this
        // order must match the branches in fromJson.
        this.options = NameOptions.of("date", "ink", "interp");
        EmptySet noAnnotations = EmptySet.INSTANCE;
        this.dateAdapter = moshi.adapter(Date.class, noAnnotations, "date");
        this.inkAdapter = moshi.adapter(Ink.class, noAnnotations, "ink");
        // The name passed here is the property name, not the JSON key "interp".
        this.listOfPointAdapter = moshi.adapter(Types.newParameterizedType(List.class, Point.class), noAnnotations, "interpolatedPoints");
    }

    @Override // moshi.JsonAdapter
    public final Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Date date = null;
        Ink ink = null;
        List list = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index != 0) {
                    JsonAdapter adapter = this.inkAdapter;
                    if (index != 1) {
                        if (index == 2 && (list = (List) this.listOfPointAdapter.fromJson(reader)) == null) {
                            // Error messages carry both the property name and the JSON key, here
                            // "interpolatedPoints" and "interp".
                            throw Util.unexpectedNull("interpolatedPoints", "interp", reader);
                        }
                    } else if ((ink = (Ink) adapter.fromJson(reader)) == null) {
                        throw Util.unexpectedNull("ink", "ink", reader);
                    }
                } else {
                    date = (Date) this.dateAdapter.fromJson(reader);
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader);
                    }
                }
            } else {
                // Unknown keys and their values, nested objects included, are skipped so that
                // extra fields do not stop parsing.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Absent keys are reported in the order date, ink, interp, so only the first absent one is
        // named.
        if (date == null) {
            throw Util.missingProperty("date", "date", reader);
        }
        if (ink == null) {
            throw Util.missingProperty("ink", "ink", reader);
        }
        if (list != null) {
            return new AnnotationPath(date, ink, list);
        }
        throw Util.missingProperty("interpolatedPoints", "interp", reader);
    }

    @Override // moshi.JsonAdapter
    public final void toJson(JsonWriter writer, Object obj) throws IOException {
        AnnotationPath annotationPath = (AnnotationPath) obj;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (annotationPath == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("date");
        this.dateAdapter.toJson(writer, annotationPath.date);
        writer.name("ink");
        this.inkAdapter.toJson(writer, annotationPath.ink);
        writer.name("interp");
        this.listOfPointAdapter.toJson(writer, annotationPath.interpolatedPoints);
        writer.endObject();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Outlines.sizedString(36, "GeneratedJsonAdapter(AnnotationPath)");
    }
}
