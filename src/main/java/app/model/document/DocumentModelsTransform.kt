/*
 * Maps PagingData of database rows to DocumentModels, where one mapper is built per call and reads
 * the same progress map for every item.
 */
package app.model.document

import app.database.migration.DocumentConfigWithProcessResults
import androidx.paging.PagingData
import androidx.paging.map

internal class DocumentModelsTransform(
    val metadataMap: Map<String, DocumentRepository.Progress>,
    private val repository: DocumentRepository,
) {
    fun transform(
        pages: PagingData<DocumentConfigWithProcessResults>,
    ): PagingData<DocumentModel> =
        pages.map(
            DocumentModelMapper(this, repository)::map,
        )
}
