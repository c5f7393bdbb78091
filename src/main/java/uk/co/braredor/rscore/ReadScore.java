/*
 * Native score reader: built with Options plus MIDI and XML File values, it runs a process
 * overload on one BitmapImage or on pages from an ImageGetter, reporting through a
 * ProgressNotification and returning a Result.
 */
package uk.co.braredor.rscore;

import java.io.File;

public class ReadScore{
    private final Options options;
    private final File midiFile;
    private final File xmlFile;
    public static final int kMinPDFPageWidth = 2000;
    public static final int kMaxPDFPageWidth = 3300;
    public static final int kMaxImages = 100;

    public  ReadScore(Options options, File midiFile, File xmlFile){
        this.options=options;
        this.midiFile=midiFile;
        this.xmlFile=xmlFile;
    }

    public static native Version getVersion();

    public enum Orientation{
        ROT0, ROT90, ROT180, ROT270
    }
    public native Result process(BitmapImage bmp, ProgressNotification progressCb);
    public native Result process(ImageGetter imageGetter, ProgressNotification progressCb);
}
