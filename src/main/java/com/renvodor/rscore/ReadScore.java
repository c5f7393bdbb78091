/*
 * Wraps the native recognition library, whose static methods convert one page image into a Page
 * handle and combine handles into a Result, given the stored MIDI and XML files. The Builder ORs
 * flag sets into two Options, one for page conversion and one for combining. The instance process
 * method converts each uncached page as a task on a ConcurrentTaskExecutor, gathering handles in a
 * synchronized map, then combines them in key order. It throws ConvertFailedException if the
 * executor fails, processing was cancelled or combining reports an error.
 */
package com.renvodor.rscore;

import android.content.Context;
import android.util.Log;

import com.renvodor.rscore.async.CancelledListener;
import com.renvodor.rscore.async.ConcurrentTaskExecutor;
import com.renvodor.rscore.ex.ConvertFailedException;
import com.renvodor.rscore.ex.RScoreException;
import com.renvodor.rscore.ocr.OCREngine;
import com.renvodor.rscore.ocr.OCREngineImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReadScore {

    /**
     * Rotation of a page image, as reported by BitmapImage.getOrientation.
     */
    public enum Orientation {
        ROT0,
        ROT90,
        ROT180,
        ROT270
    }

    final int kMaxImages = 150;
    final int kMinPDFPageWidth = 2200; //min width of image rendered from PDF
    final int kMaxPDFPageWidth = 3600; //max width of image rendered from PDF
    final int kMaxCandidates = 1;

    private final ConcurrentTaskExecutor concurrentTaskExecutor;

    private final File midi0File;
    private final File midi1File;
    private final File xmlFile;
    private final Options combineOptions;
    private final Options pageOptions;

    /**
     * setPageFlags and setCombineFlags must both be called before build, since build iterates both
     * sets.
     */
    public static class Builder {
        private final String software;
        private final File midi0File;
        private final File midi1File;
        private final File xmlFile;
        private final String licence;
        private Set<Options.PageFlags> pageFlags;
        private Set<Options.CombineFlags> combineFlags;
        private int isoSigCount;
        private int midiIntroBars;
        /**
         * Stays null unless set; the instance process method calls executeTasks on it, so one must
         * be supplied before that method is used.
         */
        private ConcurrentTaskExecutor concurrentTaskExecutor = null;

        public Builder(String software, File midi0File, File midi1File, File xmlFile, String licence) {
            this.software = software;
            this.midi0File = midi0File;
            this.midi1File = midi1File;
            this.xmlFile = xmlFile;
            this.licence = licence;
        }

        public ReadScore build() {
            // Each enum contributes its bit by OR, so a page set of optOCR and optQuick gives 0x40
            // | 0x20000 = 0x20040, and an empty set gives 0.
            int pageFlagValue = 0;
            int combineFlagValue = 0;
            for (Options.PageFlags flags: pageFlags)
                pageFlagValue |= flags.flag;
            for (Options.CombineFlags flags: combineFlags)
                combineFlagValue |= flags.flag;
            final Options pageOptions = new Options(software, pageFlagValue, isoSigCount, midiIntroBars, "");
            final Options combineOptions = new Options(software, combineFlagValue, isoSigCount, midiIntroBars, licence);
            return new ReadScore(pageOptions, combineOptions, midi0File, midi1File, xmlFile, concurrentTaskExecutor);
        }

        public Builder setPageFlags(Set<Options.PageFlags> pageFlags) {
            this.pageFlags = pageFlags;
            return this;
        }

        public Builder setCombineFlags(Set<Options.CombineFlags> combineFlags) {
            this.combineFlags = combineFlags;
            return this;
        }

        public Builder setIsoSigCount(int isoSigCount) {
            this.isoSigCount = isoSigCount;
            return this;
        }

        public Builder setMidiIntroBars(int midiIntroBars) {
            this.midiIntroBars = midiIntroBars;
            return this;
        }

        public Builder setConcurrentTaskExecutor(ConcurrentTaskExecutor concurrentTaskExecutor) {
            this.concurrentTaskExecutor = concurrentTaskExecutor;
            return this;
        }
    }

    public ReadScore(final Options pageOptions,
                     final Options combineOptions,
                     final File midi0File,
                     final File midi1File,
                     final File xmlFile,
                     ConcurrentTaskExecutor concurrentTaskExecutor) {
        this.pageOptions = pageOptions;
        this.combineOptions = combineOptions;
        this.midi0File = midi0File;
        this.midi1File = midi1File;
        this.xmlFile = xmlFile;
        this.concurrentTaskExecutor = concurrentTaskExecutor;
    }

    public static native String getExpiry();

    public static native Version getVersion();

    public static native Result process(ImageGetter imgGetter, ProgressNotification progress) throws RScoreException;

    public static native Result combinePages(Context context, Options options,
                                             Page[] pages,
                                             CombineProgress progress,
                                             File midi0File,
                                             File midi1File,
                                             File xmlFile,
                                             File accFile) throws RScoreException;

    public static native Page convertPage(Context context, int tspModel, String pageKey, BitmapImage image, PageProgress progress, OCREngine ocrEngine) throws RScoreException;

    public native Result process(BitmapImage bitmap, ProgressNotification progressNotification) throws RScoreException;

    public Result process(Context context,
                          final String[] allPageKeys,
                          final Map<String, Page> pages,
                          final PageImageGetter imgGetter,
                          final PageProgress progress,
                          final CombineProgress combineProgress,
                          OnPageConvertListener listener,
                          CancelledListener cancelledListener) throws RScoreException {

        // Copy cached pages
        final Map<String, Page> pageList = Collections.synchronizedMap(new HashMap<>(pages));
        // One task per page still to convert; pageList above is a copy of the cache, synchronized
        // because these tasks may put into it at the same time.
        final ArrayList<Runnable> runnables = new ArrayList<>();

        for (final String pageKey: allPageKeys) {
            // Cached pages are reused unconverted; a key listed twice and not cached gets two
            // tasks and appears twice among the combined pages.
            if (pages.containsKey(pageKey)) {
                continue;
            }
            runnables.add(() -> {
                BitmapImage image = null;
                try {
                    image = imgGetter.imageForPage(pageKey);
                } catch (Exception e) {
                    // If the image cannot be fetched the task only logs and returns, so that page
                    // is missing from the combined result.
                    Log.e("ReadScore", "failed to get image for page", e);
                    return;
                }
                final OCREngine ocrEngine = new OCREngineImpl();
                try {
                    // The page options' flags value goes in as the native tspModel argument; a
                    // converted page is stored before the listener hears of it.
                    final Page pageResult = convertPage(context, pageOptions.flags, pageKey, image, progress, ocrEngine);
                    pageList.put(pageKey, pageResult);
                    listener.onPageConverted(pageResult);
                } catch (Exception e) {
                    // A conversion failure is only logged, leaving the page out like a failed
                    // image fetch.
                    Log.e("ReadScore", "failed to convert page", e);
                }
            });
        }

        // Runtime exceptions from the executor are rethrown as ConvertFailedException with the
        // original message appended.
        try {
            concurrentTaskExecutor.executeTasks(runnables.toArray(new Runnable[0]), cancelledListener);
        } catch (final RuntimeException e) {
            throw new ConvertFailedException("Execution exception was thrown when converting a page.\n" + e.getMessage());
        }

        // Checked only after executeTasks returns, so a cancel skips combining whatever pages were
        // converted.
        if (cancelledListener.isCancelled()) {
            throw new ConvertFailedException("Processing was cancelled");
        }

        final ArrayList<Page> pageResults = new ArrayList<>();
        // Results follow allPageKeys order, not completion order; with keys a, b, c where b
        // failed, the pages combined are a then c.
        for (String pageKey: allPageKeys) {
            Page pageResult = pageList.get(pageKey);
            if (pageResult != null) {
                pageResults.add(pageResult);
            }
        }
        Page[] pagesToProcess = pageResults.toArray(new Page[0]);
        Log.i("ReadScore", "call combinePages for " + pagesToProcess.length + " pages");
        // accFile is passed as null; a nonzero error becomes an exception, so a returned Result
        // always has error 0.
        final Result result = combinePages(context, combineOptions, pagesToProcess,
                combineProgress,
                midi0File, midi1File, xmlFile, null);
        if (result.error != 0) {
            throw new ConvertFailedException("Failed to combine pages " + result.error);
        }
        return result;
    }

}
