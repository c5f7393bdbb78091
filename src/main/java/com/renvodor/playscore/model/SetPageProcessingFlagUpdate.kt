/*
 * Returns a copy of a document-to-page-index map with this document's entry set to, or replaced
 * by, the given page index.
 */
package com.renvodor.playscore.model

internal class SetPageProcessingFlagUpdate(
    private val documentId: String,
    private val pageIndex: Int
) : (Map<String, Int>) -> Map<String, Int> {
    override fun invoke(flags: Map<String, Int>): Map<String, Int> {
        return flags.toMutableMap().apply {
            set(documentId, pageIndex)
        }
    }
}
