package app.gesture;

import com.renvodor.playscore.model.FeatureModelKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import n.r.c.e;
import n.r.c.k_2;
import n.r.c.v;

public final class FileUtils {
    public static final FileUtils INSTANCE = null;

    public static final String TAG = ((e) v.a(FileUtils.class)).b();

    /**
     * Copies the whole stream into outputFile in 4096-byte chunks and replaces any existing
     * content. The input stream is closed too, on success and on failure.
     */
    public static final void copyToFile(InputStream inputStream, File outputFile) {
        try {
            k_2.e(inputStream, "inputStream");
            k_2.e(outputFile, "outputFile");
            try {
                FileOutputStream outputSteam = new FileOutputStream(outputFile);
                try {
                    byte[] buffer = new byte[4096];
                    while (true) {

                        int read = inputStream.read(buffer);
                        // read returns -1 only at the end of the stream. A read of 0 bytes just
                        // loops again.
                        if (read >= 0) {
                            outputSteam.write(buffer, 0, read);
                        } else {
                            outputSteam.flush();
                            break;
                        }
                    }
                } catch (Throwable th) {
                    // Closes the output stream before the error leaves this block.
                    try {
                        throw th;
                    } finally {
                        FeatureModelKt.closeFinally(outputSteam, th);
                    }
                }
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
            // Checked exceptions, IOException included, escape without being declared.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Recursive byte total. A missing path gives 0, and so does a directory whose listFiles
     * returns null. A plain file gives its length. The result is a double so it can feed
     * bytesToMegabytes.
     */
    public static final double directorySize(File file) {
        k_2.e(file, "<this>");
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
                    k_2.d(it, "it");
                    total += directorySize(it);
                }
                return total;
            }
        }
        return size;
    }

    /**
     * Reads to the end and closes the stream, also when reading fails, so callers must not reuse
     * it.
     */
    public static final byte[] readBytes(InputStream inputStream) throws IOException {
        k_2.e(inputStream, "inputStream");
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
     * Binary megabytes: 5,242,880 bytes / 1024 / 1024 = 5.0.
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
     * Wraps an f.d.a.a.a_2 raised while unzipping. Equality and hash go by that wrapped throwable
     * alone.
     */
    public static final class UnzipFailure extends s.c implements UnzipError {
        public final f.d.a.a.a_2 cause;

        public UnzipFailure(f.d.a.a.a_2 throwable) {
            super(throwable);
            k_2.e(throwable, "throwable");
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

            if (!k_2.a(this.cause, that.cause)) {
                return false;
            }

            return true;
        }


        public int hashCode() {
            return cause.hashCode();
        }


        public String toString() {
            return "UnzipErr(throwable=" + cause + ')';
        }
    }


    public interface UnzipError {
    }
}
