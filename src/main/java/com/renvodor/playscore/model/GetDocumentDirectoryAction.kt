/*
 * Fetches the current directory for one document through the repository's file access.
 */
package com.renvodor.playscore.model

internal class GetDocumentDirectoryAction(
    private val repository: DocumentModelRepository,
    private val documentId: String,
) {
    fun run() = repository.documentFao.getDocumentDirectory(documentId)
}
