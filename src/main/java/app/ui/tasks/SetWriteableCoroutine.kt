/*
 * Stores newValue as the current document's auto-transposition setting and throws
 * IllegalStateException when the model reports that the update failed.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend fun setWriteableCoroutine(
     optionsFragment: OptionsFragment, newValue: Boolean ) {

    val isSuccess: Boolean = optionsFragment.mainModel.updateAutoTransposition(
        documentId = optionsFragment.stateOwner.documentId,
        newValue = newValue)

    if (!isSuccess) { throw IllegalStateException("Document was not writeable") }
}
