/*
 * Opens a file read-only and loads it as a Pdfium document with the given password, returning
 * Result2.Success or a typed Result2.Failure. q builds a fresh instance with the same file, core
 * and password and stores the passed value as scope. n calls q and then runs t on that copy. t
 * does the work and maps a missing file, a password rejection or another IO error to its own
 * failure type.
 */
package app.gesture;

import android.os.ParcelFileDescriptor;

import com.renvodor.playscore.model.FeatureModelKt;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import h.a.g0;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@n.o.j.a.e(c = "com.renvodor.playscore.utils.ImageUtils$createPdf$2", f = "ImageUtils.kt", l = {}, m = "invokeSuspend")
public final class PdfDocumentLoader extends n.o.j.a.h_2 implements n.r.b.p_2 {
    public g0 scope;
    public final File file;
    public final PdfiumCore pdfiumCore;
    public final String password;

    public PdfDocumentLoader(File file, PdfiumCore pdfiumCore, String password, n.o.d<? super PdfDocumentLoader> completion) {
        super(2, (n.o.d) completion);
        this.file = file;
        this.pdfiumCore = pdfiumCore;
        this.password = password;
    }

    @Override
    public final n.o.d<n.m_2> q(Object value, n.o.d<?> completion) {
        PdfDocumentLoader loader = new PdfDocumentLoader(this.file, this.pdfiumCore, this.password, (n.o.d) completion);
        loader.scope = (g0) value;
        return (n.o.d<n.m_2>) (n.o.d) loader;
    }

    @Override
    public Object n(Object scope, Object completion) {
        return ((PdfDocumentLoader) q(scope, (n.o.d) completion)).t(n.m_2.a);
    }

    @Override
    public final Object t(Object result) {
        ParcelFileDescriptor parcelFileDescriptor;
        PdfDocument pdfDocument;
        FeatureModelKt.throwOnFailure(result);
        try {
            // A missing file returns a failure before any descriptor exists, so nothing needs
            // closing.
            parcelFileDescriptor = ParcelFileDescriptor.open(this.file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            return new Result2.Failure(new ImageUtils.FileNotFoundFailure(e));
        }
        try {
            pdfDocument = this.pdfiumCore.newDocument(parcelFileDescriptor, this.password);
        } catch (PdfPasswordException e) {
            // Closes the descriptor on each failure path so it is not left open. On success it
            // stays open because PdfSource receives it along with the document.
            closeQuietly(parcelFileDescriptor);
            return new Result2.Failure(new ImageUtils.PasswordError(e));
        } catch (IOException e) {
            closeQuietly(parcelFileDescriptor);
            return new Result2.Failure(new ImageUtils.IoError(e));
        }
        PdfiumCore pdfiumCore = this.pdfiumCore;
        return new Result2.Success(new ImageUtils.PdfSource(pdfiumCore, pdfDocument, parcelFileDescriptor));
    }

    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        // Any error from close is discarded, so the caller sees only the original failure.
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
