package com.renvodor.midiplayer

import android.content.Context
import jp.kshoji.javax.sound.midi.InvalidMidiDataException
import java.io.InputStream

/**
 * MidiPlayer defines a simple interface that allows certain playback operations such as
 * sequencing, looping, reseting, etc. It is vendor agnostic, and though one can be
 * built using different tools, this library provides a canonical implementation.
 */
public interface MidiPlayer {

    /**
     * A factory, so callers get the canonical implementation without naming it.
     */
    public companion object {
        /**
         * Keeps only the application context, so the player never holds an Activity alive.
         */
        public fun createMidiPlayer(context: Context): MidiPlayer = MidiPlayerImpl(context.applicationContext)
    }

    public fun attachSynthesizer(soundFont: ByteArray)

    public fun detachSynthesizer()

    /**
     * Loads the given MIDI file for playing or playing with looping. Calling this should reset().
     * @param midi,    the input stream of the bytes of a midi file
     * @return    true if successfully loaded, false otherwise
     */
    public fun loadMidi(midi: InputStream): Boolean

    /**
     * Sets up looping using two points. Calling this function should reset().
     * When looping is enabled and a loop point end is hit, this will automatically
     * return to the set loop point start. Because of this behavior, only one loop
     * can be active at once.
     * @param loopStartPoint    the loop start point in beats (NOT MIDI ticks)
     * @param loopEndPoint      the loop end point in beats (NOT MIDI ticks)
     * @param loopCount         the number of times to loop. If -1 is given, then the loop
     * will continue until disabled.
     */
    public fun setupLoop(loopStartPoint: Long, loopEndPoint: Long, loopCount: Int)

    /**
     * Sets up repeating two points in the track a given number of times.
     * @param startInBeat   the starting point in beat (NOT MIDI ticks)
     * @param endInBeat     the ending point in beats (NOT MIDI ticks)
     * @param repeatCount   the number of times to repeat
     */
    public fun addRepeat(startInBeat: Long, endInBeat: Long, repeatCount: Long)

    /**
     * Sets up repeating two points in the track indefinitely.
     * @param startInBeat   the starting point in beat (NOT MIDI ticks)
     * @param endInBeat     the ending point in beats (NOT MIDI ticks)
     */
    public fun addRepeat(startInBeat: Long, endInBeat: Long)

    /**
     * Sets up skipping from a point in the track, to an ending point, indefinitely.
     * This will append the starting and ending point to the queue of things to repeat.
     * Use removeAllRepeatsAndSkips() to clear this queue.
     * @param startInBeat   the starting point in beat (NOT MIDI ticks)
     * @param endInBeat     the ending point in beats (NOT MIDI ticks)
     */
    public fun addSkip(startInBeat: Long, endInBeat: Long)

    /**
     * Removes all repeats and skips from the queue of things to repeat.
     */
    public fun removeAllRepeatsAndSkips()

    /**
     * Clears a loop made by setupLoop().
     * This does nothing if no loop has been set.
     * This should reset() in the implementation if it has an effect on the process.
     */
    public fun clearLoop()

    public fun isAtStart(): Boolean
    public fun isAtEnd(): Boolean
    public fun isReset(): Boolean

    /**
     * This is whether the MIDI player is actually playing a MIDI.
     * This is set to true if play() is called.
     * This is set to false if pause() or reset() is called.
     * This is set to false if the MIDI has finished playing.
     * This is set to false if rewind() happens and is playing a MIDI.
     */
    public fun isPlaying(): Boolean

    /**
     * A null countInBeats means playback starts with no count-in. playFromPosition relies on this.
     */
    public fun playFromPositionWithCountIn(startPoint: Long, countInBeats: Long?): Boolean
    /**
     * Same as playFromPositionWithCountIn with no count-in.
     */
    public fun playFromPosition(startPoint: Long): Boolean {
        return playFromPositionWithCountIn(startPoint, null)
    }

    /**
     * Starts at position 0 with no count-in.
     */
    public fun playFromBeginning(): Boolean {
        return playFromPosition(0)
    }

    /**
     * This assumes that the MidiPlayer should be playing, starting from where it left off.
     * Users should NOT call reset() before calling this.
     * @return false if something went wrong, true otherwise.
     */
    public fun play(): Boolean
    /**
     * Per isPlaying(), this makes isPlaying() false. play() then resumes from the same place.
     */
    public fun pause()

    /**
     * Expected from loadMidi and setupLoop. It makes isPlaying() false, and per play()'s contract
     * it must not be called just before play().
     */
    public fun reset()
    public fun setBeat(beat: Long)
    /**
     * Per isPlaying(), rewinding while a MIDI is playing makes isPlaying() false.
     */
    public fun rewind()
    /**
     * This is the ratio given to setRate(): 1.0 is normal speed and 2.0 is twice as fast.
     */
    public fun getRate(): Float

    /**
     * This is the ratio of playing back at a given tempo.
     * A rate of 1.0 is normal. A rate of 2.0 is twice as fast.
     * @param rate the speed rate
     */
    public fun setRate(rate: Float)

    /**
     * Returns the track's tempo, in microseconds per quarter note (mpq).
     */
    public fun getTempoInMpq(): Float

    /**
     * Same tempo as getTempoInMpq() but in beats per minute. For example, 500,000 mpq is 120 bpm.
     */
    public fun getTempoInBpm(): Float

    /**
     * Ticks per quarter note. This is nullable, so callers need a fallback when it is absent.
     */
    public fun getPpq(): Int?

    /**
     * Returns the duration of the midi being played as a beat count.
     */
    public fun getDuration(): Long

    /**
     * Returns whether the midi player is loaded AND not currently error'ing.
     */
    public fun getReadyToPlay(): Boolean

    /**
     * Returns the number of beats that have happened since the beginning of the song being loaded.
     */
    public fun getBeat(): Long

    /**
     * This value represents the track's volume, 0.0 is zero volume, 1.0 is the max volume.
     */
    public fun setChannelVolume(channel: Int, volume: Float)

    /**
     * Uses the same 0.0 to 1.0 scale as setChannelVolume().
     */
    public fun getChannelVolume(channel: Int): Float

    /**
     * This value represents condensing the volume space dynamically. A value of 1.0 means all
     * sounds played will be the same volume. For a value between 0.0 and 1.0, quiet sounds
     * will be louder, and loud sounds will attenuate.
     */
    public fun setDynamicsCompression(amount: Float)

    /**
     * Uses the same scale as setDynamicsCompression(), where 1.0 makes every sound the same
     * volume.
     */
    public fun getDynamicsCompression(): Float

    /**
     * Sets transpose for a given channel. Positive values shift up, negative values shift down,
     * a value of 0 means no transpose.
     */
    public fun setChannelTranspose(channel: Int, transpose: Int)

    /**
     * Returns the given channel transpose.
     */
    public fun getChannelTranspose(channel: Int): Int

    /**
     * Java callers must catch this checked exception. For Kotlin callers it is not enforced.
     */
    @Throws(InvalidMidiDataException::class)
    public fun setInstrumentsForChannels(instruments: Map<Int, Int>)

    public fun clearInstruments()

    public fun setMetronomeInstrument(instrument: Int)

    /**
     * Sets the volume of the metronome track. This should be between 0 and 1.
     */
    public fun setMetronomeVolume(volume: Float)
}
