/*
 * Opens the storage directory of the given document through the repository's file manager and
 * returns it.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope

internal class DocumentDirectoryCoroutine(
    private val repository: DocumentModelRepository,
    private val documentId: String
) {
    lateinit var scope: CoroutineScope

    operator fun invoke() = repository.fileManager.openDocument(documentId)
}
