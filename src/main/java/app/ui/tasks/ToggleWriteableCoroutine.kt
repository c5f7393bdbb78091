/*
 * Stores the negation of turnOn as the document's error-correction setting, so turnOn true saves
 * false; a failed update throws IllegalStateException.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend fun toggleWriteableCoroutine(
    optionsFragment: OptionsFragment,
    turnOn: Boolean) {

    val isSuccess: Boolean = optionsFragment.mainModel.updateErrorCorrection(
        documentId = optionsFragment.stateOwner.documentId,
        newValue = !turnOn)

    if (!isSuccess) { throw IllegalStateException("Document was not writeable") }
}
