/*
 * Posts a true DeleteDocumentsResult under the navigation args' resultKey, then closes the dialog.
 */
package app.export

import com.renvodor.playscore.model.setNavigationResult
import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment

internal fun DeleteDocumentsDialogFragment.navigateBackAfterSecond() {
    // Throws if navController is null, so the dialog would then stay open.
    navController!!.setNavigationResult(
        navArgs.value.resultKey, DeleteDocumentsDialogFragment.DeleteDocumentsResult(true)
    )
    closeDialog(false, false)
}
