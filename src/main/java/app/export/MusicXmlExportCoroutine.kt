/*
 * Exports a document as MusicXML and shares the resulting file through a chooser launched from the
 * export dialog. The progress indicator is shown while the view model writes the file and a
 * one-second timer runs alongside. A null URI or no app able to receive the share produces a
 * failure toast, and the dialog closes on each path.
 */
package app.export

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.model.document.DocumentModel
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.R
import com.renvodor.playscore.view.dialogs.ExportDocumentDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ExportDocumentDialogFragment.musicXmlExportCoroutine(
    process: CircularProgressIndicator,
    dialog: ExportDocumentDialogFragment,
    document: DocumentModel
) {
    coroutineScope {
        process.visibility = View.VISIBLE

        // Keeps the progress indicator visible for at least one second
        val atLeastOneSecond = launch { delay(1000) }

        val mxmlFileUri =
            dialog.viewModel.exportMusicXmlFile(dialog.requireContext(), document)

        // Joining the timer only after the export finishes keeps the indicator up for the longer
        // of the export time and 1 s: an 800 ms export waits 200 ms more, and a 1.5 s export waits
        // no longer.
        atLeastOneSecond.join()

        process.visibility = View.INVISIBLE

        if (mxmlFileUri != null) {
            val exportIntent = Intent(Intent.ACTION_SEND).apply {
                // The MusicXML MIME type lets the chooser offer apps that accept that format.
                type = "application/vnd.recordare.musicxml+xml"
                flags = 0
                putExtra(Intent.EXTRA_STREAM, mxmlFileUri)
            }

            withContext(Dispatchers.Main) {
                try {
                    dialog.startActivity(
                        Intent.createChooser(
                            exportIntent,
                            dialog.getString(R.string.chooser_share_file)
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    // Reached when no activity can handle the chooser intent.
                    Toast.makeText(
                        dialog.requireContext(), R.string.toast_failed_to_export_musicxml,
                        Toast.LENGTH_LONG
                    ).show()
                }
                dialog.dismiss()
            }
        } else {
            Toast.makeText(
                dialog.requireContext(), R.string.toast_failed_to_export_musicxml,
                Toast.LENGTH_LONG
            ).show()

            withContext(Dispatchers.Main) {
                dialog.dismiss()
            }
        }
    }
}
