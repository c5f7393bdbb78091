/*
 * Exports a document and opens a share chooser for the result while a progress indicator is shown.
 * A one-second delay runs in the given scope alongside the export. It is joined before the
 * indicator is hidden. The exported URI is then wrapped in a send intent and handed to
 * ShareIntentCoroutine on the main dispatcher.
 */
package app.export

import android.content.Intent
import android.view.View
import app.model.document.DocumentModel
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.view.dialogs.ExportDocumentDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportShareCoroutine(
    private val indicator: CircularProgressIndicator,
    private val fragment: ExportDocumentDialogFragment,
    private val document: DocumentModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        indicator.visibility = View.VISIBLE

        // Keeps the progress indicator visible for at least one second
        val atLeastOneSecond = scope.launch { DelayCoroutine().invoke() }

        val viewModel = fragment.viewModel
        val context = fragment.requireContext()

        // The export runs in the calling coroutine while the delay runs concurrently, so the
        // indicator waits for whichever takes longer: a 300 ms export hides it after about 1 s, a
        // 2 s export after about 2 s.
        val uri = viewModel.exportDocument(context, document)

        atLeastOneSecond.join()
        indicator.visibility = View.INVISIBLE

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/playscore"
            flags = 0
            putExtra(Intent.EXTRA_STREAM, uri)
        }

        // Starting the chooser and dismissing the dialog happen on the main dispatcher.
        withContext(Dispatchers.Main) {
            val coroutine = ShareIntentCoroutine(fragment, intent)
            coroutine()
        }
    }
}
