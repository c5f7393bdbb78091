package com.renvodor.playscore.view

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.processing.DocumentProcessor
import app.ui.tasks.resetWriteableCoroutine
import kotlinx.coroutines.launch

/**
 * One click listener for several of the fragment's buttons, chosen by kind
 */
class ClickHandler(private val kind: Int, private val target: Any) : View.OnClickListener {
    /**
     * kind selects one of four actions, 0 to 3. Any other value throws.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // kind == 0 : cancel the document's processing jobs and disable the button
                val fragment = (target as DocumentFragment)
                val documentId = fragment.stateOwner.documentId
                // The id is removed from both the active and the queued maps, cancelling whichever
                // job is found. An absent id is skipped.
                DocumentProcessor.pageJobs.remove(documentId)?.let {
                    val message = "cancelling job $documentId (page ${it.page})"
                    it.job.cancel()
                }
                DocumentProcessor.wholeDocumentJobs.remove(documentId)?.let {
                    it.job.cancel()
                }
                // Disabled after one click. A repeat click would find nothing left to remove.
                view.isEnabled = false
            }
            1 -> {
                // kind == 1 : clear the page being replaced before starting the request
                val fragment = (target as DocumentFragment)
                // Both fields are cleared so no earlier replace target carries into this request.
                fragment.pageIdBeingReplaced = null
                fragment.pageIndexBeingReplaced = null
                DocumentFragment.recaptureResultFactory(null, null)
                    .checkPermissions(fragment.requireContext(), fragment)
            }
            2 -> {
                // kind == 2 : turn off autoplay before starting the request
                val fragment = (target as DocumentFragment)
                fragment.autoplayOnNextMidiLoad = false
                DocumentFragment.activityResultHandler.launch(fragment.requireContext(), fragment)
            }
            3 -> {
                val fragment = target as DocumentFragment
                // The task runs in the view lifecycle scope, so it is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { resetWriteableCoroutine(fragment) }
            }
            else -> throw NullPointerException()
        }
    }
}
