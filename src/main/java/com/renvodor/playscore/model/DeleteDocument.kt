package com.renvodor.playscore.model

import android.util.Log
import com.renvodor.playscore.work.DocumentProcessor
import kotlin.io.deleteRecursively
import kotlinx.coroutines.delay

/**
 * Cancel any processing of document [documentId] and delete its files on disk
 */
internal suspend fun DocumentModelRepository.deleteDocument(documentId: String) {
    // Attempt to cancel any outstanding work
    Log.i(DocumentModelRepository.TAG, "Cancelling any outstanding processing of document $documentId")
    // Joins any running task for documentId before the directory below is removed.
    DocumentProcessor.cancelTaskAndJoin(documentId)

    // Wait for the cancellation to propagate
    delay(10000L)

    // Now that the processing has been cancelled, delete the whole directory from disk
    Log.i(DocumentModelRepository.TAG, "Deleting document directory for $documentId")
    // Deletes depth-first and runs at least ten seconds after the join.
    documentFao.getDocumentDirectory(documentId).dir.deleteRecursively()
}
