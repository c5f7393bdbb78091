/*
 * Static helpers for copying streams, measuring directories and building or extracting zip
 * archives. The stream helpers take ownership of the InputStream they are given and close it on
 * success or failure. unzip checks each entry's target path, creates folders as needed and hands
 * each file entry to copyToFile. It turns ZipExceptions into a Result2 failure, while other
 * IOExceptions propagate.
 */
package app.gesture;

import com.renvodor.playscore.model.FeatureModelKt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class FileUtils {
    public static final FileUtils INSTANCE = null;

    /**
     * Read as the tag value by both coroutine classes.
     */
    public static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Copies in 4096-byte chunks until read returns -1. The output file is created or truncated
     * first, and it is closed before the input.
     */
    public static final void copyToFile(InputStream inputStream, File outputFile) {
        try {
            Intrinsics.checkNotNullParameter(inputStream, "inputStream");
            Intrinsics.checkNotNullParameter(outputFile, "outputFile");
            try {
                FileOutputStream outputSteam = new FileOutputStream(outputFile);
                try {
                    byte[] buffer = new byte[4096];
                    while (true) {

                        int read = inputStream.read(buffer);
                        if (read >= 0) {
                            outputSteam.write(buffer, 0, read);
                        } else {
                            outputSteam.flush();
                            break;
                        }
                    }
                } catch (Throwable th) {
                    // Rethrowing inside try lets the finally close the output with the failure
                    // attached, and then the outer handler closes the input too.
                    try {
                        throw th;
                    } finally {
                        FeatureModelKt.closeFinally(outputSteam, th);
                    }
                }
                // Normal path: the output is closed with no failure to attach, then control falls
                // through to close the input.
                FeatureModelKt.closeFinally(outputSteam, null);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    FeatureModelKt.closeFinally(inputStream, th);
                }
            }
            FeatureModelKt.closeFinally(inputStream, null);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Recursive: a missing path gives 0, a plain file gives its length, and a directory gives the
     * sum over its children. A directory that cannot be listed, where listFiles returns null, also
     * counts as 0.
     */
    public static final double directorySize(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        double size = 0.0d;
        if (file.exists()) {
            if (!file.isDirectory()) {
                return (double) file.length();
            }
            File[] children = file.listFiles();
            if (children != null) {
                int index = 0;
                int length = children.length;
                double total = 0.0d;
                while (index < length) {
                    File it = children[index];
                    index++;
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    total += directorySize(it);
                }
                return total;
            }
        }
        return size;
    }

    /**
     * Reads the stream to its end and closes it, also when reading fails.
     */
    public static final byte[] readBytes(InputStream inputStream) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        byte[] bytes;
        try {
            bytes = FeatureModelKt.readBytes(inputStream);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                FeatureModelKt.closeFinally(inputStream, th);
            }
        }
        FeatureModelKt.closeFinally(inputStream, null);
        return bytes;
    }

    /**
     * Divides by 1024 twice: 1048576 bytes gives 1.0, and 524288 gives 0.5.
     */
    public static final double bytesToMegabytes(double bytes) {
        final int factor = 1024;
        return (bytes / factor) / factor;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Writes each map key file into zipFile under its mapped value as the entry name. A failure on
     * one entry stops the whole archive and leaves the partly written zipFile in place.
     */
    public static final void zipFiles(File zipFile, Map<File, String> entries) throws IOException {
        // The archive stream is closed by try-with-resources, which also finishes the zip.
        try (ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // Entries are written in the map's iteration order, one input open at a time.
            for (Map.Entry<File, String> entry : entries.entrySet()) {
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(entry.getKey()), 4096)) {
                    zipStream.putNextEntry(new ZipEntry(entry.getValue()));
                    byte[] bytes = new byte[4096];
                    int read;
                    while ((read = input.read(bytes)) >= 0) {
                        zipStream.write(bytes, 0, read);
                    }
                    zipStream.flush();
                }
            }
        }
    }

    /**
     * Extracts zipFile into destination. A file that is no zip archive, or an entry that would land
     * outside destination, is returned as an UnzipFailure; other IOExceptions are thrown.
     */
    public static final Result2<Unit, UnzipError> unzip(File zipFile, File destination) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            // The trailing separator makes the prefix test exact: with destination /data/out, a
            // target /data/outside/x no longer matches /data/out/.
            String root = destination.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                File target = new File(destination, entry.getName());
                // Canonical paths resolve .. segments, so an entry named ../x.txt resolves above
                // destination and is refused. The exception is thrown here so the catch below
                // turns it into a failure; entries already extracted stay on disk.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new ZipException("File is outside extraction target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created for each file, since archives need not list directory
                    // entries before their files.
                    target.getParentFile().mkdirs();
                    // copyToFile closes the entry stream once the file is written.
                    copyToFile(zip.getInputStream(entry), target);
                }
            }
            return new Result2.Success<>(Unit.INSTANCE);
        } catch (ZipException err) {
            // Covers both ZipFile rejecting a non-zip file and the path check above.
            return new Result2.Failure<>(new UnzipFailure(err));
        }
    }

    /**
     * Wraps a ZipException raised while unzipping. Equality and hash go by that wrapped throwable
     * alone.
     */
    public static final class UnzipFailure extends Result2.ExceptionError implements UnzipError {
        public final ZipException cause;

        public UnzipFailure(ZipException throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(throwable, "throwable");
            this.cause = throwable;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof UnzipFailure)) {
                return false;
            }

            UnzipFailure that = (UnzipFailure) other;

            if (!Intrinsics.areEqual(this.cause, that.cause)) {
                return false;
            }

            return true;
        }


        public int hashCode() {
            // Matches equals, which looks only at cause, so equal failures hash alike.
            return cause.hashCode();
        }


        public String toString() {
            return "UnzipErr(throwable=" + cause + ')';
        }
    }


    /**
     * Marker with no members, implemented here by UnzipFailure, so callers of unzip can match on
     * the error type.
     */
    public interface UnzipError {
    }
}
