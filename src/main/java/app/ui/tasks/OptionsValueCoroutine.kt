/*
 * Stores one minus the given value as the current document's dynamics compression, so 0.25 is
 * saved as 0.75.
 */
package app.ui.tasks

import com.renvodor.playscore.view.OptionsFragment

suspend inline fun optionsValueCoroutine(fragment: OptionsFragment, value: Float) {

            // Update the value of the document
            if (!OptionsFragment.obtainMainModel(fragment).updateDynamicsCompression(fragment.documentIdStore.documentId, 1-value)) {
                // A false result from the model is turned into an exception for the caller.
                throw IllegalStateException("Document was not writeable")
            }

}
