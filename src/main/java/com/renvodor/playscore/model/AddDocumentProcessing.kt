/*
 * Returns a copy of a set of document ids with this adapter's document id added, leaving the input
 * set unchanged.
 */
package com.renvodor.playscore.model

internal class AddDocumentProcessing(private val documentId: String) : (Set<String>) -> Set<String> {
    override fun invoke(documentIds: Set<String>): Set<String> {
        return documentIds.toMutableSet().apply {
            add(documentId)
        }
    }
}
