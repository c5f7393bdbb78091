/*
 * Starts playback on the single DocumentAwareMidiPlayer object; callable from coroutines.
 */
package app.ui.tasks

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

suspend fun midiPlayerStartCoroutine (){
    DocumentAwareMidiPlayer.play()
}
