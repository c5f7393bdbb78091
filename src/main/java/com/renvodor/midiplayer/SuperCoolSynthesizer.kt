/*
 * Acts as an always-open MIDI output device whose single receiver forwards note on, note off,
 * control change and program change messages to NativeMidiSynth by channel. Meta messages are
 * ignored, sysex messages are only logged, and other short-message commands have no effect.
 * Note-on velocities go through a squared curve that the companion object computes once into a
 * lookup table.
 */
package com.renvodor.midiplayer

import android.util.Log
import jp.kshoji.javax.sound.midi.MetaMessage
import jp.kshoji.javax.sound.midi.MidiDevice
import jp.kshoji.javax.sound.midi.MidiMessage
import jp.kshoji.javax.sound.midi.Receiver
import jp.kshoji.javax.sound.midi.ShortMessage
import jp.kshoji.javax.sound.midi.SysexMessage
import jp.kshoji.javax.sound.midi.Transmitter
import kotlin.math.pow

public class SuperCoolSynthesizer: MidiDevice {
    companion object {
        private val TAG = SuperCoolSynthesizer::class.simpleName

        private val velocityMap = FloatArray(128)

        init {
            for (i in 0..127) {
                velocityMap[i] = velocityCurve(i)
            }
        }

        /**
         * Expects a velocity in 0..127, because the value is used directly as an index into the
         * 128-entry table.
         */
        fun velocityToFloat(velocity: Int): Float {
            return velocityMap[velocity]
        }

        /**
         * Velocity 0 maps to silence, and 1..127 rise quadratically from 0 to 1. For example, 64
         * gives (63/126)^2 = 0.25.
         */
        private fun velocityCurve(velocity: Int): Float {
            return when (velocity) {
                0 -> 0f
                else -> ((velocity - 1) / 126f).pow(2)
            }
        }
    }

    override fun close() {
    }

    /**
     * -1 signals that the number of receivers is not limited. The same receiver instance is
     * returned every time.
     */
    override fun getMaxReceivers(): Int {
        return -1
    }

    override fun getMaxTransmitters(): Int {
        return 0
    }

    /**
     * Sends all-notes-off to each of the 16 MIDI channels, 0 through 15.
     */
    public fun killAllHangingNotes() {
        for (i in 0 .. 15) {
            NativeMidiSynth.channelNoteOffAll(i)
        }
    }

    override fun getDeviceInfo(): MidiDevice.Info {
        return MidiDevice.Info("synthesizer", "Renvodor", "proprietary synthesizer", "0.1")
    }

    override fun getReceivers(): List<Receiver> {
        return listOf(recv)
    }

    override fun getReceiver(): Receiver {
        return recv
    }

    override fun getTransmitters(): List<Transmitter> {
        return emptyList()
    }

    /**
     * The device has no transmitters, so requesting one always throws.
     */
    override fun getTransmitter(): Transmitter {
        throw IllegalStateException("No receivers available")
    }

    override fun getMicrosecondPosition(): Long {
        throw IllegalStateException("Not implemented")
    }

    override fun isOpen(): Boolean {
        return true
    }

    override fun open() {
    }

    private val recv = object : Receiver {
        override fun close() {
        }

        override fun send(msg: MidiMessage, timeStamp: Long) {
            when (msg) {
                is MetaMessage -> {}
                is SysexMessage -> Log.i(TAG, "Received SysexMessage: $msg")
                is ShortMessage -> {
                    // data1 is the note, controller or program number. data2 is the velocity or
                    // the controller value.
                    when (msg.command) {
                        ShortMessage.NOTE_ON -> {
                            NativeMidiSynth.channelNoteOn(msg.channel, msg.data1, velocityToFloat(msg.data2))
                        }
                        ShortMessage.NOTE_OFF -> {
                            NativeMidiSynth.channelNoteOff(msg.channel, msg.data1)
                        }
                        ShortMessage.CONTROL_CHANGE -> {
                            NativeMidiSynth.channelMidiControl(msg.channel, msg.data1, msg.data2)
                        }
                        ShortMessage.PROGRAM_CHANGE -> {
                            NativeMidiSynth.channelSetPresetNumber(msg.channel, msg.data1)
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
