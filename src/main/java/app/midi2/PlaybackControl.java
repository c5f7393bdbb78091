/*
 * Contract for a MIDI playback engine covering loading a sequence, play and pause, seeking and
 * looping, and per-channel and tempo adjustments. The file loader and stop are built on the
 * abstract methods.
 */
package app.midi2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.sound.midi.InvalidMidiDataException;

public interface PlaybackControl {
  /**
   * Interface fields are implicitly static final, so initialTick is one shared constant set from
   * defaultInitialTick, which returns 0.
   */
  int initialTick = defaultInitialTick();

  static int defaultInitialTick() {
    return 0;
  }

  boolean isLoaded();

  boolean isAtEnd();

  void setTrackVolume(int channel, float volume);

  void setTrackVoiceVolume(int channel, float volume);

  boolean loadMidi(InputStream inputStream) throws IOException, InvalidMidiDataException;

  /**
   * Opens the file, hands the stream to the abstract loadMidi, and closes it through
   * try-with-resources even when loading throws.
   */
  default boolean loadMidi(File file) throws IOException, InvalidMidiDataException {
    try (InputStream input = new java.io.FileInputStream(file)) {
      return loadMidi(input);
    }
  }

  void clearLoop();

  void pause();

  /**
   * By default, stopping does exactly what pause does; implementations may override it.
   */
  default void stop() {
    pause();
  }

  void removeAllRepeatsAndSkips();

  void seekTo(long destinationMillis);

  boolean play();

  void release();

  Integer getResolution();

  void setInstrumentMap(Map<Integer, Integer> instruments);

  void setTempo(float multiplier);

  float getTempoFactor();

  void setDynamicsCompression(float amount);

  void setTranspose(int channel, int semitones);

  boolean isPlaying();

  void setLoopRange(long start, long end);

  long getTickPosition();

  void skipTo(long millis, long keepCurrentDeltaMs);

  void reset();

  void setLoop(long start, long end, int count);

  void sendSysex(byte[] bytes);

  void scheduleRange(long start, long mid, long end);
}
