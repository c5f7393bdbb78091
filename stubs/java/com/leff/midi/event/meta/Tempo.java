// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event.meta;

import com.leff.midi.util.MidiUtil;

/** Set-tempo meta event: microseconds per quarter note (mpqn). */
public class Tempo extends MetaEvent {
    public static final int TYPE = 0x51;

    public Tempo(long tick, long delta, int mpqn) {
        super(tick, delta, TYPE, MidiUtil.intToBytes(mpqn, 3));
    }

    public int getMpqn() {
        return MidiUtil.bytesToInt(data, 0, data.length);
    }

    public float getBpm() {
        return 60000000f / getMpqn();
    }

    public void setBpm(float bpm) {
        data = MidiUtil.intToBytes((int) (60000000f / bpm), 3);
    }
}
