package app.ui.tasks;

import android.os.Bundle;

import app.common.text.helpers.StringFormatter;
import k.u.d;
import n.r.c.k_2;

/**
 * Arguments for choosing pages. documentId is the only field and must be non-null.
 */
public final class ChoosePagesFragmentArgs implements d {
    public final String documentId;

    public ChoosePagesFragmentArgs(String documentId) {
        k_2.e(documentId, "documentId");
        this.documentId = documentId;
    }

    public static final ChoosePagesFragmentArgs fromBundle(Bundle bundle) {
        // A missing key and a null value are reported as separate errors, in that order.
        if (!StringFormatter.checkBundleKey(bundle, "bundle", ChoosePagesFragmentArgs.class, "documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        } else {
            String documentId = bundle.getString("documentId");
            if (documentId != null) {
                return new ChoosePagesFragmentArgs(documentId);
            }
            throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChoosePagesFragmentArgs)) {
            return false;
        }
        return k_2.a(this.documentId, ((ChoosePagesFragmentArgs) obj).documentId);
    }

    @Override
    public int hashCode() {
        // This dereferences documentId, so an instance built with null would throw here.
        // fromBundle never produces one.
        return this.documentId.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = StringFormatter.startBuilder("ChoosePagesFragmentArgs(documentId=");
        return StringFormatter.finishString(builder, this.documentId, ')');
    }
}
