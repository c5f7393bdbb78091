/*
 * Asks the About screen's view model for a URI to a zip of the logs and hands it to a system share
 * chooser. A missing target app is only logged and is not shown to the user.
 */
package app.ui.tasks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import com.renvodor.playscore.R
import com.renvodor.playscore.view.AboutFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine that obtains a zip file of the logs and then offers it
 * to other apps to share.
 */
suspend fun shareLogsCoroutine(fragment: AboutFragment) {
    val viewModel = AboutFragment.getViewModel(fragment)
    val uriToZip = viewModel.getLogsZipUri()
    // The zip is attached as EXTRA_STREAM under a text/plain type, and setting flags to 0 replaces
    // any flags already on the intent.
    val sharingIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        flags = 0
        putExtra(Intent.EXTRA_STREAM, uriToZip)
    }
    Log.d(AboutFragment.TAG, "Sending intent to export logs zip: $sharingIntent")
    // Only building and starting the chooser is moved to the main dispatcher; the zip lookup above
    // runs on whatever dispatcher called this function.
    withContext(Dispatchers.Main) {
        try {
            val chooserIntent = Intent.createChooser(
                sharingIntent,
                fragment.getString(R.string.chooser_share_file)
            )
            fragment.startActivity(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(AboutFragment.TAG, "Error sharing logcat zip file", e)
        }
    }
}
