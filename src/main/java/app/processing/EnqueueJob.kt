/*
 * Runs a suspend work block for a document and keeps its processing state up to date. For a
 * whole-document run (null page), the id is first added to the persisted processing set on the
 * main thread. After that the work runs, and cleanup happens in finally. Cancellation is logged
 * and not rethrown, while other exceptions propagate after cleanup.
 */
package app.processing

import android.util.Log
import app.model.document.AddToSet
import app.model.document.DocumentRepository
import app.model.document.RemoveFromSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun enqueueJob(work: suspend () -> Unit, documentId: String, page: Int?, processor: DocumentRepository) {
    suspend fun finish() {
        Log.d(DocumentProcessor.TAG, "Processing finished, successfully or otherwise: id=$documentId, page=$page, work=${work.hashCode()}")
        // NonCancellable lets the cleanup still switch to Main after the caller was cancelled;
        // otherwise withContext would throw and the id would stay in the set.
        withContext(Dispatchers.Main + NonCancellable) {
            Log.d(DocumentProcessor.TAG, "Cleaning up flags: id=$documentId, page=$page, work=${work.hashCode()}")
            processor.forgetDocument(documentId)
            if (page == null) {
                processor.preferences.documentProcessingList.update(RemoveFromSet(documentId))
            }
        }
    }

    try {
        withContext(Dispatchers.Main) {
            if (page == null) {
                processor.preferences.documentProcessingList.update(AddToSet(documentId))
            }
        }
        work()
    } catch (e: CancellationException) {
        Log.d(DocumentProcessor.TAG, "Processing was cancelled: id=$documentId, page=$page, work=${work.hashCode()}")
    } finally {
        finish()
    }
}
