/*
 * Stores newValue as the current document's staff-voices setting and throws IllegalStateException
 * when the model reports that the update failed.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend fun setWriteableLockedCoroutine(
    optionsFragment: OptionsFragment,
    newValue: Boolean
) {
    val isSuccess: Boolean = optionsFragment.mainModel.updateStaffVoices(
        documentId = optionsFragment.stateOwner.documentId,
        newValue = newValue)

    if (!isSuccess) { throw IllegalStateException("Document was not writeable") }
}
