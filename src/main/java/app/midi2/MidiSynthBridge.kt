/*
 * MidiSynthBridge forwards MIDI messages to NativeMidiSynth. Its eventListener Receiver turns
 * note-on, note-off, control change and program change messages into native calls and drops meta
 * messages and all other commands. Note-on velocities go through a squared curve. allNotesOff
 * silences every MIDI channel.
 */
package app.midi2

import com.renvodor.midiplayer.NativeMidiSynth
import javax.sound.midi.MetaMessage
import javax.sound.midi.MidiMessage
import javax.sound.midi.Receiver
import javax.sound.midi.ShortMessage

class MidiSynthBridge() {

    companion object {
        val TAG = MidiSynthBridge::class.simpleName

        // Squared velocity curve: 0 is silent, 1..127 map onto 0..1
        private val velocityTable =
            FloatArray(128) { i: Int -> if (i == 0) 0f else (i - 1) / 126f }.apply {
                forEachIndexed { index, velocity -> this[index] = velocity * velocity }
            }
    }

    fun allNotesOff() {
        // Channels 0 to 15 cover every MIDI channel.
        for (i in 0..15) NativeMidiSynth.native_channelNoteOffAll(i)
    }

    @JvmField val eventListener: Receiver = MidiMessageHandler()

    private class MidiMessageHandler : Receiver {
        // The receiver holds no resources, so closing it does nothing.
        override fun close() {}

        override fun send(message: MidiMessage, timestamp: Long) {
            when (message) {
                is MetaMessage -> {
                    // Meta messages are not sent to the synth
                }
                is ShortMessage -> {
                    when (message.command) {
                        // Note on
                        144 -> {
                            NativeMidiSynth
                                .native_channelNoteOn(
                                    message.channel,
                                    message.data1,
                                    velocityTable[message.data2])
                        }
                        // Note off
                        128 -> NativeMidiSynth
                            .native_channelNoteOff(message.channel, message.data1)
                        // Control change
                        176 -> NativeMidiSynth
                            .native_channelMidiControl(
                                message.channel, message.data1,
                                message.data2)
                        // Program change
                        192 -> NativeMidiSynth
                            .native_channelSetPresetNumber(message.channel, message.data1)
                    }
                }
            }
        }
    }
}
