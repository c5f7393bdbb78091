/*
 * Coroutine body for extracting an archive. n builds a fresh instance through q and runs t, which
 * calls k.c0.a_2.Q with zipFile and destination. A normal return yields s.b holding the unit
 * value. An f.d.a.a.a_2 is wrapped as s.a_2 around an UnzipFailure, and an IOException is rethrown
 * unchanged.
 */
package app.gesture;

import com.renvodor.playscore.model.FeatureModelKt;

import h.a.g0;

import java.io.File;
import java.io.IOException;

import n.m_2;
import n.o.d;
import n.o.j.a.e;
import n.o.j.a.h_2;
import n.r.b.p_2;

@e(c = "com.renvodor.playscore.utils.FileUtils$unzipFile$2", f = "FileUtils.kt", l = {}, m = "invokeSuspend")
public final class UnzipFileCoroutine extends h_2 implements p_2 {

    public g0 scope;
    public final File zipFile;
    public final File destination;

    @Override
    public Object n(Object o, Object o2) {
        g0 p1 = (g0) o;
        d<? super m_2> p2 = (d<? super m_2>) o2;
        return ((UnzipFileCoroutine) (d) q(p1, p2)).t(m_2.a);
    }

    @Override
    public final Object t(Object $result) {
        try {
            // Rethrows a failed resume result before touching any file.
            FeatureModelKt.throwOnFailure($result);
            s unit;
            try {
                // Lets the IOException handler below compile, as the unzip call does not declare it.
                if (false) {
                    throw (IOException) null;
                }
                k.c0.a_2.Q(zipFile, destination);
                unit = new s.b<>(m_2.a);
            } catch (IOException e) {
                final String tag = FileUtils.TAG;
                String message = "The destination directory " + destination + " was non-empty";
                // IOExceptions pass through to the caller; only the handled error type becomes a
                // result value.
                throw e;
            } catch (f.d.a.a.a_2 err) {
                final String tag = FileUtils.TAG;
                // f.d.a.a.a_2 must be a ZipException subtype, as UnzipFailure takes only a
                // ZipException.
                unit = new s.a_2<>(new FileUtils.UnzipFailure(err));

            }
            return unit;
        } catch (Throwable undeclared) {
            // sneakyThrow lets the rethrown IOException leave t, which declares no checked
            // exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    public UnzipFileCoroutine(File zipFile, File destination, d<? super UnzipFileCoroutine> completion) {
        super(2, (d<Object>) completion);
        this.zipFile = zipFile;
        this.destination = destination;
    }

    @Override
    public final d<m_2> q(Object value, d<?> completion) {
        // Each run gets its own instance carrying the same zipFile and destination.
        UnzipFileCoroutine it = new UnzipFileCoroutine(this.zipFile, this.destination, (d<Object>) completion);
        it.scope = (g0) value;
        return (d<m_2>) (d) it;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
