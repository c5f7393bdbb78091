/*
 * MidiPlayer2 holds the playback state for a javax.sound.midi Sequence, shared through public
 * fields. setSequence installs a sequence, picks a tick-scaling tempo function from its timing
 * division and sets the end tick to the latest track end. seek and pause move the position or stop
 * the scheduled task, and isFinished compares the position with the end tick. Tick-keyed callbacks
 * sit in a read-only map that is rebuilt and swapped on every add or remove. readTempoMessage
 * turns set-tempo meta events into microsecondsPerBeat.
 */
package app.midi2

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import javax.sound.midi.MetaMessage
import javax.sound.midi.Sequence
import javax.sound.midi.ShortMessage

class MidiPlayer2 {

    companion object {
        @JvmField val TAG = MidiPlayer2::class.simpleName
    }

    @JvmField var sequence: Sequence? = null
    @JvmField var playing = false
    /**
     * A single-thread scheduler, so tasks submitted to it run one at a time in order.
     */
    @JvmField val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @JvmField var counter: Int = 0
    @JvmField var lastTick: Long = 0
    @JvmField var tempoIndex: Int = 0
    @JvmField var position: Long = 0
    @JvmField var endTick: Long? = null
    @JvmField var scheduledTask: ScheduledFuture<*>? = null
    @JvmField var pendingFraction = 0f
    @JvmField var seeked = false
    @JvmField var onFinished: (() -> Unit)? = null
    /**
     * Returns 0 for every input until setSequence replaces it.
     */
    @JvmField var tempoFunction: (Float) -> Float = { _ -> 0f }
    @JvmField var markedTick: Long = -1L
    @JvmField var playbackSpeed: Float = 1.0f

    // Use default tempo of 120BPM - i.e. 2 beats per second -> 500000 microseconds per beat (quarter note)
    @JvmField var microsecondsPerBeat: Float = 500000f

    /**
     * A ShortMessage that also carries the tick it belongs to; the ShortMessage constructor
     * rejects out-of-range command, channel or data values with InvalidMidiDataException.
     */
    class ExtendedShortMessage : ShortMessage {
        val tick: Int

        constructor(command: Int, channel: Int, data1: Int, data2: Int, tick: Int) :
            super(command, channel, data1, data2) {
            this.tick = tick
        }

        constructor(shortMessage: ShortMessage, tick: Int) :
            super(shortMessage.command, shortMessage.channel, shortMessage.data1, shortMessage.data2) {
            this.tick = tick
        }

        /**
         * Builds a new message, copying every value not overridden, so the original is left
         * unchanged.
         */
        fun copy(command: Int = this.command,
                 channel: Int = this.channel,
                 data1: Int = this.data1,
                 data2: Int = this.data2,
                 tick: Int = this.tick): ExtendedShortMessage =
            ExtendedShortMessage(command, channel, data1, data2, tick)
    }

    /**
     * Cleared on a backward seek, so entries recorded before that point are dropped.
     */
    @JvmField val pendingNotes = mutableMapOf<Int, Int>()

    data class CallbackInfo(
        @JvmField val id: String,
        @JvmField val friendlyName: String,
        @JvmField val priority: Int,
        @JvmField val invokeOnSeeks: Boolean,
        @JvmField val callback: (() -> Long?)
    )

    /**
     * Maps a tick to the callbacks registered for it, in the order they were added.
     */
    @JvmField var callbacks: Map<Long, List<CallbackInfo>> = mapOf()

    @JvmField val eventForwarder = CallbackHolder()

    fun addCallback(tick: Long,
                    id: String,
                    friendlyName: String,
                    priority: Int = 0,
                    invokeOnSeeks: Boolean = true,
                    callback: () -> Long?) {
        // Copy-on-write: a new map and a new list are built and then swapped in, so a caller still
        // holding the old map keeps seeing it unchanged. Registering the same id twice keeps both
        // entries.
        val info = CallbackInfo(id, friendlyName, priority, invokeOnSeeks, callback)
        val mutableCallbacks = callbacks.toMutableMap()
        val currentCallbacks = mutableCallbacks[tick] ?: listOf()
        val newCallbacks: MutableList<CallbackInfo> = currentCallbacks.toMutableList()
        newCallbacks.add(info)
        mutableCallbacks[tick] = newCallbacks
        callbacks = mutableCallbacks
    }

    fun removeCallbacks(id: String): Boolean {
        // Checked before filtering, so the result is true when at least one entry with this id
        // existed at any tick.
        val removed = callbacks.values.any { list -> list.any { it.id == id } }
        val newCallbacks: Map<Long, List<CallbackInfo>> =
            callbacks.mapNotNull { (key, values) ->
                val filtered = values.filterNot { it.id == id }
                // A tick whose list becomes empty is dropped from the map instead of keeping an
                // empty list.
                if (filtered.isEmpty()) null else Pair(key, filtered)
            }.toMap()
        callbacks = newCallbacks
        return removed
    }

    /**
     * Reads a set-tempo meta message (data[1] is 0x51, data[2] is 3) into [microsecondsPerBeat].
     * Returns whether [b1] was such a message.
     */
    fun readTempoMessage(b1: MetaMessage): Boolean {
        // A set-tempo event is six bytes: status, type, length and three tempo bytes.
        if ((b1.message?.size ?: 0) != 6) return false
        if (b1.status != 0xff) return false
        val data: ByteArray = b1.message ?: return false
        if (data[1].toInt() and 0xff != 0x51) return false
        if (data[2].toInt() != 0x3) return false

        // Big-endian 24-bit value; for example bytes 0x07, 0xA1, 0x20 give 7*65536 + 161*256 + 32
        // = 500000.
        val new_micros = 0xff and data[5].toInt() or (0xff and data[4].toInt() shl 8) or (0xff and data[3].toInt() shl 16)
        microsecondsPerBeat = new_micros.toFloat()
        return true
    }

    val isFinished: Boolean
        get() = endTick == null || position >= endTick!!

    fun setSequence(sequence: Sequence?) {
        if (sequence != null) {

        // With PPQ timing the tempo function divides its argument by the resolution. Otherwise it
        // ignores the argument and returns 1000000 / divisionType, so 25 gives 40000.
        if (sequence.divisionType == Sequence.PPQ) {
            val resolution = sequence.resolution
            tempoFunction = { tpf -> (tpf.toFloat()) / resolution }
        } else {
            val divisionType = sequence.divisionType
            tempoFunction = { _ -> 1000000 / divisionType }
        }

            var endTick = 0L
            for (track in sequence.tracks) {
                // The track keeps its events sorted and ends with its own end-of-track event, which
                // goes one tick after the last other event (tick 0 on an empty track).
                val trackEnd = synchronized(track) {
                    val endOfTrack = track.get(track.size() - 1)
                    endOfTrack.tick = if (track.size() > 1) track.get(track.size() - 2).tick + 1L else 0L
                    endOfTrack.tick
                }
                // With no tracks the end tick stays 0, so a new player at position 0 reports
                // finished at once.
                endTick = Math.max(endTick, trackEnd)
            }
            this.endTick = endTick
        } else {
            endTick = null
        }
        this.sequence = sequence
    }

    fun seek(tick: Long) {
        // Any change of position, forward or back, fires onFinished; seeking to the current tick
        // does not.
        if (tick != this.position) {
            onFinished?.invoke()
        }
        // For example, from position 100 a seek to 40 clears pendingNotes, while a seek to 150
        // keeps them.
        if (tick < this.position) {
            pendingNotes.clear()
        }
        this.seeked = true
        this.position = tick
    }

    fun pause() {
        Log.i(TAG, "Pausing")
        playing = false
        Log.d(TAG, "Paused: cancelling scheduled future")
        if (scheduledTask != null) {
            // Passing true lets the scheduler interrupt the task if it is running at that moment.
            scheduledTask!!.cancel(true)
        }
        scheduledTask = null
    }
}
