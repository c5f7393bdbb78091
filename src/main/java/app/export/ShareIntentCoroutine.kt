/*
 * Opens a system chooser for the given intent from the dialog fragment. If no activity can take
 * it, a long toast is shown instead. The dialog is dismissed either way.
 */
package app.export

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import com.renvodor.playscore.R
import com.renvodor.playscore.view.dialogs.ExportDocumentDialogFragment

class ShareIntentCoroutine(
    private val fragment: ExportDocumentDialogFragment,
    private val intent: Intent,
) {
    suspend operator fun invoke() {
        try {
            fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.chooser_share_file)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(fragment.requireContext(), R.string.toast_failed_to_export_playscore, Toast.LENGTH_LONG).show()
        }
        fragment.dismiss()
    }
}
