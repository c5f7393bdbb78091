/*
 * Wraps a MidiPlayer2 sequencer and a native synthesizer behind PlaybackControl. loadMidi parses a
 * Standard MIDI File with the leff reader, converts its note, program, controller and tempo events
 * into a javax.sound.midi Sequence, and hands that sequence to the sequencer. While playing, the
 * sequencer sends each message to EventRouter's handler, which transposes notes, rescales
 * velocities and substitutes instruments from the shared channel maps. It then passes the result
 * to the synth bridge attached by sendSysex. Repeats and skips are tick callbacks on the
 * sequencer, and their ids are kept in three sets so that removeAllRepeatsAndSkips can drop them
 * together.
 */
package app.midi2;

import android.content.Context;
import android.util.Log;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.Controller;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.util.MidiUtil;
import com.renvodor.midiplayer.NativeMidiSynth;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Plays MIDI sequences through the native synthesizer, with repeats, skips and
 * per-channel patch, transposition and velocity overrides.
 */
public final class MidiPlayer implements PlaybackControl {
    /**
     * Kotlin simple class name, also used as the log tag by the action classes.
     */
    public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(MidiPlayer.class)).getSimpleName();
    // constants of the logarithmic velocity curve
    public static final double VELOCITY_CURVE_OFFSET = Math.exp(-0.5);
    /**
     * Makes the velocity curve (log(c + offset) + 0.5) / scale equal 0 at c = 0 and 1 at c = 1,
     * since log(offset) = -0.5. For example, c = 0.5 gives (log 1.1065 + 0.5) / 0.9741, about
     * 0.617.
     */
    public static final double VELOCITY_CURVE_SCALE = Math.log(1 + MidiPlayer.VELOCITY_CURVE_OFFSET) + 0.5;

    /**
     * Bridge to the native synth, set by sendSysex and cleared by release; it is null while
     * detached, and each use checks for that.
     */
    public MidiSynthBridge synth;
    /**
     * Velocity floor used by the router for NOTE_ON messages; it is set through
     * setDynamicsCompression and zeroed by reset.
     */
    public float volume;

    public final MidiPlayer2 sequencer;
    public final EventRouter router;

    // instrument overrides: channel -> patch number
    public final Map<Integer, Integer> presetPatches;
    // per-channel velocity adjustments
    public final Map<Integer, Float> channelVelocities;
    // transposition adjustments: channel -> semitones
    public final Map<Integer, Integer> transpositions;
    // patches requested by the sequence: channel -> patch number
    public final Map<Integer, Integer> currentPatches;
    /**
     * Callback records kept for their ids, so removeAllRepeatsAndSkips can remove every range
     * registered by skipTo, setLoopRange and scheduleRange.
     */
    public final Set<SkipCallback> skipCallbacks;
    public final Set<SimpleRepeatCallback> repeatCallbacks;
    public final Set<FirstTimeBarCallback> firstTimeBarCallbacks;

    public MidiPlayer(Context context) {
        final MidiPlayer2 player = new MidiPlayer2();
        final class FinishedAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                MidiSynthBridge midiSynth = MidiPlayer.this.synth;
                if (midiSynth != null) {
                    midiSynth.allNotesOff();
                }
                return Unit.INSTANCE;
            }

            public FinishedAction() {
                super(0);
            }
        }
        // Installed as the sequencer's onFinished action; it silences the synth if one is
        // attached.
        player.onFinished = new FinishedAction();

        // silence hanging notes when playback stops
        final class KillHangingNotesAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                MidiSynthBridge midiSynth = MidiPlayer.this.synth;
                if (midiSynth != null) {
                    midiSynth.allNotesOff();
                }
                return null;
            }

            public KillHangingNotesAction() {
                super(0);
            }
        }
        // Registered at tick -1 under a fixed id that is in none of the callback sets, so
        // removeAllRepeatsAndSkips leaves it in place.
        player.addCallback(-1L, "kill_hanging_notes", "OnStopKillHangingNotes", 0,
                true, new KillHangingNotesAction());

        this.sequencer = player;
        this.router = new EventRouter();
        // Synchronized wrappers around insertion-ordered maps; the router reads them for each
        // message while the setters below change entries.
        this.presetPatches = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());
        this.channelVelocities = Collections.synchronizedMap(new LinkedHashMap<Integer, Float>());
        this.transpositions = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());
        this.currentPatches = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());
        this.skipCallbacks = new LinkedHashSet<>();
        this.repeatCallbacks = new LinkedHashSet<>();
        this.firstTimeBarCallbacks = new LinkedHashSet<>();

        // Connects the sequencer's output to the router; the router's own output stays unconnected
        // until sendSysex attaches a synth.
        this.sequencer.eventForwarder.setCallback(this.router.handler);
    }

    @Override
    public void reset() {
        // Pausing first silences the synth before the position and sequence are dropped.
        pause();
        MidiPlayer2 player = this.sequencer;
        player.lastTick = 0L;
        player.markedTick = -1L;
        player.counter = 0;
        player.seek(0L);
        this.sequencer.setSequence(null);
        this.sequencer.playbackSpeed = 1.0F;
        this.volume = 0.0F;

        removeAllRepeatsAndSkips();
        // revertPatches reads currentPatches to restore the sequence's own programs, so it must
        // run before currentPatches is cleared.
        revertPatches();
        this.currentPatches.clear();
        this.channelVelocities.clear();
        this.transpositions.clear();
    }

    @Override
    public void seekTo(long tick) {
        sequencer.seek(tick);
    }

    @Override
    public boolean loadMidi(InputStream source)
            throws IOException, InvalidMidiDataException {
        BufferedInputStream input = new BufferedInputStream(source);
        // The 14-byte header chunk holds a 4-byte identifier, a 4-byte length, a 2-byte format, a
        // 2-byte track count at offset 10 and a 2-byte division at offset 12.
        byte[] headerBuffer = new byte[14];
        input.read(headerBuffer);
        int numberOfTracks = 0;
        int resolution = 480;

        // With a bad identifier no tracks are read, an empty 480-PPQ sequence is still installed,
        // and the method still returns true.
        if (!MidiUtil.bytesEqual(headerBuffer, MidiFile.IDENTIFIER, 0, 4)) {
            System.out.println("File identifier not MThd. Exiting");
        } else {
            // format, not used
            MidiUtil.bytesToInt(headerBuffer, 8, 2);
            numberOfTracks = MidiUtil.bytesToInt(headerBuffer, 10, 2);
            resolution = MidiUtil.bytesToInt(headerBuffer, 12, 2);
        }

        List<MidiTrack> tracks = new ArrayList<>();
        for (int i = 0; i < numberOfTracks; i++) {
            tracks.add(new MidiTrack(input));
        }

        // The division word is used directly as the PPQ resolution, for example 480 ticks per
        // quarter note.
        Sequence midiSequence = new Sequence(Sequence.PPQ, resolution);

        for (MidiTrack leffTrack : tracks) {
            Track track = midiSequence.createTrack();
            for (MidiEvent midiEvent : leffTrack.events) {
                // Only note on/off, program change, controller and tempo events are converted; any
                // other event type leaves event null and is dropped.
                javax.sound.midi.MidiEvent event = null;
                if (midiEvent instanceof NoteOn) {
                    NoteOn noteOn = (NoteOn) midiEvent;
                    event = new javax.sound.midi.MidiEvent(
                            new ShortMessage(
                                    144, // NOTE_ON
                                    noteOn.getChannel(),
                                    noteOn.getNoteValue() & 0x7f, // keep note in 0-127
                                    noteOn.getVelocity()),
                            noteOn.tick);
                } else if (midiEvent instanceof NoteOff) {
                    NoteOff noteOff = (NoteOff) midiEvent;
                    event = new javax.sound.midi.MidiEvent(
                            new ShortMessage(
                                    128, // NOTE_OFF
                                    noteOff.getChannel(),
                                    noteOff.getNoteValue() & 0x7f, // keep note in 0-127
                                    noteOff.getVelocity()),
                            noteOff.tick);
                } else if (midiEvent instanceof ProgramChange) {
                    ProgramChange programChange = (ProgramChange) midiEvent;
                    // A program change carries one data byte, so data2 is 0.
                    event = new javax.sound.midi.MidiEvent(
                            new ShortMessage(
                                    192, // PROGRAM_CHANGE
                                    programChange.getChannel(),
                                    programChange.getProgramNumber(),
                                    0),
                            programChange.tick);
                } else if (midiEvent instanceof Controller) {
                    Controller control = (Controller) midiEvent;
                    event = new javax.sound.midi.MidiEvent(
                            new ShortMessage(
                                    176, // CONTROL_CHANGE
                                    control.getChannel(),
                                    control.getControllerType(),
                                    control.getValue()),
                            control.tick);
                } else if (midiEvent instanceof Tempo) {
                    Tempo tempo = (Tempo) midiEvent;
                    // The tempo is kept as microseconds per quarter note in three bytes, as the
                    // MIDI tempo meta event expects; 500000 corresponds to 120 BPM.
                    byte[] data = MidiUtil.intToBytes(tempo.getMpqn(), 3);
                    event = new javax.sound.midi.MidiEvent(
                            new MetaMessage(
                                    81, // meta event type: tempo
                                    data,
                                    3),
                            tempo.tick);
                }

                if (event != null) {
                    track.add(event);
                }
            }
        }

        this.sequencer.setSequence(midiSequence);
        return true;
    }

    @Override
    public void pause() {
        // Notes are stopped after pausing so that notes whose NOTE_OFF would have come later do
        // not hang.
        sequencer.pause();
        MidiSynthBridge midiSynth = this.synth;
        if (midiSynth != null) {
            midiSynth.allNotesOff();
        }
    }

    @Override
    public void setLoop(long lastTick, long markedTick, int voice) {
        MidiPlayer2 player = sequencer;
        player.lastTick = lastTick;
        player.markedTick = markedTick;
        player.counter = voice;
    }

    @Override
    public void sendSysex(byte[] synthData) {
        // The native synth is process-wide: the Holder lock and the started flag let only the
        // first call start it with synthData, and later calls skip native_start.
        NativeMidiSynth.Holder holder = NativeMidiSynth.Holder.INSTANCE;
        synchronized (holder) {
            if (!NativeMidiSynth.Holder.started) {
                NativeMidiSynth.native_start(synthData);
                NativeMidiSynth.Holder.started = true;
            }
        }

        // A second attach keeps the existing bridge.
        if (this.synth != null) {
            Log.i(TAG, "Synthesizer was already attached");
        } else {
            MidiSynthBridge playbackControl = new MidiSynthBridge();
            // set synth as the receiver for MIDI events from the sequencer
            router.eventBuffer.setCallback(playbackControl.eventListener);
            synth = playbackControl;
            sequencer.pendingNotes.clear();
        }
    }

    @Override
    public void clearLoop() {
        MidiPlayer2 player = sequencer;
        player.lastTick = 0L;
        player.markedTick = -1L;
        player.counter = 0;
    }

    @Override
    public void setTempo(float speed) {
        // This is a multiplier where 1.0 is normal speed, the value reset restores.
        sequencer.playbackSpeed = speed;
    }

    @Override
    public void setTranspose(int channel, int shift) {
        // A shift of 0 removes the entry, so applyTranspose passes that channel's notes through
        // untouched.
        if (shift == 0) {
            transpositions.remove(Integer.valueOf(channel));
        } else {
            transpositions.put(channel, shift);
        }
        // Notes already sounding were started at the old pitch, and their NOTE_OFF would now be
        // shifted to another key, so all notes are stopped here.
        MidiSynthBridge midiSynth = this.synth;
        if (midiSynth != null) {
            midiSynth.allNotesOff();
        }
    }

    @Override
    public void setInstrumentMap(Map<Integer, Integer> instrumentMap) {
        // Revert previous overrides
        {
            // Earlier overrides are reverted first, so channels missing from the new map go back
            // to the sequence's own program.
            revertPatches();
        }

        // Apply the new overrides
        {
            // presets are numbered from 1, MIDI programs from 0
            Map<Integer, Integer> patches = new LinkedHashMap<>(MapsKt.mapCapacity(instrumentMap.size()));
            for (Map.Entry<Integer, Integer> entry : instrumentMap.entrySet()) {
                patches.put(entry.getKey(), ((Number) entry.getValue()).intValue() - 1);
            }
            presetPatches.putAll(patches);

            // Each override is sent at once as a PROGRAM_CHANGE so it takes effect mid-song; later
            // PROGRAM_CHANGE events from the sequence are rewritten by the router using
            // presetPatches.
            for (Map.Entry<Integer, Integer> entry : presetPatches.entrySet()) {
                int channel = entry.getKey();
                int instrumentNumber = entry.getValue();
                Integer from = currentPatches.get(channel);
                // from is null when the sequence has not yet sent a program for this channel.
                Log.d(TAG, "Setting patch for channel " + channel + " from " + from + " to " + instrumentNumber);
                MidiSynthBridge midiSynth = this.synth;
                if (midiSynth != null) {
                    Receiver listener = midiSynth.eventListener;
                    if (listener != null) {
                        listener.send(new MidiPlayer2.ExtendedShortMessage(192, channel, instrumentNumber, 0, 0), 0L);
                    }
                }
            }
            MidiSynthBridge midiSynth = this.synth;
            if (midiSynth != null) {
                midiSynth.allNotesOff();
            }
        }
    }

    @Override
    public void release() {
        // Detaching stops playback, disconnects the router from the bridge and drops the bridge.
        if (this.synth == null) {
            Log.i(TAG, "Synthesizer was already detached");
        } else {
            pause();
            router.eventBuffer.setCallback(null);
            MidiSynthBridge midiSynth = this.synth;
            if (midiSynth != null) {
                midiSynth.allNotesOff();
            }
            synth = null;
        }
        // This runs even when no bridge was attached; it stops the native synth once and clears
        // the flag so a later sendSysex can start it again.
        synchronized (NativeMidiSynth.Holder.INSTANCE) {
            if (NativeMidiSynth.Holder.started) {
                NativeMidiSynth.native_stop();
                NativeMidiSynth.Holder.started = false;
            }
        }
    }

    @Override
    public void setLoopRange(long from, long to) {
        // repeatId names the jump callback and resetId is shared by both reset callbacks, so each
        // group can be removed with one removeCallbacks call.
        final String repeatId = UUID.randomUUID().toString();
        final String resetId = UUID.randomUUID().toString();

        // The counter object is created first because the jump action and both reset actions must
        // share it.
        SimpleRepeatCallback repeatTarget = new SimpleRepeatCallback(repeatId, resetId, 0, 4);
        // At tick to, the action rewinds to from on the first arrival only. For example, from 960
        // and to 3840 plays 960 to 3840 twice, then continues past 3840.
        sequencer.addCallback(to, repeatId, "SimpleRepeat(" + resetId + ", " + from + ", " + to + ")",
                0, false,
                new SimpleRepeatAction(repeatTarget, to, from));

        // The counter is reset one tick before from and one tick after to, so entering the range
        // afresh later repeats it again.
        sequencer.addCallback(from - 1L, resetId, "SimpleRepeatResetStart(" + resetId + ")",
                0, true,
                new SimpleRepeatResetAction(0, from, resetId, repeatTarget));

        sequencer.addCallback(to + 1L, resetId, "SimpleRepeatResetEnd(" + resetId + ")",
                0, true,
                new SimpleRepeatResetAction(1, to, resetId, repeatTarget));

        repeatCallbacks.add(repeatTarget);
    }

    @Override
    public boolean isLoaded() {
        return this.sequencer.sequence != null;
    }

    @Override
    public boolean isPlaying() {
        return this.sequencer.playing;
    }

    @Override
    public void setTrackVolume(int position, float f) {
        // 1.0 is the level the router assumes for a missing channel, so it is stored as no entry.
        // Values outside [0,1] make the router throw on that channel's next audible NOTE_ON.
        if (f == 1.0F) {
            channelVelocities.remove(Integer.valueOf(position));
        } else {
            channelVelocities.put(position, f);
        }
    }

    @Override
    public void setTrackVoiceVolume(int channel, float volume) {
        // A voice channel plays at its voice's own volume, as in the MIDI export
        setTrackVolume(channel, volume);
    }

    @Override
    public Integer getResolution() {
        Sequence sequence = sequencer.sequence;
        // Returns null when nothing is loaded or when the division is not ticks per quarter note.
        return sequence != null && sequence.getDivisionType() == Sequence.PPQ ? Integer.valueOf(sequence.getResolution()) : null;
    }

    @Override
    public void setDynamicsCompression(float velocity) {
        // The router blends each NOTE_ON velocity toward 127 by this fraction: 0 leaves velocities
        // as they are, and 1 makes every note 127 before the channel curve is applied.
        volume = velocity;
    }

    @Override
    public float getTempoFactor() {
        // For example, 500000 microseconds per beat gives 120.
        return 60000000 / sequencer.microsecondsPerBeat; // Microseconds per beat -> beats per minute.
    }

    @Override
    public void removeAllRepeatsAndSkips() {
        // Every id used by a range is removed: one for a skip, repeat and reset ids for a simple
        // repeat, and repeat, skip and reset ids for a first-time bar.
        for (SkipCallback trackState : skipCallbacks) {
            sequencer.removeCallbacks(trackState.id);
        }
        skipCallbacks.clear();

        for (SimpleRepeatCallback skipCallback : repeatCallbacks) {
            sequencer.removeCallbacks(skipCallback.repeatId);
            sequencer.removeCallbacks(skipCallback.resetId);
        }
        repeatCallbacks.clear();

        for (FirstTimeBarCallback o : firstTimeBarCallbacks) {
            sequencer.removeCallbacks(o.repeatId);
            sequencer.removeCallbacks(o.skipId);
            sequencer.removeCallbacks(o.resetId);
        }
        firstTimeBarCallbacks.clear();
    }

    @Override
    public long getTickPosition() {
        return sequencer.position;
    }

    @Override
    public boolean isAtEnd() {
        return sequencer.isFinished();
    }

    @Override
    public boolean play() {
        // The method returns true only when a sequence is loaded and the sequencer was not already
        // running before this call.
        boolean playing = isLoaded();
        boolean ready = true;
        if (playing) {
            MidiPlayer2 player = sequencer;
            boolean wasRunning = player.playing;
            // A finished sequence restarts from tick 0 with the marked tick cleared, instead of
            // staying at its end.
            if (player.isFinished()) {
                player.seek(0L);
                player.markedTick = -1L;
            }
            if (player.sequence == null) {
                Log.w(MidiPlayer2.TAG, "Not starting because no sequence is loaded");
            } else if (player.playing) {
                Log.i(MidiPlayer2.TAG, "Not starting because already running");
            } else {
                player.playing = true;
                Log.i(MidiPlayer2.TAG, "Starting");
                // TickRunner runs every 10000 microseconds, that is every 10 ms, starting now; the
                // future is stored in scheduledTask.
                ScheduledFuture future = player.executor.scheduleAtFixedRate(new TickRunner(player), 0L, 10000L,
                        TimeUnit.MICROSECONDS);
                player.scheduledTask = future;
            }
            if (!wasRunning) {
                return ready;
            }
        }
        return false;
    }

    @Override
    public void scheduleRange(long startTick, long endTick, long skipTick) {
        // Three ids let the jump back, the skip and the two resets be removed separately; the two
        // resets share resetId.
        final String repeatId = UUID.randomUUID().toString();
        final String skipId = UUID.randomUUID().toString();
        final String resetId = UUID.randomUUID().toString();

        // One counter is shared by all four actions below.
        FirstTimeBarCallback o = new FirstTimeBarCallback(repeatId, skipId, resetId, 0, 8);
        // Example: startTick 960, endTick 3840, skipTick 2880. On the first pass, playback jumps
        // from 3840 to 960. On the second pass, it jumps from 2880 to 3840, so 2880 to 3840 is
        // heard once and 960 to 2880 twice.
        sequencer.addCallback(endTick, repeatId, "FirstTimeBarRepeat(" + startTick + ", " + endTick + ")",
                0, false, new FirstTimeBarAction(0, endTick, startTick, o));
        sequencer.addCallback(skipTick, skipId, "FirstTimeBarSkip(" + skipTick + ", " + endTick + ")",
                0, true, new FirstTimeBarAction(1, skipTick, endTick, o));
        // Resets one tick before startTick and one tick after endTick re-arm the range for the
        // next time playback enters it.
        sequencer.addCallback(startTick - 1L, resetId, "FirstTimeBarResetStart(" + resetId + ")",
                0, true, new FirstTimeBarResetAction(0, startTick, resetId, o));
        sequencer.addCallback(endTick + 1L, resetId, "FirstTimeBarResetEnd(" + resetId + ")",
                0, true, new FirstTimeBarResetAction(1, endTick, resetId, o));

        firstTimeBarCallbacks.add(o);
    }

    @Override
    public void skipTo(long fromTick, long toTick) {
        final String skipId = UUID.randomUUID().toString();

        SkipCallback target = new SkipCallback(skipId);
        // The action returns toTick each time it fires, with no counter involved.
        sequencer.addCallback(fromTick, skipId, "Skip(" + fromTick + ", " + toTick + ")",
                0, true,
                new SkipAction(fromTick, toTick));

        skipCallbacks.add(target);
    }

    public void revertPatches() {
        // For each overridden channel, the program the sequence itself last requested is resent.
        // Channels the sequence has not yet programmed get no message, so the synth keeps the
        // override's program on them.
        for (Map.Entry<Integer, Integer> entry : presetPatches.entrySet()) {
            int channel = entry.getKey();
            int instrumentNumber1 = entry.getValue();
            Integer originalInstrumentNumber = currentPatches.get(channel);
            if (originalInstrumentNumber != null) {
                Log.d(TAG, "Reverting patch for channel " + channel + " from " + instrumentNumber1 + " to "
                        + originalInstrumentNumber);
                MidiSynthBridge midiSynth = this.synth;
                if (midiSynth != null) {
                    Receiver listener = midiSynth.eventListener;
                    if (listener != null) {
                        listener.send(new MidiPlayer2.ExtendedShortMessage(192, channel, originalInstrumentNumber.intValue(), 0, 0), 0L);
                    }
                }
            }
        }
        // Clearing presetPatches stops the router from rewriting later PROGRAM_CHANGE events.
        presetPatches.clear();
        MidiSynthBridge midiSynth = this.synth;
        if (midiSynth != null) {
            midiSynth.allNotesOff();
        }
    }

    /**
     * Record of one skipTo range; equality and hash depend only on id.
     */
    public static final class SkipCallback {
        public final String id;

        public SkipCallback(String id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof SkipCallback) {
                    SkipCallback that = (SkipCallback) other;
                    if (Intrinsics.areEqual(this.id, that.id)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String value = this.id;
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SkipCallback(id=" + this.id + ")";
        }
    }

    /**
     * Counter shared by one simple repeat's jump and reset actions, together with the two ids
     * those actions were registered under.
     */
    public static final class SimpleRepeatCallback {
        public final String repeatId;
        public final String resetId;
        public int timesRepeated;

        public SimpleRepeatCallback(String repeatId, String resetId, int timesRepeated, int mask) {
            // When bit value 4 of mask is set, the passed count is ignored and 0 is used.
            timesRepeated = (mask & 4) != 0 ? 0 : timesRepeated;
            this.repeatId = repeatId;
            this.resetId = resetId;
            this.timesRepeated = timesRepeated;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof SimpleRepeatCallback) {
                    SimpleRepeatCallback that = (SimpleRepeatCallback) other;
                    if (Intrinsics.areEqual(this.repeatId, that.repeatId) && Intrinsics.areEqual(this.resetId, that.resetId)
                            && this.timesRepeated == that.timesRepeated) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String value = this.repeatId;
            // Combines both ids and the counter with multiplier 31, matching the fields compared
            // in equals.
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.resetId;
            return (result + (value != null ? value.hashCode() : 0)) * 31 + this.timesRepeated;
        }

        @Override
        public String toString() {
            return "SimpleRepeatCallback(repeatId=" + this.repeatId + ", resetId=" + this.resetId
                    + ", timesRepeated=" + this.timesRepeated + ")";
        }
    }

    /**
     * Counter shared by one first-time-bar range's repeat, skip and reset actions, together with
     * the three ids they were registered under.
     */
    public static final class FirstTimeBarCallback {
        public final String repeatId;
        public final String skipId;
        public final String resetId;
        public int timesRepeated;

        public FirstTimeBarCallback(String repeatId, String skipId, String resetId, int timesRepeated, int mask) {
            // When bit value 8 of mask is set, the passed count is ignored and 0 is used.
            timesRepeated = (mask & 8) != 0 ? 0 : timesRepeated;
            this.repeatId = repeatId;
            this.skipId = skipId;
            this.resetId = resetId;
            this.timesRepeated = timesRepeated;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof FirstTimeBarCallback) {
                    FirstTimeBarCallback that = (FirstTimeBarCallback) other;
                    if (Intrinsics.areEqual(this.repeatId, that.repeatId) && Intrinsics.areEqual(this.skipId, that.skipId)
                            && Intrinsics.areEqual(this.resetId, that.resetId)
                            && this.timesRepeated == that.timesRepeated) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String value = this.repeatId;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.skipId;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.resetId;
            return (result + (value != null ? value.hashCode() : 0)) * 31 + this.timesRepeated;
        }

        @Override
        public String toString() {
            return "FirstTimeBarRepeatCallback(repeatId=" + this.repeatId + ", skipId=" + this.skipId
                    + ", resetId=" + this.resetId + ", timesRepeated=" + this.timesRepeated + ")";
        }
    }

    /**
     * Intercepts NOTE_ON/OFF and PROGRAM_CHANGE events sent by the sequencer and forwards the
     * adjusted messages to the attached synthesizer.
     */
    public final class EventRouter {
        /**
         * Receiver the sequencer sends to; it adjusts each message and forwards it to the current
         * callback held by eventBuffer.
         */
        public final Receiver handler;
        /**
         * Holds the downstream Receiver; sendSysex sets it to the bridge's eventListener and
         * release clears it.
         */
        public final CallbackHolder eventBuffer;

        EventRouter() {
            this.handler = new MessageHandler();
            this.eventBuffer = new CallbackHolder();
        }

        private final class MessageHandler implements Receiver {
            @Override
            public void close() {
            }

            @Override
            public void send(MidiMessage message, long timestamp) {
                // This stays null when a note is dropped, so nothing is forwarded.
                MidiMessage fMessage = null;
                if (message instanceof MidiPlayer2.ExtendedShortMessage) {
                    MidiPlayer2.ExtendedShortMessage shortMessage = (MidiPlayer2.ExtendedShortMessage) message;
                    int command = shortMessage.getCommand();
                    // NOTE_OFF is transposed with the same map as NOTE_ON so that it reaches the
                    // key that was started; an out-of-range result is dropped, as its NOTE_ON was.
                    if (command == 128) {   // MIDI NOTE_OFF
                        MidiPlayer2.ExtendedShortMessage transposed =
                                applyTranspose(EventRouter.this, shortMessage, transpositions);
                        if (transposed != null) {
                            // no metronome key override is set
                            fMessage = applyMetronomeOverride(EventRouter.this, transposed, null);
                        }
                    } else if (command == 144) {    // MIDI NOTE_ON
                        MidiPlayer2.ExtendedShortMessage transposed =
                                applyTranspose(EventRouter.this, shortMessage, transpositions);
                        if (transposed != null) {
                            // no metronome key override is set
                            MidiPlayer2.ExtendedShortMessage noteOn =
                                    applyMetronomeOverride(EventRouter.this, transposed, null);
                            Map<Integer, Float> velocities = channelVelocities;
                            float velocityFloor = volume;
                            if (noteOn.getCommand() != 144) {
                                throw new IllegalStateException("Not a NOTE_ON");
                            }
                            // A channel without an entry plays at full level, 1.0.
                            Float channelVelocityValue = velocities.get(noteOn.getChannel());
                            float channelVelocity;
                            if (channelVelocityValue != null) {
                                channelVelocity = channelVelocityValue;
                            } else {
                                channelVelocity = 1.0F;
                            }
                            // A NOTE_ON with velocity 0 acts as a note off, so it is forwarded
                            // unchanged instead of being rescaled.
                            if (noteOn.getData2() > 0) {
                                int velocity = noteOn.getData2();
                                if (velocity <= 0) {
                                    throw new IllegalStateException(
                                            "Shouldn't attempt to adjust velocity on silent note: " + velocity);
                                }
                                if (channelVelocity < 0.0F || channelVelocity > 1.0F) {
                                    throw new IllegalStateException(
                                            "channelVelocity outside of range [0,1]: " + channelVelocity);
                                }
                                // Maps channelVelocity from 0..1 onto 0..1 logarithmically: 0
                                // gives 0, 1 gives 1, and 0.5 gives about 0.617.
                                float curve = (float) ((Math.log(channelVelocity + VELOCITY_CURVE_OFFSET) + 0.5)
                                        / VELOCITY_CURVE_SCALE);
                                if (velocity < 0 || velocity > 127) {
                                    throw new IllegalStateException("velocity outside range 0-127, " + velocity);
                                }
                                // blend the velocity towards the maximum by the floor, then apply the curve
                                int adjusted = (int) ((velocityFloor * 127.0F + (1.0F - velocityFloor) * velocity)
                                        * curve);
                                // Example: velocity 100, floor 0 and channelVelocity 0.5 give
                                // (int)(100 * 0.617) = 61; with a floor of 0.5 the result is (63.5
                                // + 50) * 0.617, truncated to 70.
                                Log.v(TAG, "adjustVelocity: " + noteOn.getData2() + " -> " + adjusted);
                                // A result of 0, for example at channelVelocity 0, would be read
                                // as a note off, so the note is dropped instead.
                                if (adjusted == 0) {
                                    Log.v(TAG, "adjustVolume: note dropped because 0 velocity");
                                    noteOn = null;
                                } else {
                                    noteOn = noteOn.copy(noteOn.getCommand(), noteOn.getChannel(), noteOn.getData1(), adjusted, noteOn.getTick());
                                }
                            }
                            if (noteOn != null) {
                                if (noteOn.getCommand() != 144) {
                                    throw new IllegalStateException("Not a NOTE_ON");
                                }
                                fMessage = noteOn;
                            }
                        }
                    } else if (command == 192) {   // MIDI PROGRAM_CHANGE
                        Map<Integer, Integer> overrides = presetPatches;
                        if (shortMessage.getCommand() != 192) {
                            throw new IllegalStateException("Not a PROGRAM_CHANGE");
                        }
                        // The sequence's own program is recorded before any override is applied,
                        // so revertPatches and setInstrumentMap's log can refer to it.
                        currentPatches.put(shortMessage.getChannel(), shortMessage.getData1());
                        Integer override = overrides.get(shortMessage.getChannel());
                        if (override != null) {
                            Log.v(TAG, "instrumentOverride: " + shortMessage.getData1() + " -> " + override);
                            // The override replaces only the program number.
                            fMessage = shortMessage.copy(shortMessage.getCommand(), shortMessage.getChannel(), override, shortMessage.getData2(), shortMessage.getTick());
                        } else {
                            fMessage = shortMessage;
                        }
                    } else {
                        // Other commands, such as controllers, pass through unchanged.
                        fMessage = (ShortMessage) message;
                    }
                } else {
                    // Any message that is not an ExtendedShortMessage is forwarded unchanged.
                    fMessage = message;
                }

                if (message instanceof ShortMessage) {
                    Log.v(TAG, "handled on channel " + ((ShortMessage) message).getChannel() + ' ' +
                            message + ", produced " + fMessage);
                } else {
                    Log.v(TAG, "handled " + message + ", produced " + fMessage);
                }

                // With no synth attached the callback is null, and the message is discarded.
                if (fMessage != null) {
                    Receiver callback = EventRouter.this.eventBuffer.getCallback();
                    if (callback != null) {
                        callback.send(fMessage, timestamp);
                    }
                }
            }
        }

        /**
         * Replace the key of a metronome note
         *
         * @param message A NOTE_ON or NOTE_OFF message
         * @param key An overriding key value, or null
         * @return If a key is given and the message is on MIDI channel 9, the message with the
         * new key value, else the original message.
         */
        private MidiPlayer2.ExtendedShortMessage applyMetronomeOverride(EventRouter router,
                                                                        MidiPlayer2.ExtendedShortMessage message,
                                                                        Integer key) {
            if (!CollectionsKt.listOf(144, 128).contains(message.getCommand())) {
                throw new IllegalStateException("Not a NOTE_ON/OFF");
            }
            // Channel 9 is the zero-based General MIDI percussion channel.
            if (key != null && message.getChannel() == 9) {
                Log.v(TAG, "overrideMetronomeKey: " + message.getData1() + " -> " + key);
                message = message.copy(message.getCommand(), message.getChannel(), key, message.getData2(), message.getTick());
            }
            return message;
        }

        /**
         * Transpose (shift) a {@link MidiPlayer2.ExtendedShortMessage} if a shift is specified for
         * the channel
         *
         * @param message A NOTE_ON or NOTE_OFF message
         * @param shifts Semitone shifts per channel
         * @return the transposed message, the original message if the channel has no shift, or
         *          null if the transposed note is out of range
         */
        private MidiPlayer2.ExtendedShortMessage applyTranspose(EventRouter router,
                                                                MidiPlayer2.ExtendedShortMessage message,
                                                                Map<Integer, Integer> shifts) {
            if (!CollectionsKt.listOf(144, 128).contains(message.getCommand())) {
                throw new IllegalStateException("Not a NOTE_ON/OFF");
            }
            Integer semitones = shifts.get(message.getChannel());
            if (semitones != null) {
                // The note is masked to 0..127 before shifting, and the sum is range-checked. For
                // example, a shift of +12 turns 60 into 72, but turns 120 into 132, which is
                // dropped.
                int note = message.getData1() & 0x7f;
                int transposed = semitones.intValue() + note;
                Log.v(TAG, "transpose: " + message.getData1() + " -> " + transposed);
                if (transposed >= 0 && transposed <= 127) {
                    message = message.copy(message.getCommand(), message.getChannel(), transposed, message.getData2(), message.getTick());
                } else {
                    Log.v(TAG, "note dropped because outside of legal range");
                    message = null;
                }
            }
            return message;
        }
    }
}
