/*
 * Awaits the view model's deleteDocument for each id in allDocuments, in order.
 */
package app.export

import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment

internal suspend fun DeleteDocumentsDialogFragment.deleteSecondListLoop() {
    for (id in allDocuments) {
        viewModel.value.deleteDocument(id)
    }
}
