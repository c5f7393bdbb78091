// Stand-in for Pdfium's com.shockwave.pdfium.util.Size (pdfium-android): a page size in pixels.
package com.shockwave.pdfium.util

data class Size(val width: Int, val height: Int)
