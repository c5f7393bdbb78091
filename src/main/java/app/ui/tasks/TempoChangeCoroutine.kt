package app.ui.tasks

import com.renvodor.playscore.view.DocumentFragment
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

/** Runs when the tempo slider is released. Stores the tempo in the current document, or,
 * when the document is not writeable, only applies it to the player. */
suspend fun tempoChangeCoroutine(
    mainFragment: DocumentFragment, progress: Int) {

    // A true result means the tempo was stored, and the player gets no SetTempo here.
    if (!mainFragment.mainViewModel.updateTempo(
            documentId = mainFragment.stateOwner.documentId,
            percent = progress)) {

        val TAG = DocumentFragment.TAG

        val message = "Tempo updated locally only, document was not writeable " +
                mainFragment.stateOwner.documentId

        // Only when storing fails is the slider value sent straight to the player.
        DocumentAwareMidiPlayer.commandChannel.send(DocumentAwareMidiPlayer.PlayerCommand.SetTempo(progress))

    }

    return
}
