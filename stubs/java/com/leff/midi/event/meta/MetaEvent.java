// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import varint.VarInt;

/** A meta event (status 0xFF): type, then length and data. Kept as read when no subclass knows it. */
public class MetaEvent extends MidiEvent {
    protected final int type;
    protected byte[] data;

    public MetaEvent(long tick, long delta, int type, byte[] data) {
        super(tick, delta);
        this.type = type;
        this.data = data;
    }

    @Override
    protected int getStatusByte() {
        return 0xFF;
    }

    @Override
    protected byte[] getData() {
        byte[] length = new VarInt(data.length).bytes;
        byte[] bytes = new byte[1 + length.length + data.length];
        bytes[0] = (byte) type;
        System.arraycopy(length, 0, bytes, 1, length.length);
        System.arraycopy(data, 0, bytes, 1 + length.length, data.length);
        return bytes;
    }
}
