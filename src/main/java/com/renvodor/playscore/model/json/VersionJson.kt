package com.renvodor.playscore.model.json

import com.squareup.moshi.JsonClass

/**
 * Format version of a document or metadata JSON, as major (hi) and minor (lo) numbers.
 */
@JsonClass(generateAdapter = true)
data class VersionJson(@JvmField val hi: Int, @JvmField val lo: Int)
