/*
 * Converts Annotation to and from a JSON object with keys "version" and "paths", passing each
 * value to an adapter obtained from the Moshi instance at construction: one for Version and one
 * for a List of AnnotationPath. Reading walks the object's entries in any order and skips unknown
 * keys. It builds the Annotation only after the closing brace, and only once both values have been
 * seen. Writing emits the two keys in a fixed order and needs a non-null Annotation.
 */
package com.renvodor.playscore.annotation.model;

import java.io.IOException;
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

public final class AnnotationJsonAdapter extends JsonAdapter {

    public final NameOptions options;
    public final JsonAdapter versionAdapter;
    public final JsonAdapter listOfAnnotationPathAdapter;

    public AnnotationJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // This order fixes what selectName returns: 0 for "version", 1 for "paths" and -1 for any
        // other key, matching the branches in fromJson.
        this.options = NameOptions.of("version", "paths");
        this.versionAdapter = moshi.adapter(Version.class, EmptySet.INSTANCE, "version");
        // The parameterized type asks Moshi for a list adapter whose elements go through
        // AnnotationPath's adapter.
        this.listOfAnnotationPathAdapter = moshi.adapter(Types.newParameterizedType(List.class, AnnotationPath.class), EmptySet.INSTANCE, "paths");
    }

    @Override // moshi.JsonAdapter
    public final Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        Version version = null;
        List list = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                JsonAdapter listAdapter = this.listOfAnnotationPathAdapter;
                if (index != 0) {
                    // A repeated key overwrites the earlier value; an explicit JSON null is an
                    // error, distinct from the key being absent.
                    if (index == 1 && (list = (List) listAdapter.fromJson(reader)) == null) {
                        throw Util.unexpectedNull("paths", "paths", reader);
                    }
                } else {
                    version = (Version) this.versionAdapter.fromJson(reader);
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader);
                    }
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Absent keys are checked after endObject, version first, so an object lacking both
        // reports only version.
        if (version == null) {
            throw Util.missingProperty("version", "version", reader);
        }
        if (list != null) {
            return new Annotation(version, list);
        }
        throw Util.missingProperty("paths", "paths", reader);
    }

    @Override // moshi.JsonAdapter
    public final void toJson(JsonWriter writer, Object obj) throws IOException {
        Annotation annotation = (Annotation) obj;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (annotation == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("version");
        this.versionAdapter.toJson(writer, annotation.version);
        writer.name("paths");
        this.listOfAnnotationPathAdapter.toJson(writer, annotation.paths);
        writer.endObject();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Outlines.sizedString(32, "GeneratedJsonAdapter(Annotation)");
    }
}
