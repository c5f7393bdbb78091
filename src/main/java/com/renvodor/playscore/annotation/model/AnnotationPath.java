/*
 * Immutable value for one path: a Date, an Ink colour and a list of Point values, bound to the
 * JSON keys "date", "ink" and "interp". Construction and copy reject any null part, and equals,
 * hashCode and toString all work on the three parts by value.
 */
package com.renvodor.playscore.annotation.model;

import java.util.Date;
import java.util.List;

import jvm.Intrinsics;

import moshi.Json;
import moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class AnnotationPath {
    public final Date date;
    public final Ink ink;
    public final List interpolatedPoints;

    /**
     * The points arrive under the JSON key "interp" but are held as interpolatedPoints; the list
     * is stored by reference.
     */
    public AnnotationPath(@Json(name = "date") Date date, @Json(name = "ink") Ink ink, @Json(name = "interp") List<Point> interpolatedPoints) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(ink, "ink");
        Intrinsics.checkNotNullParameter(interpolatedPoints, "interpolatedPoints");
        this.date = date;
        this.ink = ink;
        this.interpolatedPoints = interpolatedPoints;
    }

    public final AnnotationPath copy(@Json(name = "date") Date date, @Json(name = "ink") Ink ink, @Json(name = "interp") List<Point> interpolatedPoints) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(ink, "ink");
        Intrinsics.checkNotNullParameter(interpolatedPoints, "interpolatedPoints");
        return new AnnotationPath(date, ink, interpolatedPoints);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnotationPath)) {
            return false;
        }
        AnnotationPath annotationPath = (AnnotationPath) obj;
        return Intrinsics.areEqual(this.date, annotationPath.date) && Intrinsics.areEqual(this.ink, annotationPath.ink) && Intrinsics.areEqual(this.interpolatedPoints, annotationPath.interpolatedPoints);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the three hashes left to right, multiplying by 31 at each step: ((date*31 +
        // ink)*31) + points; e.g. hashes 1, 2 and 3 give (31+2)*31+3 = 1026.
        return this.interpolatedPoints.hashCode() + ((this.ink.hashCode() + (this.date.hashCode() * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "AnnotationPath(date=" + this.date + ", ink=" + this.ink + ", interpolatedPoints=" + this.interpolatedPoints + ")";
    }
}
