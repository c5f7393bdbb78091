/*
 * Exports a document as MIDI from the export dialog and offers the file through a share chooser.
 * The indicator stays visible while the view model export and a one-second timer both run. A null
 * URI or no share target ends in a failure toast, and the dialog is dismissed on every path.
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

suspend fun ExportDocumentDialogFragment.midiExportCoroutine(
    process: CircularProgressIndicator,
    dialog: ExportDocumentDialogFragment,
    document: DocumentModel
) {
    coroutineScope {
        process.visibility = View.VISIBLE

        // Keeps the progress indicator visible for at least one second
        val atLeastOneSecond = launch { delay(1000) }

        val midiFileUri =
            dialog.viewModel.exportMidiFile(dialog.requireContext(), document)

        // Waiting here after the export means the total wait is the longer of the two: a 300 ms
        // export still shows the indicator for 1 s, while a 2 s export adds no extra delay.
        atLeastOneSecond.join()

        process.visibility = View.INVISIBLE

        // A null URI is treated as a failed export.
        if (midiFileUri != null) {
            val exportIntent = Intent(Intent.ACTION_SEND).apply {
                type = "audio/midi"
                flags = 0
                putExtra(Intent.EXTRA_STREAM, midiFileUri)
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
                    Toast.makeText(
                        dialog.requireContext(), R.string.toast_failed_to_export_midi,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Dismissal follows both a started chooser and a caught failure.
                dialog.dismiss()
            }
        } else {
            Toast.makeText(
                dialog.requireContext(), R.string.toast_failed_to_export_midi,
                Toast.LENGTH_LONG
            ).show()

            withContext(Dispatchers.Main) {
                dialog.dismiss()
            }
        }
    }
}
