package com.renvodor.playscore.model

import com.renvodor.playscore.model.database.DocumentConfig
import java.util.Date

/**
 * A mutator action which adds a page to the end of the [DocumentConfig] being updated, or overwrites a page,
 * if [replacePageId] is set.
 */
internal class AddPageToDocument(
    private val jpgName: String,
    private val date: Date,
    private val replacePageId: String?
) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(document: DocumentConfig): DocumentConfig {
        val newPage = DocumentConfig.Page(pageId = jpgName, date = date)
        if (replacePageId != null) {
            // Replace existing page
            val pages = document.pages.toMutableList()
            // replacePageId must match an existing page; otherwise indexOfFirst gives -1 and the
            // assignment below throws.
            val replaceIndex = pages.indexOfFirst { it.pageId == replacePageId }
            pages[replaceIndex] = newPage
            // The new page keeps the replaced page's position. Throws IllegalStateException when
            // copyIfWriteable returns null.
            return checkNotNull(document.copyIfWriteable(pages = pages)) { "Document wasn't writeable" }
        } else {
            // Add new page
            val newPages = document.pages.toMutableList().apply { add(newPage) }
            return checkNotNull(document.copyIfWriteable(pages = newPages)) { "Document wasn't writeable" }
        }
    }
}
