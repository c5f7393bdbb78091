package com.renvodor.playscore.view

import app.model.document.DocumentModel
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

suspend fun MidiPlaybackCoroutine(
    selectedDocumentModel: DocumentModel?
) {
    // Suspends until the player's command channel accepts the update; a null model is sent as is.
    DocumentAwareMidiPlayer.commandChannel.send(
        DocumentAwareMidiPlayer.PlayerCommand.UpdateDocumentModel(selectedDocumentModel)
    )
}
