package app.midi2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Playback contract for a MIDI player. Positions and seek targets taking millis or Ms are in
 * milliseconds.
 */
public interface PlaybackControl {
  /**
   * Interface fields are implicitly public static final, so this is fixed at 0 when the interface
   * initialises.
   */
  int initialTick = defaultInitialTick();

  static int defaultInitialTick() {
    return 0;
  }

  boolean isPlaying();

  boolean isSeeking();

  void setTrackVolume(int channel, float volume);

  boolean loadMidi(InputStream inputStream) throws IOException, m.a.a.a.a.a_2;

  void play();

  void pause();

  void rewind();

  void seekTo(long destinationMillis);

  boolean isReady();

  void release();

  Integer getProgram();

  void setInstrumentMap(Map<Integer, Integer> instruments);

  void setTempo(float multiplier);

  float getTempo();

  void setPitch(float semitones);

  void setLoop(int from, int to);

  boolean isLooping();

  void setLoopRange(long start, long end);

  long getPosition();

  void skipTo(long millis, long keepCurrentDeltaMs);

  void reset();

  void scheduleNote(long atMs, long msDuration, int noteValue);

  void sendSysex(byte[] bytes);

  void scheduleRange(long start, long mid, long end);
}
