/*
 * Stores a stream as a new JPG page: it opens the document's storage, copies the stream into the
 * pages directory and returns the page name with the stored file.
 */
package app.model.document

import app.gesture.FileUtils
import app.gesture.ImageFormat
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.InputStream
import java.util.UUID

internal class AddJpgPageCoroutine(
    private val repository: DocumentModelRepository,
    private val documentId: String,
    private val stream: InputStream
) {
    lateinit var scope: CoroutineScope

    operator fun invoke(): Pair<String, File> {
        val document = repository.fileManager.openDocument(documentId)
        // The random UUID keeps page names distinct across calls. Only the file name gets the
        // extension, and the returned name has none.
        val name = "page-${UUID.randomUUID()}"
        val storedFile = File(document.pagesDirectory, "$name.${ImageFormat.JPG.extension}")
        FileUtils.copyToFile(stream, storedFile)
        return Pair(name, storedFile)
    }
}
