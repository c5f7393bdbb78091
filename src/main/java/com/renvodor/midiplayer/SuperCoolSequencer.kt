/*
 * Plays a MIDI Sequence in real time by implementing the kshoji Sequencer interface on a
 * single-thread scheduled executor. Every 10 ms the scheduled task turns elapsed time into a whole
 * number of ticks, carrying the fraction forward. processTicks then spends that budget by jumping
 * from one interesting tick to the next: loop boundaries, registered tick callbacks and track
 * events. Events at the current tick go out through the transmitter's receiver, and short messages
 * are tagged with their track index. A backward seek clears per-track progress, so earlier tempo,
 * program and sysex state is replayed without notes.
 */
package com.renvodor.midiplayer

import android.util.Log
import java.io.InputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import jp.kshoji.javax.sound.midi.ControllerEventListener
import jp.kshoji.javax.sound.midi.MetaEventListener
import jp.kshoji.javax.sound.midi.MetaMessage
import jp.kshoji.javax.sound.midi.MidiDevice
import jp.kshoji.javax.sound.midi.MidiEvent
import jp.kshoji.javax.sound.midi.Receiver
import jp.kshoji.javax.sound.midi.Sequence
import jp.kshoji.javax.sound.midi.Sequencer
import jp.kshoji.javax.sound.midi.ShortMessage
import jp.kshoji.javax.sound.midi.SysexMessage
import jp.kshoji.javax.sound.midi.Track
import jp.kshoji.javax.sound.midi.Transmitter
import jp.kshoji.javax.sound.midi.io.StandardMidiFileReader
import kotlin.math.min

class SuperCoolSequencer : Sequencer {
    private var theSequence: Sequence? = null
    private var theLoopCount = 0
    private var theLoopStartPoint = 0L // 0 always means sequence start
    private var theLoopEndPoint = -1L // -1 always means "one tick after the last tick in the file"
    private var theTempoFactor = 1f
    /**
     * 500000 microseconds per quarter note is 120 BPM (60,000,000 / 500000).
     */
    private var theTempoInMPQ = 500000f // 500000 has a name in Int form but Float soup makes that pointless
    /**
     * One thread runs every processTicks call, so playback steps never overlap each other; run()
     * replaces it after close() has shut it down.
     */
    private var executor = Executors.newSingleThreadScheduledExecutor()
    private var currentTick = 0L // 0 always means sequence start
    /**
     * Holds, per track, the index of the first event not yet handled. A missing entry means the
     * track starts again from event 0.
     */
    private val trackProgress = mutableMapOf<Int, Int>() // track # to event index for seeking-only processing
    /**
     * Never mutated in place: addCallback and removeCallback build a new map and swap it in. A
     * lookup already in progress keeps the snapshot it read.
     */
    private var callbacks = mapOf<Long, List<CallbackInfo>>() // key is tick
    private var seekCallback: (() -> Unit)? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    /**
     * Set by setSequence; until then it returns 0 for any tempo.
     */
    private var microsecondsPerTick: (Float) -> Float = { 0F }
    private var running = false
    /**
     * Set by every tick move, including loop and callback jumps made during playback, and cleared
     * after one processing step. While set, only callbacks with invokeOnSeeks run on the landed
     * tick.
     */
    private var justSeeked = false
    private var timesLooped = 0
    /**
     * Fraction of a tick left over from earlier periods, always in the range 0 to 1, so slow tick
     * rates still advance.
     */
    private var fractionalTickCarriedOver = 0f
    private var cachedTickLength: Long? = null // cached when the sequence is set

    /**
     * Every outgoing message is sent to this transmitter's receiver; when that receiver is null,
     * the message is dropped.
     */
    private val trans = WeakTransmitter()

    override fun isOpen() = true
    override fun getSlaveSyncMode() = Sequencer.SyncMode.NO_SYNC
    override fun addControllerEventListener(
            listener: ControllerEventListener,
            eventTypes: IntArray
    ): IntArray {
        TODO("Not yet implemented")
    }

    override fun removeControllerEventListener(
            listener: ControllerEventListener,
            eventTypes: IntArray
    ): IntArray {
        TODO("Not yet implemented")
    }

    override fun addMetaEventListener(listener: MetaEventListener): Boolean {
        TODO("Not yet implemented")
    }

    override fun removeMetaEventListener(listener: MetaEventListener) {
        TODO("Not yet implemented")
    }

    override fun recordDisable(track: Track?) {
        TODO("Not yet implemented")
    }

    override fun setSlaveSyncMode(syncMode: Sequencer.SyncMode) {}

    override fun recordEnable(track: Track, channel: Int) {
        TODO("Not yet implemented")
    }

    override fun getMasterSyncModes() = arrayOf(Sequencer.SyncMode.INTERNAL_CLOCK)
    override fun setMasterSyncMode(syncMode: Sequencer.SyncMode) {}
    override fun getMasterSyncMode() = Sequencer.SyncMode.INTERNAL_CLOCK
    override fun getSlaveSyncModes() = arrayOf(Sequencer.SyncMode.INTERNAL_CLOCK)
    override fun getLoopCount() = theLoopCount
    override fun setLoopCount(loopCount: Int) {
        theLoopCount = loopCount
    }

    override fun getLoopStartPoint() = theLoopStartPoint
    override fun setLoopStartPoint(loopStartPoint: Long) {
        theLoopStartPoint = loopStartPoint
    }

    override fun getLoopEndPoint() = theLoopEndPoint
    override fun setLoopEndPoint(loopEndPoint: Long) {
        theLoopEndPoint = loopEndPoint
    }

    override fun getTrackMute(track: Int) = false
    override fun isRecording() = false
    override fun getTempoFactor() = theTempoFactor
    override fun setTempoFactor(tempoFactor: Float) {
        theTempoFactor = tempoFactor
    }

    /**
     * 60,000,000 / x converts in both directions: 500000 MPQ gives 120 BPM, and 120 BPM gives back
     * 500000.
     */
    override fun getTempoInBPM(): Float = mpqToBpm(tempoInMPQ)
    override fun setTempoInBPM(bpm: Float) {
        tempoInMPQ = bpmToMpq(bpm)
    }

    override fun getTempoInMPQ() = theTempoInMPQ
    override fun setTempoInMPQ(mpq: Float) {
        theTempoInMPQ = mpq
    }

    /**
     * Reports 0 when no sequence is loaded.
     */
    override fun getTickLength() = cachedTickLength ?: 0
    /**
     * The per-tick duration is truncated to whole microseconds before multiplying; for example
     * 1041.67 becomes 1041.
     */
    override fun getMicrosecondLength(): Long =
            microsecondsPerTick(tempoInMPQ).toLong() * tickLength

    override fun setMicrosecondPosition(microsecondPosition: Long) {
        // Example at 480 PPQ and 500000 MPQ: one tick is about 1041.67 µs, so 1,000,000 µs maps to
        // tick 960.
        tickPosition = ((microsecondPosition) / microsecondsPerTick(tempoInMPQ)).toLong()
    }

    fun isAtStart() = tickPosition == 0L && !isRunning
    /**
     * Also true when no sequence is loaded, because the cached length is then null.
     */
    fun isAtEnd() = cachedTickLength == null || tickPosition >= cachedTickLength!!
    /**
     * Resolution in ticks per quarter note; null for SMPTE timing or when no sequence is loaded.
     */
    val ppq: Int?
        get() = theSequence?.takeIf { it.divisionType == 0f }?.resolution

    override fun getTickPosition(): Long {
        return currentTick
    }

    override fun setTickPosition(tickPosition: Long) {
        // The seek listener fires only for a real move, not when the position is set to the
        // current tick.
        if (tickPosition != currentTick) {
            seekCallback?.invoke()
        }
        // Moving back makes the next processTick replay each track from event 0, sending only
        // non-note state up to the new tick. A forward move needs no reset, because processTick
        // sends skipped events as seek-only events.
        if (tickPosition < currentTick) {
            replaySeekingOnlyEventsToCurrentTick()
        }
        justSeeked = true
        currentTick = tickPosition
    }

    override fun getMicrosecondPosition(): Long {
        return microsecondsPerTick(tempoInMPQ).toLong() * tickPosition
    }

    override fun setTrackMute(track: Int, mute: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getTrackSolo(track: Int) = false
    override fun setTrackSolo(track: Int, solo: Boolean) {
        TODO("Not yet implemented")
    }

    override fun startRecording() {
        TODO("Not yet implemented")
    }

    override fun stopRecording() {
        TODO("Not yet implemented")
    }

    override fun getSequence(): Sequence? {
        return theSequence
    }

    override fun setSequence(stream: InputStream) {
        // Parses a Standard MIDI File from the stream and goes through the Sequence overload
        // below.
        sequence = StandardMidiFileReader().getSequence(stream)

    }

    override fun setSequence(sequence: Sequence?) {
        if (sequence != null) {
            // Division type 0 is PPQ: the tick length depends on tempo. For example, 500000 / 480
            // gives about 1041.67 µs per tick.
            if (sequence.divisionType == 0f) {
                val ticksPerQuarterNote = sequence.resolution
                microsecondsPerTick = {
                    it / ticksPerQuarterNote
                }
            } else {
                // SMPTE timing ignores the tempo argument. For example, 25 frames times 40 ticks
                // is 1000 ticks per second, so each tick is 1000 µs.
                val ticksPerSecond = sequence.divisionType * sequence.resolution
                microsecondsPerTick = {
                    1000000 / ticksPerSecond
                }
            }
        }
        // A new sequence restarts the loop count. A null sequence keeps the previous timing
        // function.
        timesLooped = 0
        cachedTickLength = sequence?.tickLength
        theSequence = sequence
    }

    override fun isRunning() = running

    override fun start() {
        // The guard ensures that processTick's sequence!! and the timing function both have
        // values.
        if (sequence == null) {
            Log.w(TAG, "Not starting because no sequence is loaded")
            return
        }

        if (isRunning) {
            Log.i(TAG, "Not starting because already running")
            return
        }

        running = true
        Log.i(TAG, "Starting")
        // The returned future is kept so pause can cancel the periodic task.
        scheduledFuture = run()
    }

    fun rewind() {
        // Goes through setTickPosition, so the seek listener fires and track progress resets if
        // the position was past 0.
        tickPosition = 0L
        theLoopEndPoint = -1
        timesLooped = 0
    }

    private fun run(): ScheduledFuture<*> {
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadScheduledExecutor()
        }
        // Example at 1041.67 µs per tick and tempo factor 1: the first period yields 9.6 ticks, so
        // 9 are processed and 0.6 is carried. The next period yields 10.2, so 10 are processed and
        // 0.2 is carried.
        return executor.scheduleAtFixedRate({
            // microsecondsPerTick(theTempoInMPQ) is how many microseconds elapse in a tick
            // so (10000L * theTempoFactor / microsecondsPerTick(theTempoInMPQ)) is how many ticks elapse in 10ms (10000us)
            val preTicks: Float =
                (10000L * theTempoFactor / microsecondsPerTick(theTempoInMPQ)) +
                    fractionalTickCarriedOver
            val ticks = preTicks.toInt()
            fractionalTickCarriedOver = preTicks - ticks
            processTicks(ticks)
        }, 0, PERIOD, TimeUnit.MICROSECONDS)
    }

    /**
     * Keeps the position. Cancelling the future ends further periodic runs, including when pause
     * is called from inside processTicks on the executor thread.
     */
    fun pause() {
        Log.i(TAG, "Pausing")
        running = false
        Log.d(TAG, "Paused: cancelling scheduled future")
        scheduledFuture?.cancel(true)
        scheduledFuture = null
    }

    override fun stop() {
        Log.i(TAG, "Stopping")
        // Same as pause: the tick position and loop counter are left unchanged.
        pause()
    }

    fun addCallback(
        tick: Long,
        id: String,
        friendlyName: String,
        priority: Int = 0,
        invokeOnSeeks: Boolean = true,
        callback: () -> Long?
    ) {
        val info = CallbackInfo(id, friendlyName, priority, invokeOnSeeks, callback)

        // Copy-on-write: the map and the tick's list are copied, so readers never see a partly
        // built list. Several callbacks may share a tick or an id.
        val newMap = callbacks.toMutableMap()

        val effectiveList = newMap[tick] ?: listOf()
        val newList = effectiveList.toMutableList()
        newList.add(info)

        newMap[tick] = newList

        callbacks = newMap
    }

    fun removeCallback(id: String): Boolean {
        // Every entry with this id is removed, at any tick, and ticks left with no callbacks are
        // dropped from the map. The result reports whether anything matched.
        val callbackRemoved = callbacks.values.any { list -> list.any { it.id == id } }

        val kaput = callbacks.mapValues {
            it.value.filter { it.id != id }
        }.filterValues { it.isNotEmpty() }

        callbacks = kaput

        return callbackRemoved
    }

    fun setSeekCallback(callback: (() -> Unit)?) {
        seekCallback = callback
    }

    /**
     * Example: currentTick 100, budget 10, next event at 104. The candidate starts at 110 and is
     * cut to 104, t becomes 4, and the next pass starts from a candidate of 10 − 4 + 104 = 110.
     * Each candidate source only proposes ticks greater than the current one, so each step makes
     * progress.
     */
    private fun processTicks(ticksElapsed: Int) {
        var t = 0L

        while (t < ticksElapsed) {
            Log.v(TAG, "Processing tick $currentTick ($t of $ticksElapsed)")
            // The default target is the end of this period's budget; the loop, callback and event
            // checks can only lower it.
            var candidateNextTick = ticksElapsed.toLong() - t + currentTick

            val processLoopResults = processTickForLoops(currentTick)
            val resultNewTick = processLoopResults.first
            val ceaseAndDesist = processLoopResults.second
            val proposedNextTick = processLoopResults.third
            // Case 1: moving position due to a loop
            if (resultNewTick != null) {
                Log.d(TAG, "Moving to tick $resultNewTick from $currentTick due to the loop")
                // A loop jump does not spend budget (t is unchanged), and the new tick is examined
                // again in the same pass.
                tickPosition = resultNewTick
                timesLooped++
                continue
            }
            // Case 2: stopping due to reaching the last tick
            if (ceaseAndDesist) {
                Log.d(TAG, "Stopping due to reaching end of last loop")
                pause()
                break
            }
            // Case 3: set candidate to the loop's proposed (or null)
            candidateNextTick = if (proposedNextTick != null) {
                min(candidateNextTick, proposedNextTick)
            } else {
                candidateNextTick
            }

            // Case 4: moving position due to a callback, and
            // Case 5: doing a normal processing step
            val processCallbackResults = processTickForCallbacks(currentTick, justSeeked)
            val proposedTickCallback = processCallbackResults.first
            val sketchyProposedTickCallback = processCallbackResults.second
            if (proposedTickCallback != null) {
                Log.d(TAG, "Moving to tick $proposedTickCallback from $currentTick due to a callback")
                // The first callback asking for a jump wins. No events are sent on the tick it
                // leaves, and it consumes no budget.
                tickPosition = proposedTickCallback
                continue
            }
            candidateNextTick = if (sketchyProposedTickCallback != null) {
                min(candidateNextTick, sketchyProposedTickCallback)
            } else {
                candidateNextTick
            }
            // Events are sent only after loops and callbacks have had the chance to move the
            // position.
            val proposedNextTickProcessTick = processTick(currentTick)
            candidateNextTick = if (proposedNextTickProcessTick != null) {
                min(candidateNextTick, proposedNextTickProcessTick)
            } else {
                candidateNextTick
            }

            t += candidateNextTick - currentTick
            justSeeked = false
            currentTick = candidateNextTick
        }

        // Playback pauses at the end only if no loop restart is pending there. Otherwise the next
        // period performs the jump.
        if (isAtEnd() && (cachedTickLength == null || processTickForLoops(currentTick).first == null)) {
            pause()
        }
    }

    /**
     * Returns a triple: the tick to jump to, whether playback should stop, and the next loop
     * boundary after tick. The end point is inclusive, so the jump happens one tick after it.
     * Example: loopCount 2, end −1, length 1000. Tick 1000 jumps to the start twice, then the
     * third arrival stops playback.
     */
    fun processTickForLoops(tick: Long): Triple<Long?, Boolean, Long?> {
        // -1 as the loop end point means the very end, so it is handled separately

        if ((loopEndPoint >= 0 && tick > loopEndPoint) ||
                (loopEndPoint == -1L && tick > tickLength - 1)) {
            // a loop count of -1 loops continuously
            return if (timesLooped >= loopCount && loopCount != -1) {
                Triple(null, true, loopEndPoint)
            } else {
                Triple(loopStartPoint, false, loopEndPoint)
            }
        }

        // End point −1 never passes this filter, so only real boundaries become candidates.
        val candidateNextTick =
                listOf(loopStartPoint, loopEndPoint).filter { it > tick }.minOrNull()
        return Triple(null, false, candidateNextTick)
    }

    fun processTickForCallbacks(
        tick: Long,
        wasASeek: Boolean
    ): Pair<Long?, Long?> {
        // Callbacks run in ascending priority, with ties kept in insertion order. After a seek,
        // callbacks with invokeOnSeeks false are skipped on the landing tick.
        val callbacksForThisTick =
            (callbacks[tick] ?: listOf()).sortedBy { it.priority }.let { list ->
                if (wasASeek) {
                    list.filter { it.invokeOnSeeks }
                } else {
                    list
                }
            }
        callbacksForThisTick.forEach { info ->
            Log.d(TAG, "Applying callback: ${info.friendlyName} (${info.id})")
            val proposedTick = info.callback()
            if (proposedTick != null) {
                Log.d(TAG, "Callback requested to seek to tick $proposedTick")
                // Callbacks later in the order at this tick do not run once one has requested a
                // jump.
                return Pair(proposedTick, null)
            }
        }

        // The next tick that has callbacks, so processTicks stops there even if no event is due.
        val candidateNextTick = callbacks.keys.filter { it > tick }.minOrNull()

        return Pair(null, candidateNextTick)
    }

    fun processTick(
        tick: Long
    ): Long? {
        var nextTick: Long? = null
        // Each track resumes at its saved index. Events before tick are sent seek-only, events at
        // tick are sent fully, and the first later event sets the saved index and feeds the
        // returned minimum. A fully consumed track contributes nothing, and the result is null
        // when no track has a later event.
        sequence!!.tracks.forEachIndexed { channelNumber, channel: Track ->
            // TODO: check track solo/mute
            val size = channel.size()
            if ((trackProgress[channelNumber] ?: 0) <= size - 1) {
                for (i in (trackProgress[channelNumber] ?: 0) until size) {
                    val midiEvent = channel[i]
                    when {
                        midiEvent.tick == tick -> { // This channel wants to do something this tick, let's do that thing
                            processEvent(midiEvent, channelNumber)
                            trackProgress[channelNumber] = i + 1
                        }
                        midiEvent.tick < tick -> { // Events were missed, maybe seeking happened? catch up
                            processEventSeekingOnly(midiEvent, channelNumber)
                            trackProgress[channelNumber] = i + 1
                        }
                        midiEvent.tick > tick -> { // Not time for this event; this is where we don't want to bring the cursor past this point
                            trackProgress[channelNumber] = i
                            nextTick = if (nextTick != null) {
                                min(nextTick!!, midiEvent.tick)
                            } else {
                                midiEvent.tick
                            }
                            break
                        }
                    }
                }
            }
        }

        return nextTick
    }

    private fun processEventSeekingOnly(midiEvent: MidiEvent, channelNumber: Int) {
        // This sort of processing is needed to keep track of program commands, the tempo,
        // and sysex messages; note on/off events are skipped.
        val offHere = midiEvent.message
        when (offHere) {
            is MetaMessage -> {
                if (!processTempoChange(offHere)) {
                    trans.receiver?.send(offHere, 0)
                }
            }
            is SysexMessage -> {
                trans.receiver?.send(offHere, 0)
            }
            is ShortMessage -> {
                val command = offHere.command
                // 144 and 128 are the note-on and note-off commands. Every other short message,
                // such as program change or controller, is replayed so the receiver's state
                // matches the new position.
                if (command != 144 && command != 128) { // ignoring note on/note off
                    trans.receiver?.send(
                        // TODO: probably a copy doesn't need to be used here
                        ShortMessageWithTrackInfo(offHere, channelNumber),
                        0
                    )
                }
            }
        }
    }

    /**
     * Unlike the seek-only path, this sends every message. Tempo meta events are the exception:
     * they are applied here instead of being sent.
     */
    private fun processEvent(midiEvent: MidiEvent, channelNumber: Int) {
        val offHere = midiEvent.message
        when (offHere) {
            is MetaMessage -> {
                if (!processTempoChange(offHere)) {
                    trans.receiver?.send(offHere, 0)
                }
            }
            is ShortMessage -> {
                trans.receiver?.send(
                    // TODO: probably a copy doesn't need to be used here
                    ShortMessageWithTrackInfo(offHere, channelNumber),
                    0
                )
            }
            else -> {
                trans.receiver?.send(offHere, 0)
            }
        }
    }

    private fun processTempoChange(midiEvent: MetaMessage): Boolean {
        // A Set Tempo meta event is 6 bytes: FF, 51, 03, then a 3-byte big-endian tempo in
        // microseconds per quarter note. For example, 07 A1 20 is 500000.
        if (midiEvent.length == 6 && midiEvent.status == 0xFF) {
            midiEvent.message.let { data ->
                if (data != null && (data[1].toInt() and 0xFF) == 0x51 && data[2].toInt() == 3) {
                    val twentyFour = data[5].toInt() and 0xFF
                    val sixteen = (data[4].toInt() and 0xFF) shl 8 or twentyFour
                    tempoInMPQ =
                        (((data[3].toInt() and 0xFF) shl 16) or
                                sixteen).toFloat()
                    // Returning true keeps the caller from forwarding the tempo message to the
                    // receiver.
                    return true // still not sure if kshoji should handle this but it's easy enough to integrate here
                }
            }
        }
        return false
    }

    fun replaySeekingOnlyEventsToCurrentTick() {
        // The replay happens lazily: the next processTick starts from each track's first event.
        trackProgress.clear()
    }

    // Stops playback and releases the playback thread; a later start creates a new one.
    override fun close() {
        pause()
        executor.shutdown()
    }

    override fun getDeviceInfo() = MidiDevice.Info("sequencer", "ExampleVendor", "proprietary sequencer",
            "0.1")

    // TODO: unimplemented
    override fun open() {}
    /**
     * Input is not accepted: there are no receivers, and getReceiver always throws.
     */
    override fun getMaxReceivers() = 0
    override fun getReceiver(): Receiver {
        error("No receivers available")
    }

    override fun getReceivers(): List<Receiver> = emptyList()
    override fun getMaxTransmitters() = 1
    /**
     * The single transmitter is shared; each call returns the same instance.
     */
    override fun getTransmitter(): Transmitter = trans
    override fun getTransmitters(): List<Transmitter> = listOf(trans)

    // builds a new ShortMessage with the given fields replaced
    fun ShortMessage.copy(
        command: Int = this.command,
        channel: Int = this.channel,
        data1: Int = this.data1,
        data2: Int = this.data2
    ): ShortMessage = ShortMessage(command, channel, data1, data2)

    companion object {
        private const val PERIOD = 10_000L // 10ms
        private const val MICROSECONDS_PER_MINUTE = 60000000
        private fun bpmToMpq(x: Float) = MICROSECONDS_PER_MINUTE / x
        private fun mpqToBpm(x: Float) = MICROSECONDS_PER_MINUTE / x
        private val TAG = SuperCoolSequencer::class.simpleName
    }


/**
 * Carries the index of the source track along with the short message, so a receiver can tell
 * tracks apart even when they share a MIDI channel. The secondary constructor copies the command,
 * channel and both data bytes from an existing message.
 */
class ShortMessageWithTrackInfo(command: Int, channel: Int, data1: Int, data2: Int, val track: Int) : ShortMessage(command, channel, data1, data2) {
      // just creates a copy
      fun copy(command: Int = this.command, channel: Int = this.channel, data1: Int = this.data1, data2: Int = this.data2, track: Int = this.track): ShortMessageWithTrackInfo {
          return SuperCoolSequencer.ShortMessageWithTrackInfo(command, channel, data1, data2, track)
      }

      constructor(shortMessage: ShortMessage, track: Int) : this(shortMessage.command, shortMessage.channel, shortMessage.data1, shortMessage.data2, track)
    }

    /**
     * Describes one tick callback. Its function returns a tick to jump to, or null to let playback
     * continue; lower priority values run first.
     */
    data class CallbackInfo(
        val id: String,
        val friendlyName: String,
        val priority: Int,
        val invokeOnSeeks: Boolean,
        val callback: () -> Long?
    )
}
