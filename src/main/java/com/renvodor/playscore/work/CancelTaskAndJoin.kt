/*
 * Removes and cancels the document's single-page task, then its full-document task, waiting for
 * each to end; returns null when no full-document task was registered.
 */
package com.renvodor.playscore.work

import android.util.Log
import kotlinx.coroutines.cancelAndJoin

suspend fun cancelTaskAndJoin(documentId: String): Unit? {
    DocumentProcessor.singlePageProcessingTasks.remove(documentId)?.let {
        Log.i(DocumentProcessor.TAG, "cancelling job $documentId (page ${it.pageIndex})")
        it.job.cancelAndJoin()
    }
    return DocumentProcessor.documentProcessingTasks.remove(documentId)?.let {
        Log.i(DocumentProcessor.TAG, "cancelling job $documentId (full)")
        it.job.cancelAndJoin()
    }
}
