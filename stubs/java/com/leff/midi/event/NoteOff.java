// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

public class NoteOff extends ChannelEvent {
    public NoteOff(long tick, int channel, int note, int velocity) {
        this(tick, 0, channel, note, velocity);
    }

    public NoteOff(long tick, long delta, int channel, int note, int velocity) {
        super(NOTE_OFF, tick, delta, channel, note, velocity);
    }

    public int getNoteValue() {
        return value1;
    }

    public void setNoteValue(int note) {
        value1 = note;
    }

    public int getVelocity() {
        return value2;
    }

    public void setVelocity(int velocity) {
        value2 = velocity;
    }
}
