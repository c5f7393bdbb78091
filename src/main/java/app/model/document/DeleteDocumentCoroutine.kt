/*
 * Deletes a document's storage by cancelling and awaiting its processing task, then, after a fixed
 * delay, removing its directory under the documents folder and its ID from the file manager's
 * openDocuments.
 */
package app.model.document

import app.processing.DocumentProcessor
import app.documents.storage.DocumentStorage
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class DeleteDocumentCoroutine(
    private val scope: CoroutineScope,
    private val documentId: String,
    private val repository: DocumentRepository,
) {
    suspend fun run() {
        DocumentProcessor.cancelTaskAndJoin(documentId)

        kotlinx.coroutines.delay(10000L)

        val fileManager = repository.fileManager
        File(DocumentStorage.DOCUMENTS_DIR.getDirectory(fileManager.application), documentId)
            .apply {
                mkdir()
                deleteRecursively()
            }
        fileManager.openDocuments.remove(documentId)
    }
}
