/*
 * Coroutine body that writes a zip archive. n creates a fresh instance through q for the given
 * scope and completion, then runs t, which streams each map key file into zipFile under its mapped
 * name. t reads one input at a time in the map's iteration order and copies it in 4096-byte
 * chunks. It closes each input, and finally the archive stream, passing on any failure. On success
 * it returns the unit value m_2.a.
 */
package app.gesture;

import com.renvodor.playscore.model.FeatureModelKt;

import h.a.g0;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import n.m_2;
import n.o.d;
import n.o.j.a.e;
import n.o.j.a.h_2;
import n.r.b.p_2;

@e(c = "com.renvodor.playscore.utils.FileUtils$createZipFile$2", f = "FileUtils.kt", l = {}, m = "invokeSuspend")
public final class CreateZipFileCoroutine extends h_2 implements p_2 {

    public g0 scope;
    public final File zipFile;
    public final Map<File, String> entries;


    @Override
    public Object n(Object o, Object o2) {
        g0 p1 = (g0) o;
        d<? super m_2> p2 = (d<? super m_2>) o2;
        // The caller's instance is only a template; each run happens on the copy q returns.
        return ((CreateZipFileCoroutine) (d) q(p1, p2)).t(m_2.a);
    }

    @Override
    public final Object t(Object $result) {
        try {
            // Rethrows if the coroutine was resumed with a failure, before any file is opened.
            FeatureModelKt.throwOnFailure($result);
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            Map<File, String> entries = this.entries;
            Throwable zipFailure = null;
            try {
                for (Map.Entry<File, String> entry : entries.entrySet()) {
                    File fileToZip = entry.getKey();
                    String filenameInZip = entry.getValue();
                    final String tag = FileUtils.TAG;
                    String message = "createZipFile(): adding file " + fileToZip + " to " + filenameInZip;

                    BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(fileToZip), 4096);
                    Throwable entryFailure = null;
                    try {
                        BufferedInputStream input = fileStream;
                        // The entry is opened before its bytes are written; putNextEntry also
                        // closes the previous entry.
                        zipStream.putNextEntry(new ZipEntry(filenameInZip));
                        byte[] bytes = new byte[4096];
                        while (true) {

                            int read = input.read(bytes);
                            // A negative count marks end of file; a zero-length read just writes
                            // nothing and loops again.
                            if (read < 0) {
                                break;
                            }
                            zipStream.write(bytes, 0, read);
                        }
                        zipStream.flush();


                    } catch (Throwable e) {
                        // The failure is kept so the finally block can hand it to closeFinally
                        // along with the stream; on success closeFinally gets null.
                        entryFailure = e;
                        throw e;

                    } finally {
                        FeatureModelKt.closeFinally(fileStream, entryFailure);

                    }


                }
                return m_2.a;
            } catch (Throwable e) {
                zipFailure = e;
                throw e;
            } finally {
                FeatureModelKt.closeFinally(zipStream, zipFailure);
            }
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked IOExceptions escape t, whose signature declares none.
            throw sneakyThrow(undeclared);
        }
    }

    public CreateZipFileCoroutine(File zipFile, Map<File, String> entries, d<? super CreateZipFileCoroutine> completion) {
        super(2, (d<Object>) completion);
        this.zipFile = zipFile;
        this.entries = entries;
    }

    @Override
    public final d<m_2> q(Object value, d<?> completion) {
        // Copies zipFile and entries and records the scope, leaving this instance untouched.
        CreateZipFileCoroutine it = new CreateZipFileCoroutine(this.zipFile, this.entries, (d<Object>) completion);
        it.scope = (g0) value;
        return (d<m_2>) (d) it;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
