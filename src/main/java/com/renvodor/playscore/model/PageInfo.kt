/*
 * Value pairing a page ID with a source page index, compared field by field.
 */
package com.renvodor.playscore.model

data class PageInfo(
    val pageId: String,
    val sourcePageIndex: Int,
)
