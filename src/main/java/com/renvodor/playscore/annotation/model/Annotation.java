/*
 * Immutable value holding a Version and a list of annotation paths, bound to the JSON keys
 * "version" and "paths" and read and written by AnnotationJsonAdapter. Both parts are rejected
 * when null, and equality, hashing and the text form all work on them by value, with the list
 * compared element by element in order.
 */
package com.renvodor.playscore.annotation.model;

import java.util.List;

import jvm.Intrinsics;

import moshi.Json;
import moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class Annotation {
    public final Version version;
    public final List paths;

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through this object.
     */
    public Annotation(@Json(name = "version") Version version, @Json(name = "paths") List<AnnotationPath> paths) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(paths, "paths");
        this.version = version;
        this.paths = paths;
    }

    public final Annotation copy(@Json(name = "version") Version version, @Json(name = "paths") List<AnnotationPath> paths) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(paths, "paths");
        return new Annotation(version, paths);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Annotation)) {
            return false;
        }
        Annotation annotation = (Annotation) obj;
        return Intrinsics.areEqual(this.version, annotation.version) && Intrinsics.areEqual(this.paths, annotation.paths);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Version's hash times 31 plus the list hash; e.g. a version hashing to 33 and an empty
        // list (hash 1) give 1024.
        return this.paths.hashCode() + (this.version.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Annotation(version=" + this.version + ", paths=" + this.paths + ")";
    }
}
