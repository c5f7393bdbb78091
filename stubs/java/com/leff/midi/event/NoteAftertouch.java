// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

public class NoteAftertouch extends ChannelEvent {
    public NoteAftertouch(long tick, int channel, int note, int amount) {
        this(tick, 0, channel, note, amount);
    }

    public NoteAftertouch(long tick, long delta, int channel, int note, int amount) {
        super(NOTE_AFTERTOUCH, tick, delta, channel, note, amount);
    }

    public int getNoteValue() {
        return value1;
    }

    public void setNoteValue(int note) {
        value1 = note;
    }

    public int getAmount() {
        return value2;
    }

    public void setAmount(int amount) {
        value2 = amount;
    }
}
