/*
 * Runs the deletion loop on IO and, only once it returns, posts the success result and closes the
 * dialog on Main.
 */
package app.export

import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeleteDocumentsDialogFragment.deleteSecondClick() {
    withContext(Dispatchers.IO) {
        deleteSecondListLoop()
    }
    withContext(Dispatchers.Main) {
        navigateBackAfterSecond()
    }
}
