/*
 * Shows a progress indicator while a view model produces exported document URIs, then offers them
 * through a share chooser and reports the outcome under the caller's result key. A coroutine tied
 * to the view lifecycle awaits the export while a one-second delay runs alongside it. If the
 * export fails, it shows a toast, pops with a false result and closes without animation. If it
 * succeeds, it starts the chooser, pops with a true result and closes. Dismissing the dialog
 * reports a false result.
 */
package com.renvodor.playscore.view.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.R
import com.renvodor.playscore.model.dismissWithResult
import com.renvodor.playscore.model.popWithResult
import com.renvodor.playscore.viewmodel.ExportDocumentsDialogFragmentViewModel
import app.export.ExportDocumentsDialogFragmentArgs
import app.gesture.ImageFormat
import app.results.FragmentResult
import app.results.ResultsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * Exports documents and offers them to other apps through a share chooser
 */
class ExportDocumentsDialogFragment : ResultsFragment(R.layout.dialog_export_documents, R.id.destination_ExportDocumentsDialogFragment) {

    companion object {
        val TAG = ExportDocumentsDialogFragment::class.simpleName
    }

    override val stateOwner: ExportDocumentsDialogFragmentArgs by navArgs()

    private val viewModel by viewModels<ExportDocumentsDialogFragmentViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The context is held weakly, and get() returns null once it has been collected, in which
        // case no failure toast is shown.
        val contextRef = WeakReference(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            this@ExportDocumentsDialogFragment.view?.findViewById<CircularProgressIndicator>(R.id.progress)!!.visibility = View.VISIBLE
            // Wait at least one second before sharing the exported documents
            val atLeastOneSecond = launch { delay(1000) }
            val exportedUris = try {
                viewModel.exportedUris.await()
            } catch (e: ExportDocumentsDialogFragmentViewModel.ExportFailedException) {
                contextRef.get()?.let {
                    Toast.makeText(it, "Failed to export documents, please try again", Toast.LENGTH_LONG).show()
                }
                // The false result tells the caller that nothing was exported, and return@launch
                // skips the share step.
                navController!!.popWithResult(stateOwner.resultKey, Results(false))
                closeDialog(animate = false, dismiss = false)
                return@launch
            }
            // The join suspends only for the rest of the delay: an export that takes 200 ms waits
            // 800 ms more, and one that takes 1500 ms continues at once.
            atLeastOneSecond.join()
            this@ExportDocumentsDialogFragment.view?.findViewById<CircularProgressIndicator>(R.id.progress)!!.visibility = View.INVISIBLE
            // The URIs are copied into an ArrayList, the list type that
            // putParcelableArrayListExtra needs for EXTRA_STREAM.
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = ImageFormat.PLAYSCORE.mimeType
                flags = 0
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(exportedUris))
            }

            Log.d(TAG, "Sending intent to export documents: $shareIntent")
            withContext(Dispatchers.Main) {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.chooser_share_file)))
                // Success is reported once the chooser has been started, not once a target app
                // receives the files.
                navController!!.popWithResult(stateOwner.resultKey, Results(true))
                closeDialog(animate = false, dismiss = false)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        navController!!.dismissWithResult(stateOwner.resultKey, Results(false))
    }

    /**
     * Parcelize lets the result travel inside a Bundle.
     */
    @Parcelize
    data class Results(val exported: Boolean) : FragmentResult()
}
