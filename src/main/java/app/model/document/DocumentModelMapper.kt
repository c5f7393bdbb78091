/*
 * Builds a DocumentModel for one paged database row, pairing it with its progress entry and its
 * opened document files.
 */
package app.model.document

import app.database.migration.DocumentConfigWithProcessResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DocumentModelMapper(
    private val transform: DocumentModelsTransform,
    private val repository: DocumentRepository,
) {
    suspend fun map(item: DocumentConfigWithProcessResults): DocumentModel {
        // Null when the map has no entry for this document's ID.
        val metadata = transform.metadataMap[item.config.id]
        return DocumentModel(
            item,
            metadata,
            withContext(Dispatchers.IO) {
                repository.fileManager.openDocument(item.config.id)
            },
        )
    }
}
