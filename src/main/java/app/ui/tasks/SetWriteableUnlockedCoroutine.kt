/*
 * Stores newValue as the current document's swing setting and throws IllegalStateException when
 * the model reports that the update failed.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend fun setWriteableUnlockedCoroutine(
    optionsFragment: OptionsFragment,
    newValue: Boolean) {

    val isSuccess: Boolean = optionsFragment.mainModel.updateSwing(
        documentId = optionsFragment.stateOwner.documentId,
        newValue = newValue)

    if (!isSuccess) { throw IllegalStateException("Document was not writeable") }
}
