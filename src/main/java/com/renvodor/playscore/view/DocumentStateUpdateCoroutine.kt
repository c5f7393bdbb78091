/*
 * Applies a new page list and document model to the page adapter, forcing a full redraw when the
 * document itself changes.
 */
package com.renvodor.playscore.view

import app.model.document.DocumentModel
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel

suspend fun updateDocumentState(
    adapter: DocumentFragment.PageAdapter,
    pendingResult: Pair<List<DocumentFragmentViewModel.UiPage>, DocumentModel>,
) {
    val (items, documentModel) = pendingResult
    val oldDocumentModel = adapter.documentModel
    // Assigned before either notify call, so any rebind triggered below sees the new model.
    adapter.documentModel = documentModel
    // A first model, or a change of directory or document id, refreshes every row before the list
    // diff runs.
    if (oldDocumentModel == null || oldDocumentModel.directory != documentModel.directory || oldDocumentModel.documentId != documentModel.documentId) {
        adapter.notifyDataSetChanged()
    }
    adapter.submitList(items)
}
