/*
 * Returns a copy of a set of document ids without this document id; an absent id yields an equal
 * copy.
 */
package com.renvodor.playscore.model

internal class RemoveDocumentProcessing(private val documentId: String) : (Set<String>) -> Set<String> {
    override fun invoke(documentIds: Set<String>): Set<String> {
        return documentIds.toMutableSet().apply {
            remove(documentId)
        }
    }
}
