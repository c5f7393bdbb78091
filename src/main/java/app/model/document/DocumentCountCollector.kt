/*
 * Turns each list of document IDs into stats, with the list size as the count and the summed file
 * sizes, each read on the IO dispatcher, as the total.
 */
package app.model.document

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class DocumentCountCollector(
    private val collector: FlowCollector<DocumentRepository.DocumentStats>,
    private val outer: DocumentCountFlow,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        val documentCount = value.size
        // An empty list emits a count of 0 and a total of 0.0, while sizes 100 and 250 give (2,
        // 350.0).
        var totalArchiveSize = 0.0
        for (documentId in value) {
            val archiveSize =
                withContext(Dispatchers.IO) {
                    outer.repository.fileManager.openDocument(documentId).fileSize
                }
            totalArchiveSize += archiveSize
        }
        collector.emit(
            DocumentRepository.DocumentStats(
                documentCount,
                totalArchiveSize,
            ),
        )
    }
}
