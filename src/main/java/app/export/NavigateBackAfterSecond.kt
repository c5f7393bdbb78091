package app.export

import com.renvodor.playscore.model.navigateWithResult
import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment

internal fun DeleteDocumentsDialogFragment.navigateBackAfterSecond() {
    // Must run on the main thread; deleteSecondClick calls it under Dispatchers.Main.
    navController!!.navigateWithResult(
        stateOwner.returnDestination, DeleteDocumentsDialogFragment.DeleteDocumentsResult(true)
    )
    closeDialog(false, false)
}
