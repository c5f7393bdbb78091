/*
 * Deletes one page's image file from an opened document and reports whether the file system
 * removed it.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope

internal class DeletePageCoroutine(
    private val scope: CoroutineScope,
    private val repository: DocumentRepository,
    private val documentId: String,
    private val pageId: String,
) {
    fun run(): Boolean {
        val fileManager = repository.fileManager
        // An unknown page ID throws IllegalStateException instead of returning false.
        val physicalPage =
            fileManager
                .openDocument(documentId)
                .pageFiles[pageId]
                ?: error(
                    "No page image file with ID $pageId",
                )
        return physicalPage.file.delete()
    }
}
