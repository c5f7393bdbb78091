/*
 * Copies an existing file into a document's pages directory under a fresh random page name with
 * the given extension. It returns the name without the extension.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.UUID

internal class ImageNameCoroutine(
    private val repository: DocumentModelRepository,
    private val documentId: String,
    private val extension: String,
    private val file: File
) {
    lateinit var scope: CoroutineScope

    operator fun invoke(): String {
        val document = repository.fileManager.openDocument(documentId)
        val name = "page-${UUID.randomUUID()}"
        val storedFile = File(document.pagesDirectory, "$name.$extension")
        // copyTo does not overwrite here, so it throws if the target already exists.
        file.copyTo(storedFile)
        return name
    }
}
