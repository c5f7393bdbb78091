/*
 * Holds one point's optional force, opacity, location and size, mapped by Moshi to short JSON
 * keys.
 */
package com.renvodor.playscore.annotation.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import geometry.Location
import geometry.Size

/**
 * The generated adapter leaves any absent key null through the defaults.
 */
@JsonClass(generateAdapter = true)
data class Point(
    @Json(name = "f") val force: Float? = null,
    @Json(name = "o") val opacity: Float? = null,
    @Json(name = "l") val location: Location? = null,
    @Json(name = "sz") val size: Size? = null
)
