/*
 * Holds a coroutine scope and offers one suspending step that pauses MIDI playback through
 * DocumentAwareMidiPlayer.
 */
package com.renvodor.playscore.view

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched from DocumentFragment.onOptionsItemSelected.
 * Calls DocumentAwareMidiPlayer.pause().
 */
class MenuMidiActionC(
    val scope: CoroutineScope
) {
    suspend fun invokeSuspend() {
        // Called on the type name, so each instance pauses the same shared player.
        DocumentAwareMidiPlayer.pause()
    }
}
