// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeSet;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.EndOfTrack;
import com.leff.midi.util.MidiUtil;

import varint.VarInt;

/** An MTrk chunk: events sorted by tick; closed once its end-of-track event is in. */
public class MidiTrack {
    public static final byte[] IDENTIFIER = {'M', 'T', 'r', 'k'};

    public final TreeSet<MidiEvent> events = new TreeSet<>();
    public boolean closed;
    /** Chunk length in bytes, valid while sizeNeedsRecalculating is false. */
    public int size;
    public boolean sizeNeedsRecalculating;
    /** Ticks from the last event to the end of the track. */
    public long endOfTrackDelta;

    public MidiTrack() {
    }

    /** Reads one MTrk chunk from the stream; its end-of-track event is left out (the track stays open). */
    public MidiTrack(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[8];
        data.readFully(header);
        if (!MidiUtil.bytesEqual(header, IDENTIFIER, 0, 4)) throw new IOException("Track identifier not MTrk");
        byte[] body = new byte[MidiUtil.bytesToInt(header, 4, 4)];
        data.readFully(body);
        ByteArrayInputStream chunk = new ByteArrayInputStream(body);
        long tick = 0;
        int status = 0;
        while (chunk.available() > 0) {
            VarInt delta = new VarInt(chunk);
            tick += delta.value;
            int first = chunk.read();
            if (first >= 0x80) {
                status = first;
                first = -1;
            }
            MidiEvent event = MidiEvent.parse(tick, delta.value, status, first, chunk);
            if (status >= 0xF0) status = 0; // only channel events set the running status
            if (event instanceof EndOfTrack) {
                endOfTrackDelta = delta.value;
                break;
            }
            if (event != null) events.add(event);
        }
        size = body.length;
    }

    public long getLengthInTicks() {
        return events.isEmpty() ? 0 : events.last().tick;
    }

    public void insertEvent(MidiEvent event) {
        if (closed) throw new IllegalStateException("Cannot add an event to a closed track");
        MidiEvent previous = events.floor(event);
        MidiEvent next = events.ceiling(event);
        events.add(event);
        sizeNeedsRecalculating = true;
        event.setDelta(previous != null ? event.tick - previous.tick : event.tick);
        if (next != null) next.setDelta(next.tick - event.tick);
        if (event instanceof EndOfTrack) closed = true;
    }

    public void closeTrack() {
        insertEvent(new EndOfTrack(getLengthInTicks() + endOfTrackDelta, 0));
    }

    public int getSize() {
        if (sizeNeedsRecalculating) {
            size = 0;
            MidiEvent last = null;
            for (MidiEvent event : events) {
                size += event.delta.byteCount + event.getEventSize() - (event.requiresStatusByte(last) ? 0 : 1);
                last = event;
            }
            sizeNeedsRecalculating = false;
        }
        return size;
    }

    public void writeToFile(OutputStream out) throws IOException {
        if (!closed) closeTrack();
        out.write(IDENTIFIER);
        out.write(MidiUtil.intToBytes(getSize(), 4));
        MidiEvent last = null;
        for (MidiEvent event : events) {
            event.writeToFile(out, event.requiresStatusByte(last));
            last = event;
        }
    }
}
