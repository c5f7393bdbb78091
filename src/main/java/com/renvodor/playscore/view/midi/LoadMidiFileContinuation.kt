package com.renvodor.playscore.view.midi

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable
import java.io.FileInputStream

/** Loads the MIDI file into the player, then tells every observer about the new document. */
internal suspend fun loadMidiFileContinuation(mfs: DocumentAwareMidiPlayerMutable.MidiFileSource, p: DocumentAwareMidiPlayerMutable): Unit {
    // use closes the stream even if load throws, and observers are then not notified.
    FileInputStream(mfs.file.file).use {
        p.player.load(it)
    }
    // The last argument is false when the loaded sequence is zero ticks long.
    p.observers.keys.forEach { o ->
        o.onDocumentChanged(
            p.player.sequence(),
            p.player.sequenceSettings(),
            p.player.lengthTicks() != 0L
        )
    }
}
