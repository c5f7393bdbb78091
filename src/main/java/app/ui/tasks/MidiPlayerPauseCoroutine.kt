/*
 * Pauses playback on the single DocumentAwareMidiPlayer object; callable from coroutines.
 */
package app.ui.tasks

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

suspend fun midiPlayerPauseCoroutine (){

    DocumentAwareMidiPlayer.pause() }
