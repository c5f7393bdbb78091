// Stand-in for the native synthesizer libnativeMidiSynth (not available), reached from the native
// methods of NativeMidiSynth through the JNI glue stubs/native/nativeMidiSynth.c. It makes no
// sound; it keeps what it was last told per channel (preset, controllers, notes on) to be read.
package com.renvodor.midiplayer;

import java.util.Map;
import java.util.TreeMap;

public final class NativeMidiSynthLib {
    public static boolean started;
    public static int soundFontSize;
    /** Notes started since the synth was started. */
    public static int notesPlayed;
    public static final int[] presets = new int[16];
    public static final Map<Integer, Map<Integer, Integer>> controllers = new TreeMap<>();
    /** channel -> (note -> volume) of the notes sounding now. */
    public static final Map<Integer, Map<Integer, Float>> notesOn = new TreeMap<>();

    public static synchronized long start(byte[] soundFont) {
        started = true;
        soundFontSize = soundFont.length;
        notesPlayed = 0;
        java.util.Arrays.fill(presets, 0);
        controllers.clear();
        notesOn.clear();
        return 1;
    }

    public static synchronized void stop() {
        started = false;
        notesOn.clear();
    }

    public static synchronized void channelMidiControl(int channel, int type, int value) {
        controllers.computeIfAbsent(channel, c -> new TreeMap<>()).put(type, value);
    }

    public static synchronized void channelSetPresetNumber(int channel, int preset) {
        presets[channel] = preset;
    }

    public static synchronized void channelNoteOff(int channel, int note) {
        Map<Integer, Float> notes = notesOn.get(channel);
        if (notes != null) notes.remove(note);
    }

    public static synchronized void channelNoteOn(int channel, int note, float volume) {
        notesOn.computeIfAbsent(channel, c -> new TreeMap<>()).put(note, volume);
        notesPlayed++;
    }

    public static synchronized void channelNoteOffAll(int channel) {
        notesOn.remove(channel);
    }
}
