/*
 * Saves the switch state as whether the current document plays repeats, and throws
 * IllegalStateException when the model reports the document was not written.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend inline fun toggleOptionCoroutine(fragment: OptionsFragment, isChecked: Boolean) {

            // Update whether repeats are played
            if (!OptionsFragment.obtainMainModel(fragment).updatePlayRepeats(fragment.documentIdStore.documentId, isChecked)) {
                throw IllegalStateException("Document was not writeable");
            }

}
