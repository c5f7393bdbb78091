package com.renvodor.playscore.model.json

import com.squareup.moshi.JsonClass

/**
 * Metadata v1.0
 **/
@JsonClass(generateAdapter = true)
data class MetadataJson1_0(
    override val version: VersionJson = defaultVersion,
    val work_number: String?,
    val work_title: String,
    val movement_number: String?,
    val movement_title: String?,
    val composer: String?,
    val lyricist: String?,
    val arranger: String?
) : MetadataJson() {
    companion object {
        /**
         * Default for version, so JSON lacking a version field decodes as 1.0.
         */
        val defaultVersion = VersionJson(1, 0)
    }
}
