/*
 * Exposes one cursor update on the given player state as a suspendable call.
 */
package app.midi

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

class CursorUpdateCoroutine(
    private val mutable: DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable,
) {
    suspend operator fun invoke() {
        mutable.updateCursor()
    }
}
