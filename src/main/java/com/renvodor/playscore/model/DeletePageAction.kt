/*
 * Deletes one page's image file from a document's directory, finding it under the filename
 * DocumentConfig derives from the page ID, and returns the delete call's result.
 */
package com.renvodor.playscore.model

import com.renvodor.playscore.model.database.DocumentConfig

internal class DeletePageAction(
    private val repository: DocumentModelRepository,
    private val documentId: String,
    private val pageId: String,
) {
    fun run(): Boolean {
        val pagesFiles = repository.documentFao.getDocumentDirectory(documentId).pagesFiles

        val pageFilename = DocumentConfig.getImageFilenameForId(pageId)
        // Throws IllegalStateException when no file has that name.
        val pageImage = pagesFiles[pageFilename] ?: error("No page image file with ID $pageId")

        return pageImage.file.delete()
    }
}
