package app.ui.tasks

import android.os.Bundle
import app.model.document.DocumentModel
import com.renvodor.playscore.R
import com.renvodor.playscore.model.isOnDestination
import com.renvodor.playscore.view.DocumentFragment
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

/** Navigate from [DocumentFragment] to the staves screen.
 *
 *  Navigation is only executed if the nav controller is still on this fragment's
 *  destination. */
suspend fun navigateToStavesCoroutine(
    documentFragment: DocumentFragment,
    documentModel: DocumentModel
) {
    // Pause the player before navigating away
    DocumentAwareMidiPlayer.pause()

    val TAG = DocumentFragment.TAG

    // Both !! calls require the fragment to have a nav controller at this point.
    if (documentFragment.navController!!
            .isOnDestination(documentFragment.destinationId)) {
        documentFragment.navController!!
            .navigate(
                R.id.action_clickSetStaves,

                /* Arguments passed to the staves screen */
                Bundle().apply {
                    // These keys must match the names the staves screen reads from its arguments.
                    putString("documentId", documentFragment.stateOwner.documentId)
                    // The writeable flag is read once here; later changes are not passed on.
                    putBoolean("isWriteable", documentModel.document.config.writeable)
                },
                null)
    }
}
