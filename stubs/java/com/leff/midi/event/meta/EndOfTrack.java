// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event.meta;

public class EndOfTrack extends MetaEvent {
    public static final int TYPE = 0x2F;

    public EndOfTrack(long tick, long delta) {
        super(tick, delta, TYPE, new byte[0]);
    }
}
