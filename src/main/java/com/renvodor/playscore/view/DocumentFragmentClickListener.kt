/*
 * Runs one of three actions on a click, chosen by kind: it opens the staves view, processes the
 * document, or starts a new capture of the first page. The fragment and document arrive untyped
 * and are cast on every click, so a wrong argument type fails only when the view is clicked.
 */
package com.renvodor.playscore.view

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.model.document.DocumentModel
import app.pages.ProcessDocumentCoroutine
import app.ui.tasks.navigateToStavesCoroutine
import kotlinx.coroutines.launch

class DocumentFragmentClickListener(
    private val kind: Int,
    private val fragment: Any,
    private val documentModel: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any kind other than 0, 1 or 2 makes the click do nothing.
        when (kind) {
            0 -> {
                (fragment as DocumentFragment).viewLifecycleOwner.lifecycleScope.launch {
                    navigateToStavesCoroutine(fragment as DocumentFragment, documentModel as DocumentModel)
                }
            }
            1 -> {
                val model = (fragment as DocumentFragment).mainViewModel
                val document = documentModel as DocumentModel
                // This runs in the view model's scope rather than the fragment's view lifecycle,
                // so destroying the view does not cancel processing.
                model.viewModelScope.launch {
                    ProcessDocumentCoroutine(model, document)()
                }
            }
            2 -> {
                // With no pages this is null, yet it is still stored as the page being replaced,
                // together with index 0.
                val firstPageId = (documentModel as DocumentModel).document.config.pages.firstOrNull()?.pageId
                (fragment as DocumentFragment).pageIdBeingReplaced = firstPageId
                fragment.pageIndexBeingReplaced = 0
                DocumentFragment.recaptureResultFactory(fragment.pageIdBeingReplaced, fragment.pageIndexBeingReplaced)
                    .checkPermissions(fragment.requireContext(), fragment)
            }
        }
    }
}
