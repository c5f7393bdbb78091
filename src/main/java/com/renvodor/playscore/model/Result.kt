/*
 * Value holding a page count, page infos and selected Ints; equality compares all three.
 */
package com.renvodor.playscore.model

data class Result(
    val pageCount: Int,
    val pageInfos: List<PageInfo>,
    val selectedPages: List<Int>,
)
