package com.renvodor.playscore.view

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

suspend fun pauseMidiPlayback() {
    // Pause is called on DocumentAwareMidiPlayer itself, so no player instance is passed in.
    DocumentAwareMidiPlayer.pause()
}
