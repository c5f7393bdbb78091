// Stand-in for the native recognition engine libReadScoreLib (not available), reached from the
// native methods of ReadScore through the JNI glue stubs/native/ReadScoreLib.c. It recognises no
// notes. Staves: groups of evenly spaced dark rows (rows more than half dark) on each page image;
// the page's staves form one system. Bars: the page width divided by 16 staff-line spacings. It
// writes a MIDI file (one quarter note a beat, 4 beats a bar, staff s on channel s, or on 2s and
// 2s+1 with optMIDISplitStaff) and a MusicXML file with one part a staff and one measure a bar;
// once a progress callback answers false it stops and writes nothing.
package uk.co.braredor.rscore;

import android.graphics.Point;
import android.util.Size;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.braredor.rscore.ex.FileOpenFailedException;
import uk.co.braredor.rscore.ex.RScoreException;
import uk.co.braredor.rscore.ex.TooManyStaffsException;

/**
 * Both public process overloads feed one private loop, which takes either the single given image
 * or pages pulled from the getter until it returns null or an image with zero width or height.
 * Each page runs through findStaves, appends equal-width BarInfo entries and reports progress.
 * writeMidi and writeMusicXml run only if no progress call answered false. They use the largest
 * staff count found on any page.
 */
public final class ReadScoreLib {
    /** Staves allowed while the optStaffLim flag is set. */
    public static final int FREE_STAFF_LIMIT = 2;
    /** Ticks per quarter note of the MIDI files it writes: the export (ExportDocumentDialogFragmentViewModel) scales 1440. */
    public static final int RESOLUTION = 1440;
    public static final int BEATS_PER_BAR = 4;

    public static Version getVersion() {
        return new Version(4, 339);
    }

    public static Result process(Options options, File midiFile, File xmlFile, BitmapImage image,
                                 ProgressNotification progress) throws RScoreException {
        return process(options, midiFile, xmlFile, () -> null, Collections.singletonList(image), progress);
    }

    public static Result process(Options options, File midiFile, File xmlFile, ImageGetter getter,
                                 ProgressNotification progress) throws RScoreException {
        return process(options, midiFile, xmlFile, getter, Collections.emptyList(), progress);
    }

    private static Result process(Options options, File midiFile, File xmlFile, ImageGetter getter,
                                  List<BitmapImage> given, ProgressNotification progress) throws RScoreException {
        List<BarInfo> bars = new ArrayList<>();
        int staffCount = 0;
        int page = 0;
        boolean stopped = false;
        while (true) {
            BitmapImage image = page < given.size() ? given.get(page) : given.isEmpty() ? getter.getNextPageImage() : null;
            if (image == null || image.getWidth() == 0 || image.getHeight() == 0) break;
            progress.willStartProcessingPage(page);
            if (!progress.progress(0f, page)) {
                stopped = true;
                break;
            }
            List<int[]> staves = findStaves(image);
            if ((options.flags & Options.Flags.optStaffLim.flag) != 0 && staves.size() > FREE_STAFF_LIMIT) {
                throw new TooManyStaffsException(staves.size() + " staves");
            }
            if (!staves.isEmpty()) {
                staffCount = Math.max(staffCount, staves.size());
                int top = staves.get(0)[0];
                int bottom = staves.get(staves.size() - 1)[1];
                int spacing = Math.max(1, (staves.get(0)[1] - staves.get(0)[0]) / 4);
                int barCount = Math.max(1, image.getWidth() / (16 * spacing));
                int barWidth = image.getWidth() / barCount;
                for (int b = 0; b < barCount; b++) {
                    bars.add(new BarInfo(new BarlinePos(new Point(b * barWidth, bottom), bottom - top),
                            new BarlinePos(new Point((b + 1) * barWidth - 1, bottom), bottom - top),
                            bars.size() * BEATS_PER_BAR * 1000, BEATS_PER_BAR * 1000, page, 0, 0));
                }
            }
            progress.hasFinishedProcessingPage(page, new Size(image.getWidth(), image.getHeight()),
                    new Status(staves.isEmpty() ? 0 : Status.StatusFlags.Music.flag));
            page++;
        }
        // A run the caller stopped (progress answered false) writes no files.
        if (!progress.progress(1f, page) || stopped) return new Result(new ArrayList<>(), 0, new Status(0));
        boolean split = (options.flags & Options.Flags.optMIDISplitStaff.flag) != 0;
        try {
            writeMidi(midiFile, bars.size(), staffCount, split);
            writeMusicXml(xmlFile, options.software, bars.size(), staffCount);
        } catch (IOException e) {
            throw new FileOpenFailedException(e.getMessage());
        }
        return new Result(bars, staffCount, new Status(bars.isEmpty() ? 0 : Status.StatusFlags.Music.flag));
    }

    /** Each staff as {top row, bottom row}: 3 or more dark lines with even gaps. */
    static List<int[]> findStaves(BitmapImage image) {
        int width = image.getWidth();
        int[] pixels = image.getImageData();
        List<Integer> lines = new ArrayList<>();
        boolean inLine = false;
        for (int y = 0; y < image.getHeight(); y++) {
            int dark = 0;
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int luminance = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                if ((c >>> 24) > 127 && luminance < 128) dark++;
            }
            boolean isLine = dark * 2 > width;
            if (isLine && !inLine) lines.add(y);
            inLine = isLine;
        }
        List<int[]> staves = new ArrayList<>();
        int first = 0;
        for (int i = 1; i <= lines.size(); i++) {
            int gap = first + 1 < lines.size() ? lines.get(first + 1) - lines.get(first) : 0;
            boolean even = i < lines.size() && i > first
                    && Math.abs(lines.get(i) - lines.get(i - 1) - gap) * 4 <= gap;
            if (!even) {
                if (i - first >= 3) staves.add(new int[]{lines.get(first), lines.get(i - 1)});
                first = i;
            }
        }
        return staves;
    }

    private static void writeMidi(File file, int barCount, int staffCount, boolean split) throws IOException {
        MidiTrack track = new MidiTrack();
        track.insertEvent(new Tempo(0, 0, 500000));
        int channels = split ? 2 * staffCount : staffCount;
        for (int channel = 0; channel < channels; channel++) track.insertEvent(new ProgramChange(0, channel, 0));
        for (int beat = 0; beat < barCount * BEATS_PER_BAR; beat++) {
            for (int channel = 0; channel < channels; channel++) {
                int staff = split ? channel / 2 : channel;
                int note = Math.max(24, 76 - 8 * staff) - 7 * (split ? channel % 2 : 0) + 2 * (beat % BEATS_PER_BAR);
                track.insertEvent(new NoteOn((long) beat * RESOLUTION, channel, note, 80));
                track.insertEvent(new NoteOff((long) (beat + 1) * RESOLUTION - 1, channel, note, 0));
            }
        }
        track.endOfTrackDelta = 1;
        new MidiFile(RESOLUTION, Collections.singletonList(track)).writeToFile(file);
    }

    private static void writeMusicXml(File file, String software, int barCount, int staffCount) throws IOException {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<score-partwise version=\"3.1\">");
            out.println("<identification><encoding><software>" + software + "</software></encoding></identification>");
            out.println("<part-list>");
            for (int s = 1; s <= staffCount; s++) {
                out.println("<score-part id=\"P" + s + "\"><part-name>Staff " + s + "</part-name></score-part>");
            }
            out.println("</part-list>");
            for (int s = 1; s <= staffCount; s++) {
                out.println("<part id=\"P" + s + "\">");
                for (int b = 1; b <= barCount; b++) {
                    out.print("<measure number=\"" + b + "\">");
                    if (b == 1) out.print("<attributes><divisions>1</divisions><time><beats>" + BEATS_PER_BAR
                            + "</beats><beat-type>4</beat-type></time></attributes>");
                    out.println("<note><rest measure=\"yes\"/><duration>" + BEATS_PER_BAR + "</duration></note></measure>");
                }
                out.println("</part>");
            }
            out.println("</score-partwise>");
        }
    }
}
