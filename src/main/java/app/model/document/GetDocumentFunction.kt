/*
 * Combines a document config, the progress map and the document directory into a DocumentModel.
 */
package app.model.document

import app.database.migration.DocumentConfigWithProcessResults
import app.documents.storage.DocumentDirectory

internal class GetDocumentFunction : (
    DocumentConfigWithProcessResults,
    Map<String, DocumentModelRepository.ProgressUpdate>,
    DocumentDirectory
) -> DocumentModel {
    /**
     * Progress is looked up by the config's document id. A document with no entry in the map gets
     * null progress.
     */
    override fun invoke(
        document: DocumentConfigWithProcessResults,
        progressMap: Map<String, DocumentModelRepository.ProgressUpdate>,
        directory: DocumentDirectory
    ) = DocumentModel(
        document,
        progressMap[document.config.id],
        directory
    )
}
