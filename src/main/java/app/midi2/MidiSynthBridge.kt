package app.midi2

import com.renvodor.midiplayer.NativeMidiSynth
import m.a.a.a.a.b
import m.a.a.a.a.d
import m.a.a.a.a.e
import m.a.a.a.a.g

class MidiSynthBridge() {

    companion object {
        val TAG = MidiSynthBridge::class.simpleName

        // Squared velocity curve: 0 is silent, 1..127 map onto 0..1
        private val velocityTable =
            FloatArray(128) { i: Int -> if (i == 0) 0f else (i - 1) / 126f }.apply {
                // Each value is squared after the linear mapping, so velocity 64 gives 63/126 =
                // 0.5 and then 0.25.
                forEachIndexed { index, velocity -> this[index] = velocity * velocity }
            }
    }

    fun allNotesOff() {
        // This covers all 16 MIDI channels, 0 through 15.
        for (i in 0..15) NativeMidiSynth.native_channelNoteOffAll(i)
    }

    val eventListener: e = MidiMessageHandler()

    private class MidiMessageHandler : e {
        override fun a(message: d, timestamp: Long) {
            when (message) {
                is b -> {
                    // Meta messages are not sent to the synth
                }
                is g -> {
                    // Other command values are ignored.
                    when (message.d()) {
                        // Note on
                        144 -> {
                            // The velocity indexes a 128-entry table, so it must be between 0 and
                            // 127.
                            NativeMidiSynth
                                .native_channelNoteOn(
                                    message.c(),
                                    message.e(),
                                    velocityTable[message.f()])
                        }
                        // Note off
                        128 -> NativeMidiSynth
                            .native_channelNoteOff(message.c(), message.e())
                        // Control change
                        176 -> NativeMidiSynth
                            .native_channelMidiControl(
                                message.c(), message.e(),
                                message.f())
                        // Program change
                        192 -> NativeMidiSynth
                            .native_channelSetPresetNumber(message.c(), message.e())
                    }
                }
            }
        }
    }
}
