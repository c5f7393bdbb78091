/*
 * Cold flow of document stats: each collect subscribes to the upstream ID-list flow anew and lets
 * DocumentCountCollector convert every emitted list.
 */
package app.model.document

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DocumentCountFlow(
    private val upstream: Flow<List<String>>,
    val repository: DocumentRepository,
) : Flow<DocumentRepository.DocumentStats> {
    override suspend fun collect(collector: FlowCollector<DocumentRepository.DocumentStats>) {
        upstream.collect(DocumentCountCollector(collector, this))
    }
}
