package app.export

import com.renvodor.playscore.model.setNavigationResult
import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the documents off the main thread, then reports the result and closes the dialog on the main thread.
suspend fun DeleteDocumentsDialogFragment.deleteClick() {
    withContext(Dispatchers.IO) {
        // Only unlocked documents are deleted, one after another; a throwing delete ends the loop
        // and skips the result.
        for (id in unlockedDocuments) { viewModel.value.deleteDocument(id) }
    }
    withContext(Dispatchers.Main) {
        navController!!.setNavigationResult(navArgs.value.resultKey, DeleteDocumentsDialogFragment.DeleteDocumentsResult(true))
        closeDialog(false, false)
    }
}
