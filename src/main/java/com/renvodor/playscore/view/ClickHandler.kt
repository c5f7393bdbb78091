package com.renvodor.playscore.view

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.processing.DocumentProcessor
import com.renvodor.playscore.tasks.DocumentClickTask
import kotlinx.coroutines.CoroutineScope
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
                val documentId = fragment.getStateOwner().documentId
                // The id is removed from both the active and the queued maps, cancelling whichever
                // job is found. An absent id is skipped.
                DocumentProcessor.activeJobs.remove(documentId)?.let {
                    val message = "cancelling job $documentId (page ${it.page})"
                    it.job.cancel()
                }
                DocumentProcessor.queuedJobs.remove(documentId)?.let {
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
                DocumentFragment.replaceRequests.create(null, null)
                    .launch(fragment.requireContext(), fragment)
            }
            2 -> {
                // kind == 2 : turn off autoplay before starting the request
                val fragment = (target as DocumentFragment)
                fragment.autoplayOnNextMidiLoad = false
                DocumentFragment.playbackRequest.start(fragment.requireContext(), fragment)
            }
            3 -> {
                val fragment = target as DocumentFragment
                // The task runs in the view lifecycle scope, so it is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = DocumentClickTask(fragment, null) as suspend CoroutineScope.() -> Unit
                )
            }
            else -> throw NullPointerException()
        }
    }
}
