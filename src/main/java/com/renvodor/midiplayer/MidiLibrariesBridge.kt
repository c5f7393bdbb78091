/*
 * Converts a parsed MIDI file from the shadowed leff library into a Sequence for the kshoji
 * javax-style MIDI API. toJavaxSequence walks each track and passes every event to
 * toJavaxMidiEvent. That method maps note, program, controller and tempo events and returns null
 * for any other event, so those events are dropped.
 */
package com.renvodor.midiplayer

import jp.kshoji.javax.sound.midi.InvalidMidiDataException
import jp.kshoji.javax.sound.midi.MetaMessage
import jp.kshoji.javax.sound.midi.Sequence
import jp.kshoji.javax.sound.midi.ShortMessage
import jp.kshoji.javax.sound.midi.Track
import shadowed.com.leff.midi.MidiFile
import shadowed.com.leff.midi.event.Controller
import shadowed.com.leff.midi.event.MidiEvent
import shadowed.com.leff.midi.event.NoteOff
import shadowed.com.leff.midi.event.NoteOn
import shadowed.com.leff.midi.event.ProgramChange
import shadowed.com.leff.midi.event.meta.Tempo
import shadowed.com.leff.midi.util.MidiUtil

public object MidiLibrariesBridge{
    @Throws(InvalidMidiDataException::class)
    public fun MidiFile.toJavaxSequence(): Sequence {
        // PPQ division with the file's own resolution keeps tick values valid without rescaling.
        val sequence = Sequence(Sequence.PPQ, resolution)
        for (leffTrack in tracks) {
            val javaxTrack: Track = sequence.createTrack()
            for (leffEvent in leffTrack.events) {
                // Null results are skipped, so each new track holds only the converted events, at
                // their original ticks.
                leffEvent.toJavaxMidiEvent()?.let { javaxTrack.add(it) }
            }
        }
        return sequence
    }

    @Throws(InvalidMidiDataException::class)
    public fun MidiEvent.toJavaxMidiEvent(): jp.kshoji.javax.sound.midi.MidiEvent? {
        // Note numbers are masked to seven bits, so 130 becomes 2. Tempo becomes meta type 0x51,
        // which carries its microseconds per quarter note as three bytes.
        return when (this) {
            is NoteOn -> jp.kshoji.javax.sound.midi.MidiEvent(
                ShortMessage(ShortMessage.NOTE_ON, channel, noteValue and 0x7F, velocity),
                tick
            )
            is NoteOff -> jp.kshoji.javax.sound.midi.MidiEvent(
                ShortMessage(ShortMessage.NOTE_OFF, channel, noteValue and 0x7F, velocity),
                tick
            )
            is ProgramChange -> jp.kshoji.javax.sound.midi.MidiEvent(ShortMessage(ShortMessage.PROGRAM_CHANGE, channel, programNumber, 0), tick)
            is Controller -> jp.kshoji.javax.sound.midi.MidiEvent(ShortMessage(ShortMessage.CONTROL_CHANGE, channel, controllerType, value), tick)
            is Tempo -> jp.kshoji.javax.sound.midi.MidiEvent(
                MetaMessage(0x51, MidiUtil.intToBytes(mpqn,3), 3),
                tick
            )
            else -> null
        }
    }
}
