/*
 * Moshi-generated JSON model for metadata format 1.0; when version is absent from the JSON, the
 * default of 1.0 is used, and work_title is the only non-nullable text field.
 */
package com.renvodor.playscore.model.json

import com.squareup.moshi.JsonClass

/**
 * Metadata v1.0
 **/
@JsonClass(generateAdapter = true)
data class MetadataJson1_0(
    @JvmField val version: VersionJson = defaultVersion,
    @JvmField val work_number: String?,
    @JvmField val work_title: String,
    @JvmField val movement_number: String?,
    @JvmField val movement_title: String?,
    @JvmField val composer: String?,
    @JvmField val lyricist: String?,
    @JvmField val arranger: String?
) : MetadataJson() {
    companion object {
        /**
         * Exposed as a static field, so Java callers read it without going through Companion.
         */
        @JvmField
        val defaultVersion = VersionJson(1, 0)
    }
}
