package app.midi2

import android.util.Log
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import m.a.a.a.a.b
import m.a.a.a.a.h_2

class MidiPlayer2 {

    companion object {
        val TAG = MidiPlayer2::class.simpleName
    }

    private var sequence: m.a.a.a.a.f_2? = null
    private var playing = false
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var counter: Int = 0
    private var lastTick: Long = 0
    private var tempoIndex: Int = 0
    private var position: Long = 0
    private var endTick: Long? = null
    private var scheduledTask: ScheduledFuture<*>? = null
    private var pendingFraction = 0f
    private var seeked = false
    private var onFinished: (() -> Unit)? = null
    private var tempoFunction: (Float) -> Float = { _ -> 0f }
    private var markedTick: Long = -1L
    var playbackSpeed: Float = 1.0f

    // Use default tempo of 120BPM - i.e. 2 beats per second -> 500000 microseconds per beat (quarter note)
    private var microsecondsPerBeat: Float = 500000f

    private class ExtendedShortMessage : m.a.a.a.a.g {
        val tick: Int

        constructor(command: Int, channel: Int, data1: Int, data2: Int, tick: Int) :
            super(command, channel, data1, data2) {
            this.tick = tick
        }

        constructor(shortMessage: m.a.a.a.a.g, tick: Int) :
            super(shortMessage.d(), shortMessage.c(), shortMessage.e(), shortMessage.f()) {
            this.tick = tick
        }

        fun copy(command: Int = d(),
                 channel: Int = c(),
                 data1: Int = e(),
                 data2: Int = f(),
                 tick: Int = this.tick): ExtendedShortMessage =
            ExtendedShortMessage(command, channel, data1, data2, tick)
    }

    private val pendingNotes = mutableMapOf<Int, Int>()

    private data class CallbackInfo(
        val id: String,
        val friendlyName: String,
        val priority: Int,
        val invokeOnSeeks: Boolean,
        val callback: (() -> Long)
    )

    /**
     * This map is never mutated. Adding or removing a callback builds a new map and replaces it,
     * so anyone holding the previous map sees it unchanged.
     */
    private var callbacks: Map<Long, List<CallbackInfo>> = mapOf()

    private val eventForwarder = EventForwarder()

    fun addCallback(tick: Long,
                    id: String,
                    friendlyName: String,
                    priority: Int = 0,
                    invokeOnSeeks: Boolean = true,
                    callback: () -> Long) {
        // Callbacks at one tick keep their insertion order. The same id may be added more than
        // once, and priority does not affect the order here.
        val info = CallbackInfo(id, friendlyName, priority, invokeOnSeeks, callback)
        val mutableCallbacks = callbacks.toMutableMap()
        val currentCallbacks = mutableCallbacks[tick] ?: listOf()
        val newCallbacks: MutableList<CallbackInfo> = currentCallbacks.toMutableList()
        newCallbacks.add(info)
        mutableCallbacks[tick] = newCallbacks
        callbacks = mutableCallbacks
    }

    /**
     * Returns whether any callback with this id existed. A tick left with no callbacks is dropped
     * from the map.
     */
    fun removeCallbacks(id: String): Boolean {
        val removed = callbacks.values.any { list -> list.any { it.id == id } }
        val newCallbacks: Map<Long, List<CallbackInfo>> =
            callbacks.mapNotNull { (key, values) ->
                val filtered = values.filterNot { it.id == id }
                if (filtered.isEmpty()) null else Pair(key, filtered)
            }.toMap()
        callbacks = newCallbacks
        return removed
    }

    /**
     * Reads a set-tempo meta message (data[1] is 0x51, data[2] is 3) into [microsecondsPerBeat].
     * Returns whether [b1] was such a message.
     */
    private fun readTempoMessage(b1: b): Boolean {
        if ((b1.n_3?.size ?: 0) != 6) return false
        if (b1.b() != 0xff) return false
        val data: ByteArray = b1.a() ?: return false
        if (data[1].toInt() and 0xff != 0x51) return false
        if (data[2].toInt() != 0x3) return false

        // The tempo is three big-endian bytes. For example, 07 A1 20 gives 0x07A120 = 500000
        // microseconds per beat.
        val new_micros = 0xff and data[5].toInt() or (0xff and data[4].toInt() shl 8) or (0xff and data[3].toInt() shl 16)
        microsecondsPerBeat = new_micros.toFloat()
        return true
    }

    /**
     * With no sequence set, the player counts as finished.
     */
    val isFinished: Boolean
        get() = endTick == null || position >= endTick!!

    fun setSequence(sequence: m.a.a.a.a.f_2?) {
        if (sequence != null) {

        // When `a` is zero, the tempo function divides its argument by `b`. Otherwise it ignores
        // the argument and returns 1000000 / a, so a = 25 gives 40000.
        if (sequence.a == 0f) {
            val resolution = sequence.b
            tempoFunction = { tpf -> (tpf.toFloat()) / resolution }
        } else {
            val divisionType = sequence.a
            tempoFunction = { _ -> 1000000 / divisionType }
        }

            var endTick = 0L
            for (i in 0 until sequence.c.size) {
                val track = sequence.c[i]
                // The lock is held while the list is rewritten, so code synchronizing on the same
                // list never sees it cleared or half rebuilt.
                synchronized(track.c) {
                    // Drop existing end-of-track events, then append one after the last event
                    val newEvents = mutableListOf<m.a.a.a.a.c>()
                    track.c.forEach {
                        if (!it.a.a().contentEquals(h_2.a)) {
                            newEvents += it
                        }
                    }
                    track.c.clear()
                    track.c.addAll(newEvents)
                    Collections.sort(track.c, h_2.b)
                    if (track.c.isEmpty()) {
                        track.c.add(m.a.a.a.a.c(b(h_2.a), 0L))
                    } else {
                        // The end marker goes one tick after the last sorted event. A last event
                        // at 960 puts the marker at 961, and an empty track puts it at 0.
                        track.c.add(m.a.a.a.a.c(b(h_2.a),
                                        track.c[track.c.size - 1].b + 1L))
                    }
                }
                // The list always holds at least the marker just added, so this is that marker's
                // tick.
                val trackEnd = synchronized(track.c) {
                    if (track.c.isEmpty()) {
                        0L
                    } else {
                        track.c[track.c.size - 1].b
                    }
                }
                endTick = Math.max(endTick, trackEnd)
            }
            this.endTick = endTick
        } else {
            endTick = null
        }
        this.sequence = sequence
    }

    /**
     * Any change of position calls onFinished. Moving backwards also clears pendingNotes.
     */
    fun seek(tick: Long) {
        if (tick != this.position) {
            onFinished?.invoke()
        }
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
            // cancel(true) interrupts the task if it is running.
            scheduledTask!!.cancel(true)
        }
        scheduledTask = null
    }
}
