// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.leff.midi.util.MidiUtil;

/** A Standard MIDI File: MThd header (type, track count, ticks per quarter note), then the MTrk chunks. */
public class MidiFile {
    public static final byte[] IDENTIFIER = {'M', 'T', 'h', 'd'};

    public int type;
    public int trackCount;
    public int resolution;
    public final List<MidiTrack> tracks = new ArrayList<>();

    /**
     * A negative resolution is kept as given here, unlike the library, which replaces it with its
     * default resolution.
     */
    public MidiFile(int resolution, List<MidiTrack> tracks) {
        this.resolution = resolution;
        this.tracks.addAll(tracks);
        this.trackCount = tracks.size();
        this.type = trackCount > 1 ? 1 : 0;
    }

    public MidiFile(InputStream source) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(source));
        byte[] header = new byte[14];
        in.readFully(header);
        if (!MidiUtil.bytesEqual(header, IDENTIFIER, 0, 4)) throw new IOException("File identifier not MThd");
        in.skipBytes(MidiUtil.bytesToInt(header, 4, 4) - 6);
        type = MidiUtil.bytesToInt(header, 8, 2);
        trackCount = MidiUtil.bytesToInt(header, 10, 2);
        resolution = MidiUtil.bytesToInt(header, 12, 2);
        for (int i = 0; i < trackCount; i++) tracks.add(new MidiTrack(in));
    }

    public void writeToFile(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(IDENTIFIER);
            out.write(MidiUtil.intToBytes(6, 4));
            out.write(MidiUtil.intToBytes(type, 2));
            out.write(MidiUtil.intToBytes(trackCount, 2));
            out.write(MidiUtil.intToBytes(resolution, 2));
            for (MidiTrack track : tracks) track.writeToFile(out);
        }
    }
}
