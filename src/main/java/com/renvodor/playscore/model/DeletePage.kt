/*
 * Removes page pageId from a DocumentConfig, but never removes a document's only page.
 */
package com.renvodor.playscore.model

import android.util.Log
import com.renvodor.playscore.model.database.DocumentConfig

/**
 * Delete page [pageId] from document [documentId]
 */
internal class DeletePage(
    private val documentId: String,
    private val pageId: String
) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(config: DocumentConfig) =
        if (config.numPages == 1) {
            Log.e(DocumentModelRepository.TAG, "Attempted to delete last page of document: $documentId, ignoring!")
            // The config comes back unchanged, so callers get no error.
            config
        } else {
            // An unmatched pageId keeps every page; a null copyIfWriteable result throws
            // IllegalStateException.
            checkNotNull(config.copyIfWriteable(pages = config.pages.filterNot { it.pageId == pageId })) {
                "Document wasn't writeable"
            }
        }
}
