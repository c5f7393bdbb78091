/*
 * Immutable pair of ints, high and low, bound to the JSON keys "hi" and "lo" and compared, hashed
 * and printed by value.
 */
package com.renvodor.playscore.annotation.model;

import moshi.Json;
import moshi.JsonClass;

import text.Strings;

@JsonClass(generateAdapter = true)
public final class Version {
    public final int high;
    public final int low;

    /**
     * Any int values are accepted; no range is checked.
     */
    public Version(@Json(name = "hi") int high, @Json(name = "lo") int low) {
        this.high = high;
        this.low = low;
    }

    @Override
    public final String toString() {
        return Strings.concat("Version(high=", this.high, ", low=", this.low, ")");
    }

    public final Version copy(@Json(name = "hi") int high, @Json(name = "lo") int low) {
        return new Version(high, low);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }
        Version version = (Version) obj;
        return this.high == version.high && this.low == version.low;
    }

    @Override
    public final int hashCode() {
        // High times 31 plus low; e.g. Version(1, 2) hashes to 33, and Version(0, 33) collides
        // with it.
        return (this.high * 31) + this.low;
    }
}
