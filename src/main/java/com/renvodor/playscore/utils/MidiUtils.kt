package com.renvodor.playscore.utils

import shadowed.com.leff.midi.MidiFile
import shadowed.com.leff.midi.event.ChannelEvent
import shadowed.com.leff.midi.event.MidiEvent
import shadowed.com.leff.midi.event.NoteOff
import shadowed.com.leff.midi.event.NoteOn
import shadowed.com.leff.midi.event.ProgramChange

object MidiUtils {

  private const val DEFAULT_MIDI_DIVISIONS = 1440  // (Arbitrary) resolution used by MidiFile
  const val MIN_CHANNEL_INDEX = 0
  const val MAX_CHANNEL_INDEX = 15
  private const val MIN_NOTE_VALUE = 0
  private const val MAX_NOTE_VALUE = 127

  data class ChannelSettings(val transpose: Int = 0,
                             val volume: Float = 1f,
                             val midiPresetOverride: Int? = 0
  ) {
    /**
     * Transpose is in semitones, at most two octaves either way; a null preset keeps the file's
     * own program. Violations throw IllegalStateException.
     */
    init {
      check(-24 <= transpose && 24 >= transpose) { "Invalid transpose: $transpose" }
      check(volume >= 0f && volume <= 1f) { "Invalid volume: $volume" }
      midiPresetOverride?.let {
        check(it in 0..127) { "Invalid midiPresetOverride: $it" }
      }
    }
  }

  /**
   * Edits the file in place. Resolution scales with tempo: 120 BPM keeps 1440, 60 BPM gives 720,
   * 180 BPM gives 2160.
   */
  fun MidiFile.setTempoAndChannelSettings(tempoBpm: Int,
                                          dynamicsCompression: Float = 0f,
                                          channelSettings: Map<Int, ChannelSettings>) {
    check(type == 0 || type == 1) { "Unexpected file type: $type"}
    // Every edit below reads tracks[0] alone, so other tracks would be left unchanged.
    check(trackCount == 1) { "Invalid track count: $trackCount" }
    check(channelSettings.keys.all { it in MIN_CHANNEL_INDEX..MAX_CHANNEL_INDEX+1 }) {
      "Invalid channel index: ${channelSettings.keys}"
    }

    // Update the MIDI resolution according to desired BPM
    resolution = ((tempoBpm.toDouble() / 120) * DEFAULT_MIDI_DIVISIONS).toInt()

    // All changes that are requested for change (such as changing volume, splitting notes,
    // changing instruments, etc) should be done on this pass event iterator.
    // NOTE: Muting isn't implemented
    val eventsToRemove = mutableListOf<MidiEvent>()
    for (e in tracks[0].events /* Only logical because we assert of exactly 1 track in the file */) {
      if (e !is ChannelEvent) { continue }

      // Channels missing from the map get defaults: no transpose, full volume and preset 0, so
      // their program changes are also set to 0.
      val settings = channelSettings[e.channel] ?: ChannelSettings()
      when (e) {
        is NoteOn -> {
          // Transpose runs first, so a note pushed outside 0..127 is dropped before its velocity
          // is touched. A NoteOn and its NoteOff share channel and pitch, so both are dropped
          // together.
          if (!e.transpose(settings)
              // Remove notes that end up unplayable
          ) { eventsToRemove += e }
          else if (!e.adjustVelocity(settings, dynamicsCompression)
              // Remove notes that end up with zero velocity
          ) { eventsToRemove += e }
        }

        is NoteOff -> {
          if (!e.transpose(settings)) {
            // Remove notes that end up unplayable
            eventsToRemove += e
          }
        }

        is ProgramChange -> {
          e.overrideInstruments(settings)
        }
      }
    }
    // Removal waits until iteration ends so the event collection isn't modified while being
    // iterated.
    tracks[0].events.removeAll(eventsToRemove)
  }

  // Transpose a note by a given amount. Return true if the note shifts to a valid MIDI value
  // or false if it shifts to an unplayable value (such as due to note overflow)
  fun NoteOn.transpose(channelSettings: ChannelSettings): Boolean {
    val newValue = noteValue + channelSettings.transpose
    if (newValue in MIN_NOTE_VALUE..MAX_NOTE_VALUE) {
      noteValue = newValue
      return true
    }
    return false
  }

  // Adjusts velocity by the given channel's preset volume, with a logarithmic function.
  // Return true if the note's shift results in a valid MIDI velocity, or false if the velocity
  // adjusts to zero.
  // dynamicsCompression is a factor between 0 (no compression) to 1 (maximum compression). It
  // should be a non-logarithmic multiplier.
  fun NoteOn.adjustVelocity(channelSettings: ChannelSettings, dynamicsCompression: Float): Boolean {
    // Zero velocity is a colloquial way of encoding a note-off. Don't attempt to modify this event
    if (velocity == 0) return true

    // toInt() truncates, so a very quiet result becomes 0 and the note is removed. Example:
    // velocity 100, no compression, volume 1 keeps 100.
    adjustedVelocity(velocity, dynamicsCompression, channelSettings.volume).also {
      if (it != 0) {
        velocity = it
        return true
      }
    }
    return false
  }


  // Transpose a note by a given amount. Return true if the note shifts to a valid MIDI value
  // or false if it shifts to an unplayable value (such as due to note overflow)
  fun NoteOff.transpose(channelSettings: ChannelSettings): Boolean {
    val newValue = noteValue + channelSettings.transpose
    if (newValue in MIN_NOTE_VALUE..MAX_NOTE_VALUE) {
      noteValue = newValue
      return true
    }
    return false
  }

  fun ProgramChange.overrideInstruments(channelSettings: ChannelSettings) {
    channelSettings.midiPresetOverride?.let { programNumber = it }
  }

  // Returns the value that results from adjusting var velocity by the desired proportion along
  // the logarithmic volume scale. Result will be between 0 and 127 inclusive.
  // Input velocity should be between 0 and 127 inclusive
  private fun adjustedVelocity(velocity: Int,
                               dynamicsCompression: Float, channelVelocity: Float): Int {
    check(velocity > 0) { "Shouldn't attempt to adjust velocity on silent note: $velocity" }

    // TODO: Just over-index into a pre-calculated array
    return (logConvert(channelVelocity) * velocityWithDynamicsCompression(velocity, dynamicsCompression)).toInt()
  }

  // dynamicsCompression is a factor between 0 (no compression) to 1 (maximum compression). It
  // should be a non-logarithmic multiplier that can used to reduce volume in addition to logConvert()
  private fun velocityWithDynamicsCompression(velocity: Int, dynamicsCompression: Float): Float {
    check(velocity in 0..127) { "velocity outside range 0-127, $velocity" }

    val canonicalCompression = dynamicsCompression
    // Linear blend toward 127: 0 keeps the velocity, 1 makes every note 127. Velocity 40 at 0.5
    // gives 83.5.
    return velocity * (1f - canonicalCompression) + MAX_NOTE_VALUE * canonicalCompression
  }

  // Input channelVelocity should be in range [0, 1].
  // Performs "adjustment" port of the preset volume to the logarithmic scale.
  // Output is rectified in range [0, 1]
  private fun logConvert(channelVelocity: Float): Float {
    check(channelVelocity in 0f..1f) { "channelVelocity outside of range [0,1]: $channelVelocity" }
    // Maps 0 to 0 and 1 to 1 along a log curve; volume 0.5 gives about 0.62.
    return ((Math.log(channelVelocity + LOG_CONVERT_CONST_EXP)
        + 0.5) / LOG_CONVERT_CONST_DENOM).toFloat()
  }

  private const val LOG_MULTIPLIER = 0.5
  private val LOG_CONVERT_CONST_EXP = Math.exp(-LOG_MULTIPLIER)
  /**
   * About 0.974, chosen so that logConvert(1) is exactly 1.
   */
  private val LOG_CONVERT_CONST_DENOM = LOG_MULTIPLIER + Math.log(1 + LOG_CONVERT_CONST_EXP)
}
