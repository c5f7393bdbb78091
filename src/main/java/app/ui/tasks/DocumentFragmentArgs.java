/*
 * Typed navigation arguments for the document screen, read back from a Bundle by fromBundle.
 * documentId and isPdf are required, while isSinglePagePdf and autoplayOnFirstMidiLoad default to
 * false when their keys are absent. The constructor rejects a null documentId, and equals,
 * hashCode and toString cover all four fields.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentFragmentArgs implements NavArgs {
    public final String documentId;
    public final boolean isPdf;
    public final boolean isSinglePagePdf;
    public final boolean autoplayOnFirstMidiLoad;

    public DocumentFragmentArgs(String str, boolean z, boolean z2, boolean z3) {
        Intrinsics.checkNotNullParameter(str, "documentId");
        this.documentId = str;
        this.isPdf = z;
        this.isSinglePagePdf = z2;
        this.autoplayOnFirstMidiLoad = z3;
    }

    public static final DocumentFragmentArgs fromBundle(Bundle bundle) {
        // Checks key presence before the value. A key that is present but mapped to null passes
        // this check and is rejected below with a different message.
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        }
        String string = bundle.getString("documentId");
        if (string != null) {
            // isPdf is checked only after documentId is known to be non-null. So a bundle with a
            // null documentId and no isPdf reports the null documentId first.
            if (!bundle.containsKey("isPdf")) {
                throw new IllegalArgumentException("Required argument \"isPdf\" is missing and does not have an android:defaultValue");
            }
            // The optional flags use containsKey, so an absent key yields false. For example, a
            // bundle holding only documentId and isPdf=true gives isSinglePagePdf=false and
            // autoplayOnFirstMidiLoad=false.
            return new DocumentFragmentArgs(string, bundle.getBoolean("isPdf"), bundle.containsKey("isSinglePagePdf") ? bundle.getBoolean("isSinglePagePdf") : false, bundle.containsKey("autoplayOnFirstMidiLoad") ? bundle.getBoolean("autoplayOnFirstMidiLoad") : false);
        }
        throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocumentFragmentArgs)) {
            return false;
        }
        DocumentFragmentArgs documentFragmentArgs = (DocumentFragmentArgs) obj;
        return Intrinsics.areEqual(this.documentId, documentFragmentArgs.documentId) && this.isPdf == documentFragmentArgs.isPdf && this.isSinglePagePdf == documentFragmentArgs.isSinglePagePdf && this.autoplayOnFirstMidiLoad == documentFragmentArgs.autoplayOnFirstMidiLoad;
    }

    public int hashCode() {
        int hashCode = this.documentId.hashCode() * 31;
        boolean z = this.isPdf;
        int i = 1;
        if (z) {
            z = true;
        }
        // Each boolean adds 1 or 0 in the 31-multiplier fold. For example, a documentId hash h
        // with flags true, false, true gives ((h*31+1)*31+0)*31+1.
        int i2 = (hashCode + (z ? 1 : 0)) * 31;
        boolean z2 = this.isSinglePagePdf;
        if (z2) {
            z2 = true;
        }
        int i3 = (i2 + (z2 ? 1 : 0)) * 31;
        boolean z3 = this.autoplayOnFirstMidiLoad;
        if (!z3) {
            i = z3 ? 1 : 0;
        }
        return i3 + i;
    }

    public String toString() {
        StringBuilder r = new StringBuilder("DocumentFragmentArgs(documentId=");
        r.append(this.documentId);
        r.append(", isPdf=");
        r.append(this.isPdf);
        r.append(", isSinglePagePdf=");
        r.append(this.isSinglePagePdf);
        r.append(", autoplayOnFirstMidiLoad=");
        return r.append(this.autoplayOnFirstMidiLoad).append(')').toString();
    }
}
