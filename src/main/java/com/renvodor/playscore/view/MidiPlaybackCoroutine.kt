/*
 * Two suspending helpers pass playback requests to DocumentAwareMidiPlayer: one queues a new
 * document model on its command channel, and the other pauses playback.
 */
package com.renvodor.playscore.view

import app.model.document.DocumentModel
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

suspend fun MidiPlaybackCoroutine(
    selectedDocumentModel: DocumentModel
) {
    // Suspends until the player's command channel accepts the update.
    DocumentAwareMidiPlayer.commandChannel.send(
        DocumentAwareMidiPlayer.PlayerCommand.UpdateDocumentModel(selectedDocumentModel)
    )
}

suspend fun pauseMidiPlayback() {
    DocumentAwareMidiPlayer.pause()
}
