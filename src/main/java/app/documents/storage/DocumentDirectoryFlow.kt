/*
 * Exposes one document's directory as a cold flow of DocumentDirectory snapshots. On collection it
 * creates the document and pages directories, then sends an initial snapshot built on the IO
 * dispatcher. After that it rebuilds and sends a fresh snapshot on each file event. A DELETE_SELF
 * event closes the flow, and cancelling the collector stops the observer.
 */
package app.documents.storage

import android.os.Build
import android.os.FileObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import java.io.File

class DocumentDirectoryFlow(
    private val storage: DocumentStorage,
    private val documentId: String
) {
    val flow: Flow<DocumentDirectory> = callbackFlow {
        val documentDirectory = File(DocumentStorage.DOCUMENTS_DIR(storage.application), documentId).apply {
            mkdir()
        }
        val pagesDirectory = File(documentDirectory, "pages").apply {
            mkdir()
        }

        // Builds the snapshot on the observer's callback thread and blocks that thread until the
        // channel accepts the value.
        fun emitLatest() {
            val state = DocumentStorage.createDocument(documentDirectory)
            trySendBlocking(state)
        }

        send(
            withContext(Dispatchers.IO) {
                DocumentStorage.createDocument(documentDirectory)
            }
        )

        // Closes the flow once the document directory itself is deleted
        val listener: (Int, String?) -> Unit = { eventType, _ ->
            if (eventType == FileObserver.DELETE_SELF) {
                close()
            } else {
                emitLatest()
            }
        }

        // From API 29 one observer can watch several files at once
        val observer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CallbackFileObserver(
                listener,
                listOf(documentDirectory, pagesDirectory),
                FileObserver.DELETE_SELF or FileObserver.CREATE or FileObserver.DELETE or FileObserver.MODIFY
            )
        } else {
            DirectoryWatcher(
                pagesDirectory,
                documentDirectory,
                listener
            )
        }

        observer.startWatching()
        // Keeps the producer suspended until close() or cancellation, then stops watching so no
        // callbacks outlive the flow.
        awaitClose { observer.stopWatching() }
    }
}
