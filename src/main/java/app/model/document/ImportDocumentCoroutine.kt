/*
 * Parses a document's JSON text and, for the DocumentJson1 form, creates the stored document under
 * the given ID and directory, returning the resulting DocumentConfigWithProcessResults.
 */
package app.model.document

import app.codec.MoshiProvider
import app.database.migration.DocumentConfigWithProcessResults
import app.documents.storage.DocumentStorage
import com.renvodor.playscore.model.json.DocumentJson
import com.renvodor.playscore.model.json.DocumentJson1
import kotlinx.coroutines.CoroutineScope

internal class ImportDocumentCoroutine(
    private val scope: CoroutineScope,
    private val jsonText: String,
    private val repository: DocumentRepository,
    private val documentId: String,
    private val fileStore: DocumentStorage.DocumentDirectory,
) {
    suspend fun run(): DocumentConfigWithProcessResults? {
        // A null parse result makes the whole import return null, so callers must handle a missing
        // document.
        val documentJson =
            MoshiProvider.moshi
                .a(DocumentJson::class.java)
                .e()
                .b(jsonText) ?: return null
        return when (documentJson) {
            is DocumentJson1 -> {
                // The caller-supplied documentId becomes the new UUID, and the files go into
                // fileStore.
                DocumentJson1.createDocument(
                    context = repository.application,
                    zipContents = documentJson,
                    newUuid = documentId,
                    fileStore = fileStore,
                )
            }
        }
    }
}
