/*
 * Converts a tempo slider position into a tempo, writes it to the readout text and then queues it
 * for the player.
 */
package app.ui.tasks

import android.view.View
import android.widget.TextView
import app.model.document.DocumentModel
import com.renvodor.playscore.R
import com.renvodor.playscore.view.DocumentFragment
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

/** When [fromUser] is set, shows the tempo for the slider position and applies it to the player. */
suspend fun tempoReadoutCoroutine(
    fromUser: Boolean,
    absValueZoom: Float,
    documentFragment: DocumentFragment,
) {
    if (fromUser) {
        // The fragment's slider minimum and maximum are passed in with the position so the model
        // can scale it.
        val dpi = DocumentModel.dpiForZoom(
            absValueZoom,
            documentFragment.tempoSliderMin,
            documentFragment.tempoSliderMax)

        (documentFragment.view?.findViewById<View>(R.id.tempo_readout) as TextView)
            .text = documentFragment.requireContext()
            .getString(
                R.string.fragment_document_tempo_readout,
                dpi)

        // send suspends while the channel cannot take the command, so this coroutine may wait
        // here.
        DocumentAwareMidiPlayer.commandChannel.send(DocumentAwareMidiPlayer.PlayerCommand.SetTempo(dpi))
    }

}
