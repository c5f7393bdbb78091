/*
 * Sets the PDF page width and rescales every page to that width, keeping each page's aspect ratio.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class ScalePagesLambda(private val width: Int) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        // The !! requires pdf info to be present and throws without it.
        val pdfInfo = p1.pdf!!.copy(pageWidth = width)
        // Scale every page to the new width, keeping its aspect ratio
        val pages = p1.pages.map { page ->
            val newWidth = width.toFloat()
            val size = page.fullPageSize
            // Example: 600x800 with width 1200 becomes 1200x1600.
            page.copy(fullPageSize = DocumentConfig.Page.PageSize(newWidth, size.height * newWidth / size.width))
        }
        return p1.copy(pages = pages, pdf = pdfInfo)
    }
}
