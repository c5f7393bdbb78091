// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

import com.leff.midi.event.meta.EndOfTrack;
import com.leff.midi.event.meta.MetaEvent;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.util.MidiUtil;

import varint.VarInt;

/** One track event: absolute tick, delta to the event before it, status byte and data bytes. */
public abstract class MidiEvent implements Comparable<MidiEvent> {
    private static final AtomicLong created = new AtomicLong();
    /** Events of one tick keep the order in which they were made (file order when read). */
    private final long order = created.getAndIncrement();
    public long tick;
    public VarInt delta;

    protected MidiEvent(long tick, long delta) {
        this.tick = tick;
        this.delta = new VarInt((int) delta);
    }

    public long getTick() {
        return tick;
    }

    public void setDelta(long delta) {
        this.delta.encode((int) delta);
    }

    protected abstract int getStatusByte();

    /** The bytes after the status byte. */
    protected abstract byte[] getData();

    /** Size without the delta, with the status byte. */
    public int getEventSize() {
        return 1 + getData().length;
    }

    /** False when running status lets the writer leave the status byte out. */
    public boolean requiresStatusByte(MidiEvent previous) {
        return true;
    }

    public void writeToFile(OutputStream out, boolean writeType) throws IOException {
        out.write(delta.bytes);
        if (writeType) out.write(getStatusByte());
        out.write(getData());
    }

    @Override
    public int compareTo(MidiEvent other) {
        return tick != other.tick ? Long.compare(tick, other.tick) : Long.compare(order, other.order);
    }

    /** Reads the event after its delta; status is the running status, first a data byte already read or -1. */
    public static MidiEvent parse(long tick, long delta, int status, int first, InputStream in) throws IOException {
        if (status == 0xFF) {
            int type = in.read();
            byte[] data = new byte[new VarInt(in).value];
            in.read(data);
            if (type == Tempo.TYPE) return new Tempo(tick, delta, MidiUtil.bytesToInt(data, 0, data.length));
            if (type == EndOfTrack.TYPE) return new EndOfTrack(tick, delta);
            return new MetaEvent(tick, delta, type, data);
        }
        if (status == 0xF0 || status == 0xF7) {
            // System exclusive data is skipped: nothing in the app uses it
            in.skip(new VarInt(in).value);
            return null;
        }
        int type = status >> 4;
        int channel = status & 0x0F;
        int value1 = first >= 0 ? first : in.read();
        int value2 = type == ChannelEvent.PROGRAM_CHANGE || type == ChannelEvent.CHANNEL_AFTERTOUCH ? 0 : in.read();
        switch (type) {
            case ChannelEvent.NOTE_OFF: return new NoteOff(tick, delta, channel, value1, value2);
            case ChannelEvent.NOTE_ON: return new NoteOn(tick, delta, channel, value1, value2);
            case ChannelEvent.NOTE_AFTERTOUCH: return new NoteAftertouch(tick, delta, channel, value1, value2);
            case ChannelEvent.CONTROLLER: return new Controller(tick, delta, channel, value1, value2);
            case ChannelEvent.PROGRAM_CHANGE: return new ProgramChange(tick, delta, channel, value1);
            default: return new ChannelEvent(type, tick, delta, channel, value1, value2);
        }
    }
}
