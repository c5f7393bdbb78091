/*
 * Plays a loaded MIDI sequence through an optional native synthesizer and rewrites the event
 * stream on the way. The sequencer's transmitter feeds EventProcessor's receiver. The processor
 * transposes notes, swaps the metronome key, scales velocities, mutes melodic notes during a
 * count-in and replaces program changes, then forwards to the receiver its transmitter holds,
 * which attachSynthesizer sets to the synthesizer. Skips, repeats and count-ins are sequencer
 * callbacks at given ticks that return a tick to jump to, or null to carry on, and their ids are
 * kept in sets so they can be removed later. Override maps are read live on each message, and
 * reset() restores every setting that isReset checks.
 */
package com.renvodor.midiplayer

import android.content.Context
import android.util.Log
import java.io.InputStream
import java.util.UUID
import jp.kshoji.javax.sound.midi.InvalidMidiDataException
import jp.kshoji.javax.sound.midi.MidiDevice
import jp.kshoji.javax.sound.midi.MidiMessage
import jp.kshoji.javax.sound.midi.Receiver
import jp.kshoji.javax.sound.midi.ShortMessage
import jp.kshoji.javax.sound.midi.Transmitter
import shadowed.com.leff.midi.MidiFile

/**
 * The sequencer is built, wired and opened during construction, so loadMidi and the transport
 * calls work whether or not a synthesizer is attached; every synthesizer use goes through a
 * null-safe call.
 */
class MidiPlayerImpl(
    private val context: Context,
) : MidiPlayer {
    /**
     * Null while detached; set only by attachSynthesizer and cleared only by detachSynthesizer.
     */
    private var synthesizer: SuperCoolSynthesizer? = null

    // Playback data
    private val sequencer =
        SuperCoolSequencer().apply {
            // After any seek, notes may be left sounding whose note-offs will no longer be
            // reached, so they are silenced here.
            setSeekCallback {
                synthesizer?.killAllHangingNotes()
            }

            // Registered at timestamp -1 under an id naming a stop; it silences held notes and
            // returns null, like the other non-jumping callbacks here.
            addCallback(-1, "kill_hanging_notes", "OnStopKillHangingNotes") {
                synthesizer?.killAllHangingNotes()
                null
            }
        }

    // Event processor
    private val eventProcessor: EventProcessor = EventProcessor()

    // Settings
    override var dynamicsCompression = 0.0f // Range [0.0, 1.0], default 0.0

    /**
     * Channel to 0-based program number, filled by setInstrumentsForChannels; EventProcessor
     * replaces each matching PROGRAM_CHANGE from the file with this value.
     */
    internal val instrumentsOverride = mutableMapOf<Int, Int>()
    /**
     * When non-null, this note number replaces the note number of every NOTE_ON and NOTE_OFF on
     * channel 9.
     */
    internal var metronomeInstrumentOverride: Int? = null
    /**
     * True from playFromPositionWithCountIn until its count-in callback fires; while true, NOTE_ON
     * messages on channels other than 9 are dropped.
     */
    internal var inCountInBar = false
    /**
     * Only non-default entries are stored: volume 1.0 and transpose 0 remove the key, so empty
     * maps mean defaults, which isReset relies on.
     */
    internal val channelVolumeOverride = mutableMapOf<Int, Float>()
    internal val channelTransposeOverride = mutableMapOf<Int, Int>()
    /**
     * The program the file itself last set on each channel, recorded by overrideInstruments even
     * when it overrides it, so clearInstruments can send it back.
     */
    private val instrumentsBeforeOverride = mutableMapOf<Int, Int>()

    /**
     * These sets hold the sequencer callback ids, and the repeat counters, so
     * removeAllRepeatsAndSkips can take the callbacks off again.
     */
    private val skipCallbacks = mutableSetOf<SkipCallback>()
    private val simpleRepeatCallbacks = mutableSetOf<SimpleRepeatCallback>()
    private val firstTimeBarRepeatCallbacks = mutableSetOf<FirstTimeBarRepeatCallback>()
    /**
     * Id of the latest count-in callback, removed by reset() if it has not fired yet.
     */
    private var countInCallbackId: String? = null

    init {
        setupSequencer()
    }

    private fun setupSequencer() {
        // Routes sequencer output through EventProcessor before opening, so every played event
        // passes through the override pipeline.
        sequencer.transmitter.receiver = eventProcessor.receiver
        sequencer.open()
    }

    /**
     * The native engine is started with the sound font before the attached check, so a second call
     * still reaches NativeMidiSynth.start and then returns without building another synthesizer.
     */
    override fun attachSynthesizer(soundFont: ByteArray) {
        NativeMidiSynth.start(soundFont)

        if (synthesizer != null) {
            Log.i(TAG, "Synthesizer was already attached")
            return
        }

        val newSynth = SuperCoolSynthesizer()

        // Processor output is wired to the new synthesizer before the field is set, so code
        // reading synthesizer sees it only once it receives events.
        eventProcessor.transmitter.receiver = newSynth.receiver

        synthesizer = newSynth

        // Called after wiring, so whatever the sequencer replays up to the current tick reaches
        // the new synthesizer.
        sequencer.replaySeekingOnlyEventsToCurrentTick()
    }

    override fun detachSynthesizer() {
        if (synthesizer == null) {
            Log.i(TAG, "Synthesizer was already detached")
        } else {
            // Pauses before unwiring so no further events reach a synthesizer that is about to be
            // dropped, then silences what it left sounding.
            pause()

            eventProcessor.transmitter.receiver = null

            synthesizer?.killAllHangingNotes()

            synthesizer = null
        }

        // Runs in both branches, so the native engine is stopped even when no synthesizer was
        // attached.
        NativeMidiSynth.stop()
    }

    /**
     * True only when every setting equals what reset() leaves: no sequence, stopped, rate 1, tick
     * 0, no compression, empty overrides, loop values 0, -1 and 0, no skip or repeat ids, and no
     * count-in; the attached synthesizer is not considered.
     */
    override val isReset: Boolean
        get() =
            !readyToPlay &&
                !isPlaying &&
                rate == 1f &&
                beat == 0L &&
                dynamicsCompression == 0.0f &&
                instrumentsOverride.isEmpty() &&
                metronomeInstrumentOverride == null &&
                instrumentsBeforeOverride.isEmpty() &&
                sequencer.loopStartPoint == 0L &&
                sequencer.loopEndPoint == -1L &&
                sequencer.loopCount == 0 &&
                channelVolumeOverride.isEmpty() &&
                channelTransposeOverride.isEmpty() &&
                skipCallbacks.isEmpty() &&
                simpleRepeatCallbacks.isEmpty() &&
                firstTimeBarRepeatCallbacks.isEmpty() &&
                !inCountInBar

    // Basic playback control

    override fun reset() {
        // TODO: kill synth here?
        pause()
        clearLoop()
        beat = 0L
        sequencer.sequence = null
        rate = 1.0f
        dynamicsCompression = 0.0f

        removeAllRepeatsAndSkips()
        // clearInstruments reads instrumentsBeforeOverride to send the file's programs back, so
        // that map may only be cleared after it.
        clearInstruments()
        instrumentsBeforeOverride.clear()

        channelVolumeOverride.clear()

        channelTransposeOverride.clear()

        // A count-in that has not fired still has its callback; removing it and clearing the flag
        // stops it from later jumping back or muting melodic notes.
        countInCallbackId?.let { sequencer.removeCallback(it) }
        countInCallbackId = null
        inCountInBar = false
    }

    override fun loadMidi(midi: InputStream): Boolean {
        // Parsed by MidiFile and converted by MidiLibrariesBridge; any earlier sequence is
        // replaced, and true is returned whenever nothing throws.
        val midiJ = MidiLibrariesBridge.toJavaxSequence(MidiFile(midi))
        sequencer.sequence = midiJ
        return true
    }

    override val readyToPlay get() = sequencer.sequence != null

    override val isPlaying get() = sequencer.isRunning
    override val isAtStart get() = sequencer.isAtStart
    override val isAtEnd get() = sequencer.isAtEnd

    override fun play(): Boolean {
        val ready = readyToPlay
        // start is called even when already playing, so the result only tells whether this call
        // started playback: a second play() returns false.
        val wasntPlaying = !isPlaying

        if (ready) {
            // At the end there is nothing left to play, so it rewinds to the start first.
            if (sequencer.isAtEnd) {
                sequencer.rewind()
            }
            sequencer.start()
        }
        return ready && wasntPlaying
    }

    /**
     * Seeks to startPoint and starts. With a countIn, a one-shot callback at startPoint + countIn
     * removes itself, ends the count-in and returns startPoint, so that span is first heard with
     * only channel 9 notes and then played again in full. With startPoint 1000 and countIn 500,
     * ticks 1000 to 1500 sound only channel 9, then playback jumps back to 1000. It returns true
     * only if a sequence is loaded and playback was stopped.
     */
    override fun playFromPositionWithCountIn(
        startPoint: Long,
        countIn: Long?,
    ): Boolean {
        val result =
            if (readyToPlay) {
                val wasntPlaying = !isPlaying

                beat = startPoint

                if (countIn != null) {
                    val id = UUID.randomUUID().toString()
                    countInCallbackId = id
                    sequencer.addCallback(
                        timestamp = startPoint + countIn,
                        id = id,
                        "CountIn($startPoint, ${startPoint + countIn})",
                    ) {
                        Log.d(TAG, "Count-in bar finished")
                        sequencer.removeCallback(id)
                        inCountInBar = false
                        startPoint
                    }
                    // Set before start(), so the first notes of the count-in are already filtered.
                    inCountInBar = true
                }

                // Start playback
                sequencer.start()

                wasntPlaying
            } else {
                false
            }

        return result
    }

    override fun pause() {
        sequencer.pause()
        // Pausing leaves sounding notes without their note-offs, so they are silenced here.
        synthesizer?.killAllHangingNotes()
    }

    override fun rewind() {
        // To ensure all note off actually processed
        val wasRunning = sequencer.isRunning
        sequencer.pause()
        sequencer.rewind()
        synthesizer?.killAllHangingNotes()
        // Restarts only if it was running, so rewinding a paused player leaves it paused at the
        // start.
        if (wasRunning) {
            sequencer.start()
        }
    }

    // Playback speed

    override var rate
        get() = sequencer.tempoFactor
        set(value) { sequencer.tempoFactor = value }

    /**
     * Read straight from the sequencer; rate changes playback speed through tempoFactor without
     * altering these.
     */
    override val tempoInMpq get() = sequencer.tempoInMPQ
    override val tempoInBpm get() = sequencer.tempoInBPM
    override val ppq get() = sequencer.ppq

    override var beat
        get() = sequencer.tickPosition
        set(beat) { sequencer.tickPosition = beat }
    /**
     * In ticks, the same unit as beat, the loop points and every callback timestamp.
     */
    override val duration: Long get() = sequencer.tickLength

    // Looping & Skipping & Repeating

    override fun setupLoop(
        loopStartPoint: Long,
        loopEndPoint: Long,
        loopCount: Int,
    ) {
        // Loop points are ticks; clearLoop's values 0, -1 and 0 are the ones isReset expects.
        sequencer.loopStartPoint = loopStartPoint
        sequencer.loopEndPoint = loopEndPoint
        sequencer.loopCount = loopCount
    }

    override fun clearLoop() {
        sequencer.loopStartPoint = 0
        sequencer.loopEndPoint = -1 // -1 means no explicit loop end
        sequencer.loopCount = 0
    }

    /**
     * A single callback at from returns to, so every time playback reaches from it jumps to to,
     * until removed; for example, a skip from 480 to 960 never plays ticks 480 to 959.
     */
    override fun addSkip(
        from: Long,
        to: Long,
    ) {
        val uuid = UUID.randomUUID().toString()

        val cb =
            SkipCallback(
                id = uuid,
            )

        sequencer.addCallback(
            timestamp = from,
            id = uuid,
            "Skip($from, $to)",
        ) {
            Log.d(TAG, "Skipping from $from to $to")
            to // Skip to new position
        }

        // Only the id is kept; removeAllRepeatsAndSkips uses it to remove the callback.
        skipCallbacks.add(cb)
    }

    /**
     * Plays from..to twice. The callback at to jumps back to from once and counts it, and a second
     * arrival returns null. Callbacks at from - 1 and to + 1 zero the counter when playback comes
     * from before the section or leaves past its end. The jump lands on from without crossing from
     * - 1, so the count survives it. With from 100 and to 200: play to 200, jump to 100, count 1,
     * play to 200 again, continue, and at 201 the count resets, so a later pass repeats again.
     */
    override fun addRepeat(
        from: Long,
        to: Long,
    ) {
        val callbackId = UUID.randomUUID().toString()
        val repeatSectionId = UUID.randomUUID().toString()

        val cb =
            SimpleRepeatCallback(
                repeatId = callbackId,
                resetId = repeatSectionId,
            )
        // NOTE: This could potentially trigger more than one repeat if start/end are in the same position
        sequencer.addCallback(
            timestamp = to,
            id = callbackId,
            "SimpleRepeat($repeatSectionId, $from, $to)",
            triggerOnSeek = false,
        ) {
            if (cb.timesRepeated == 0) {
                Log.d(TAG, "Reached end of repeat section $to, rewind to $from")
                cb.timesRepeated += 1
                from
            } else {
                Log.d(TAG, "Ignoring repeat section as we've already repeated")
                null
            }
        }

        // Need to reset the counter maybe if this overlaps with another section?
        sequencer.addCallback(
            timestamp = from - 1,
            id = repeatSectionId,
            "SimpleRepeatResetStart($repeatSectionId)",
        ) {
            Log.d(TAG, "Resetting repeat section $repeatSectionId for $from")
            cb.timesRepeated = 0
            null
        }

        sequencer.addCallback(
            timestamp = to + 1,
            id = repeatSectionId,
            "SimpleRepeatResetEnd($repeatSectionId)",
        ) {
            Log.d(TAG, "Resetting repeat section $repeatSectionId for $to")
            cb.timesRepeated = 0
            null
        }

        simpleRepeatCallbacks.add(cb)
    }

    /**
     * Like the simple repeat, plus a callback at first that jumps to to on the second pass only,
     * skipping the first-time ending. With from 100, first 300 and to 400: play 100 to 400, jump
     * back to 100, play 100 to 300, then jump to 400. There the repeat callback returns null
     * because the count is 1, and at 401 the count resets to 0.
     */
    override fun addRepeat(
        from: Long,
        to: Long,
        first: Long,
    ) {
        val callbackId = UUID.randomUUID().toString()
        val firstTimeBarRepeatCallbackId = UUID.randomUUID().toString()
        val repeatSectionId = UUID.randomUUID().toString()

        val cb =
            FirstTimeBarRepeatCallback(
                repeatId = callbackId,
                skipId = firstTimeBarRepeatCallbackId,
                resetId = repeatSectionId,
            )

        // NOTE: This could potentially trigger more than one repeat if start/end are in the same position
        sequencer.addCallback(
            timestamp = to,
            id = callbackId,
            "FirstTimeBarRepeat($from, $to)",
            triggerOnSeek = false,
        ) {
            if (cb.timesRepeated == 0) {
                Log.d(TAG, "Reached end of repeat section $to, rewind to $from")
                cb.timesRepeated += 1
                from
            } else {
                Log.d(TAG, "Ignoring repeat section as we've already repeated")
                null
            }
        }

        // Logic: on repeat, even though resetting and rewinding, *will* hit firstTimeBarRepeat trigger, but will be ignored. If we haven't
        // repeated yet, we'll be triggering firstTimeBarRepeat trigger at the point we're about to reach end of section to jump to
        // first
        sequencer.addCallback(
            timestamp = first,
            id = firstTimeBarRepeatCallbackId,
            "FirstTimeBarSkip($first, $to)",
        ) {
            if (cb.timesRepeated > 0) {
                Log.d(TAG, "2nd repeat, skip first time bar $first to $to")
                to
            } else {
                Log.d(TAG, "Ignoring first time bar skip as we've not repeated yet")
                null
            }
        }

        // Need to reset the counter maybe if this overlaps with another section?
        sequencer.addCallback(
            timestamp = from - 1,
            id = repeatSectionId,
            "FirstTimeBarResetStart($repeatSectionId)",
        ) {
            Log.d(TAG, "Resetting repeat section $repeatSectionId for $from")
            cb.timesRepeated = 0
            null
        }

        sequencer.addCallback(
            timestamp = to + 1,
            id = repeatSectionId,
            "FirstTimeBarResetEnd($repeatSectionId)",
        ) {
            Log.d(TAG, "Resetting repeat section $repeatSectionId for $to")
            cb.timesRepeated = 0
            null
        }

        firstTimeBarRepeatCallbacks.add(cb)
    }

    /**
     * Each removal is by id; the two reset callbacks of a repeat share one resetId.
     */
    override fun removeAllRepeatsAndSkips() {
        // Remove and clear skips
        skipCallbacks.forEach { sequencer.removeCallback(it.id) }
        skipCallbacks.clear()

        // Remove and clear simple repeats
        simpleRepeatCallbacks.forEach {
            sequencer.removeCallback(it.repeatId)
            sequencer.removeCallback(it.resetId)
        }
        simpleRepeatCallbacks.clear()

        // Remove and clear first-time-bar type repeats
        firstTimeBarRepeatCallbacks.forEach {
            sequencer.removeCallback(it.repeatId)
            sequencer.removeCallback(it.skipId)
            sequencer.removeCallback(it.resetId)
        }
        firstTimeBarRepeatCallbacks.clear()
    }

    /**
     * Presets use 1-based program numbers and are stored 0-based, so preset 1 becomes program 0.
     * Earlier overrides are reverted first. Each PROGRAM_CHANGE goes straight to the synthesizer
     * with timestamp 0, bypassing EventProcessor, so it applies at once. Later program changes
     * from the file are swapped by overrideInstruments. Without a synthesizer the map is only
     * stored.
     */
    @Throws(InvalidMidiDataException::class)
    override fun setInstrumentsForChannels(presets: Map<Int, Int>) {
        clearInstruments() // first clear any existing
        instrumentsOverride.putAll(presets.mapValues { it.value - 1 }) // convert to 0-based instead of 1-based
        // Do we want to clear instruments on stop? Otherwise it wouldn't be reset when seeking forward, editing,
        // etc. But would be more consistent...
        for ((ch, p) in instrumentsOverride) {
            val instBefore = instrumentsBeforeOverride[ch]
            Log.d(TAG, "Setting patch for channel $ch from $instBefore to $p")
            synthesizer?.receiver?.send(ShortMessage(ShortMessage.PROGRAM_CHANGE, ch, p, 0), 0)
        }
        // TODO: Do we need to kill voices? Might be better if the codepath for instrument selection when
        //  setinstruments when playing a song was the same as when you pick instruments on the map (probably have to
        //  stop playback on stop too)
        synthesizer?.killAllHangingNotes()
    }

    /**
     * Applies from the next channel 9 note; silencing held notes keeps a NOTE_OFF with the new key
     * from missing a NOTE_ON sent with the old one.
     */
    override fun setMetronomeInstrument(key: Int) {
        metronomeInstrumentOverride = key
        synthesizer?.killAllHangingNotes()
    }

    /**
     * Reverts only channels whose original program has already passed through overrideInstruments;
     * other channels keep the override program until the file sends its own program change.
     */
    override fun clearInstruments() {
        for ((ch, p) in instrumentsOverride) {
            val instBefore = instrumentsBeforeOverride[ch]
            instBefore?.let {
                Log.d(TAG, "Reverting patch for channel $ch from $p to $instBefore")
                synthesizer?.receiver?.send(ShortMessage(ShortMessage.PROGRAM_CHANGE, ch, it, 0), 0)
            }
        }
        instrumentsOverride.clear()
        metronomeInstrumentOverride = null
        synthesizer?.killAllHangingNotes()
    }

    /**
     * Volume is not sent as a controller message; it scales each later NOTE_ON velocity through
     * logConvert, and 1.0 removes the entry.
     */
    override fun setChannelVolume(
        channelIndex: Int,
        volume: Float,
    ) {
        if (volume == 1.0f) {
            channelVolumeOverride.remove(channelIndex)
        } else {
            channelVolumeOverride[channelIndex] = volume
        }
    }

    /**
     * Channels without an entry report full volume, 1.0.
     */
    override fun getChannelVolume(channelIndex: Int) = channelVolumeOverride[channelIndex] ?: 1.0f

    // The metronome plays on channel 9
    override fun setMetronomeVolume(volume: Float) = setChannelVolume(9, volume)

    /**
     * Transposition is applied as each NOTE_ON and NOTE_OFF passes, so a held note would get its
     * note-off at a different key; silencing held notes avoids stuck notes.
     */
    override fun setChannelTranspose(
        channelIndex: Int,
        semitones: Int,
    ) {
        if (semitones == 0) {
            channelTransposeOverride.remove(channelIndex)
        } else {
            channelTransposeOverride[channelIndex] = semitones
        }
        synthesizer?.killAllHangingNotes()
    }

    override fun getChannelTranspose(channelIndex: Int) = channelTransposeOverride[channelIndex] ?: 0

    companion object {
        /**
         * Shapes the logConvert curve; the two constants below depend on it.
         */
        private const val logMultiplier = 0.5
        internal val TAG = MidiPlayerImpl::class.simpleName

        /**
         * With logMultiplier 0.5, the exp is about 0.6065 and the denominator ln(1.6065) + 0.5 is
         * about 0.974, so logConvert(0) = (-0.5 + 0.5) / 0.974 = 0 and logConvert(1) = 0.974 /
         * 0.974 = 1.
         */
        private val logConvertConstantExp = Math.exp(-logMultiplier)
        private val logConvertConstantDenom = Math.log(1 + logConvertConstantExp) + logMultiplier
    }

    /**
     * A MidiDevice between the sequencer and the synthesizer; as an inner class it reads the
     * player's override fields live on every message, and only its receiver and transmitter are
     * used here.
     */
    inner class EventProcessor : MidiDevice {
        override fun getDeviceInfo() = MidiDevice.Info("test", "renvodor", "software middleware", "1.0")

        override fun open() {}

        override fun close() {}

        override fun isOpen() = true

        /**
         * Reports the sequencer's position, since this device has no clock of its own.
         */
        override fun getMicrosecondPosition() = sequencer.microsecondPosition

        override fun getMaxReceivers() = 1

        override fun getMaxTransmitters() = 0 // TODO: get proper value here somehow, and change getTransmitters below

        private val recv =
            object : Receiver {
                override fun send(
                    midiMessage: MidiMessage,
                    timeStamp: Long,
                ) {
                    // Only ShortMessageWithTrackInfo is rewritten; any other message is forwarded
                    // unchanged.
                    val newMesg = if (midiMessage is SuperCoolSequencer.ShortMessageWithTrackInfo) {
                        when (midiMessage.command) {
                            ShortMessage.PROGRAM_CHANGE -> {
                                overrideInstruments(midiMessage, instrumentsOverride)
                            }
                            // The chain stops at the first null, so a note transposed out of
                            // range, a note whose velocity truncates to 0, or a melodic note
                            // during a count-in is dropped.
                            ShortMessage.NOTE_ON -> {
                                // Assume metronome on (channel 10). Would weird if not on 10
                                transpose(midiMessage, channelTransposeOverride)
                                    ?.let { overrideMetronomeKey(it, metronomeInstrumentOverride) }
                                    ?.let { adjustVelocity(it, channelVolumeOverride, dynamicsCompression) }
                                    ?.let { handleCountInBar(it, inCountInBar) }
                            }
                            // NOTE_OFF gets the same transpose and key swap as NOTE_ON so it
                            // releases the same key; the velocity and count-in filters are
                            // skipped, so note-offs still pass.
                            ShortMessage.NOTE_OFF -> {
                                // Assume metronome on (channel 10). Would weird if not on 10
                                transpose(midiMessage, channelTransposeOverride)
                                    ?.let { overrideMetronomeKey(it, metronomeInstrumentOverride) }
                            }
                            else -> midiMessage as ShortMessage
                        }
                    } else {
                        midiMessage
                    }

                    if (midiMessage is ShortMessage) {
                        Log.v(TAG, "handled on channel ${midiMessage.channel} $midiMessage, produced $newMesg")
                    } else {
                        Log.v(TAG, "handled $midiMessage, produced $newMesg")
                    }

                    // Dropped messages are never forwarded, and with no receiver on trans nothing
                    // is sent.
                    if (newMesg != null) {
                        trans.receiver?.send(newMesg, timeStamp)
                    }
                }

                override fun close() {}
            }

        override fun getReceiver() = recv

        private val trans = WeakTransmitter()

        override fun getTransmitters() = listOf<Transmitter>()

        override fun getTransmitter() = trans

        /**
         * A list of maxReceivers entries, all the same recv.
         */
        override fun getReceivers() = (0 until maxReceivers).map { recv }

        /**
         * Records the file's program for the channel every time, then returns a copy with the
         * mapped program if the channel has an override, or else the message itself.
         */
        internal fun overrideInstruments(
            midiMessage: SuperCoolSequencer.ShortMessageWithTrackInfo,
            instrumentMap: Map<Int, Int>,
        ): SuperCoolSequencer.ShortMessageWithTrackInfo {
            check(midiMessage.command == ShortMessage.PROGRAM_CHANGE) { "Not a PROGRAM_CHANGE" }
            instrumentsBeforeOverride[midiMessage.channel] = midiMessage.data1

            // Override instruments if needed
            return instrumentMap[midiMessage.channel]?.let { newData1 ->
                Log.v(TAG, "instrumentOverride: ${midiMessage.data1} -> $newData1")
                midiMessage.copy(data1 = newData1)
            } ?: midiMessage
        }

        /**
         * A linear blend toward 127: compression 0 keeps the velocity and 1 makes every note 127;
         * for example, 64 at 0.5 gives 32 + 63.5 = 95.5.
         */
        private fun velocityWithDynamicsCompression(
            velocity: Int,
            dynamicsCompression: Float,
        ): Float {
            check(velocity in 0..127) { "velocity outside range 0-127, $velocity" }

            return velocity * (1 - dynamicsCompression) + 127 * dynamicsCompression
        }

        // Maps a channel volume in [0,1] onto a logarithmic scale in [0,1]
        private fun logConvert(channelVelocity: Float): Float {
            // For example, 0.5 gives (ln(1.1065) + 0.5) / 0.974, about 0.617, so half volume keeps
            // about 62% of the velocity; check throws IllegalStateException outside [0,1].
            check(channelVelocity in 0f..1f) { "channelVelocity outside of range [0,1]: $channelVelocity" }

            return ((Math.log(channelVelocity + logConvertConstantExp) + logMultiplier) / logConvertConstantDenom).toFloat()
        }

        /**
         * Multiplies the log-scaled volume by the compressed velocity, and toInt truncates:
         * velocity 64, compression 0.5 and volume 0.5 give 0.617 × 95.5, about 58.9, so 58.
         */
        private fun adjustedVelocity(
            velocity: Int,
            dynamicsCompression: Float,
            channelVolume: Float,
        ) = run {
            check(velocity > 0) { "Shouldn't attempt to adjust velocity on silent note: $velocity" }

            logConvert(channelVolume) * velocityWithDynamicsCompression(
                velocity,
                dynamicsCompression,
            )
        }.toInt()

        /**
         * A NOTE_ON with velocity 0, which MIDI treats as a note-off, passes unchanged. A note
         * whose adjusted velocity truncates to 0 is dropped instead of being sent as a note-off,
         * so channel volume 0 drops every note on that channel.
         */
        internal fun adjustVelocity(
            midiMessage: SuperCoolSequencer.ShortMessageWithTrackInfo,
            volumeMap: Map<Int, Float>,
            dynamicsCompression: Float,
        ): SuperCoolSequencer.ShortMessageWithTrackInfo? {
            check(midiMessage.command == ShortMessage.NOTE_ON) { "Not a NOTE_ON" }
            val channelVolume = volumeMap[midiMessage.channel] ?: 1.0f
            // Only adjust volume if we have some volume to work with (i.e. not volume 0)
            return if (midiMessage.data2 > 0) {
                val newData2 = adjustedVelocity(midiMessage.data2, dynamicsCompression, channelVolume)
                Log.v(TAG, "adjustVelocity: ${midiMessage.data2} -> $newData2")
                if (newData2 == 0) {
                    Log.v(TAG, "adjustVolume: note dropped because 0 velocity")
                    null
                } else {
                    midiMessage.copy(data2 = newData2)
                }
            } else {
                midiMessage
            }
        }

        /**
         * Masks the note to 7 bits and adds the channel's semitones: 60 with +5 gives 65, but 60
         * with +70 gives 130 and returns null. Channels without an entry pass unchanged.
         */
        internal fun transpose(
            midiMessage: SuperCoolSequencer.ShortMessageWithTrackInfo,
            transposeMap: Map<Int, Int>,
        ): SuperCoolSequencer.ShortMessageWithTrackInfo? {
            check(midiMessage.command in listOf(ShortMessage.NOTE_ON, ShortMessage.NOTE_OFF)) { "Not a NOTE_ON/OFF" }
            // Transpose if needed
            return transposeMap[midiMessage.channel]?.let { transposition ->
                val newData1 = transposition + (midiMessage.data1 and 0x7f) // keep only the 7-bit note number
                Log.v(TAG, "transpose: ${midiMessage.data1} -> $newData1")

                // Check that we haven't now transposed beyond 0-127. If we have just kill it, it's
                // the best we can do.
                if (newData1 in 0..127) {
                    midiMessage.copy(data1 = newData1)
                } else {
                    Log.v(TAG, "note dropped because outside of legal range")
                    null
                }
            }
                ?: midiMessage
        }

        /**
         * Swaps the note number only on channel 9 and only when a key is set, for both NOTE_ON and
         * NOTE_OFF, so each pair keeps matching.
         */
        internal fun overrideMetronomeKey(
            midiMessage: SuperCoolSequencer.ShortMessageWithTrackInfo,
            metronomeKey: Int?,
        ): SuperCoolSequencer.ShortMessageWithTrackInfo {
            check(midiMessage.command in listOf(ShortMessage.NOTE_ON, ShortMessage.NOTE_OFF)) { "Not a NOTE_ON/OFF" }
            val channelIndex = midiMessage.channel

            return if (metronomeKey != null && channelIndex == 9) {
                val newData1 = metronomeKey
                Log.v(TAG, "overrideMetronomeKey: ${midiMessage.data1} -> $newData1")
                midiMessage.copy(data1 = newData1)
            } else {
                midiMessage
            }
        }

        /**
         * Takes a plain ShortMessage; during a count-in it keeps channel 9 notes and drops all
         * others.
         */
        internal fun handleCountInBar(
            midiMessage: ShortMessage,
            countIn: Boolean,
        ): ShortMessage? {
            check(midiMessage.command == ShortMessage.NOTE_ON) { "Not a NOTE_ON" }
            val channelIndex = midiMessage.channel

            return if (countIn && channelIndex != 9) {
                Log.v(TAG, "Count in bar, dropping melodic message $midiMessage")
                null
            } else {
                midiMessage
            }
        }
    }

    /**
     * Holds the id of one skip callback so it can be removed.
     */
    data class SkipCallback(
        val id: String,
    )

    /**
     * The callback closures capture this instance and change timesRepeated; resetId names both
     * reset callbacks.
     */
    data class SimpleRepeatCallback(
        val repeatId: String,
        val resetId: String,
        var timesRepeated: Int = 0,
    )

    /**
     * skipId names the callback at the first-time bar; timesRepeated decides whether that callback
     * jumps.
     */
    data class FirstTimeBarRepeatCallback(
        val repeatId: String,
        val skipId: String,
        val resetId: String,
        var timesRepeated: Int = 0,
    )
}
