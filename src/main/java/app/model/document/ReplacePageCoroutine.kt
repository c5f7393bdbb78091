/*
 * When a page id is given, deletes the stored file of the page being replaced, looking it up in
 * the document's page files.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope

internal class ReplacePageCoroutine(
    private val pageId: String?,
    private val repository: DocumentRepository,
    private val documentId: String
) {
    lateinit var scope: CoroutineScope

    operator fun invoke() {
        if (pageId != null) {
            val document = repository.fileManager.openDocument(documentId)
            val toDelete = document.pageFiles[pageId]
            // delete returns a Boolean, so the comparison with null is true only when pageId has
            // no entry in the page files.
            if (toDelete?.file?.delete() == null) {
                // The message is built but not reported
                val message = "Page to be replaced was not found: $pageId, ${document.pageFiles}"
            }
        }
    }
}
