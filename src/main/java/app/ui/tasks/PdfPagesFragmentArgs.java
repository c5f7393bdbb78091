package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

/**
 * Navigation arguments for the PDF pages screen. documentId is required; isPreview defaults to
 * false.
 */
public final class PdfPagesFragmentArgs implements NavArgs {
    public final String documentId;
    public final boolean isPreview;

    public PdfPagesFragmentArgs(String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "documentId");
        this.documentId = str;
        this.isPreview = z;
    }

    /**
     * Throws IllegalArgumentException if documentId is missing or null. A missing isPreview key
     * reads as false rather than failing.
     */
    public static final PdfPagesFragmentArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        }
        String string = bundle.getString("documentId");
        if (string != null) {
            return new PdfPagesFragmentArgs(string, bundle.containsKey("isPreview") ? bundle.getBoolean("isPreview") : false);
        }
        throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PdfPagesFragmentArgs)) {
            return false;
        }
        PdfPagesFragmentArgs pdfPagesFragmentArgs = (PdfPagesFragmentArgs) obj;
        return Intrinsics.areEqual(this.documentId, pdfPagesFragmentArgs.documentId) && this.isPreview == pdfPagesFragmentArgs.isPreview;
    }

    /**
     * documentId.hashCode()*31, plus 1 when isPreview is true and 0 otherwise.
     */
    public int hashCode() {
        int hashCode = this.documentId.hashCode();
        boolean z = this.isPreview;
        if (z) {
            z = true;
        }
        return (hashCode * 31) + (z ? 1 : 0);
    }

    public String toString() {
        StringBuilder r = new StringBuilder("PdfPagesFragmentArgs(documentId=");
        r.append(this.documentId);
        r.append(", isPreview=");
        return r.append(this.isPreview).append(')').toString();
    }
}
