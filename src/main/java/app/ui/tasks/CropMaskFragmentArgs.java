package app.ui.tasks;

import android.os.Bundle;

import app.common.text.helpers.StringFormatter;
import k.u.d;
import n.r.c.k_2;

/**
 * Arguments for the crop screen. documentId and pageIndex are required, and resultKey is optional.
 */
public final class CropMaskFragmentArgs implements d {
    public final String documentId;
    public final int pageIndex;
    public final String resultKey;

    public CropMaskFragmentArgs(String documentId, int pageIndex, String resultKey) {
        k_2.e(documentId, "documentId");
        this.documentId = documentId;
        this.pageIndex = pageIndex;
        this.resultKey = resultKey;
    }

    public static final CropMaskFragmentArgs fromBundle(Bundle bundle) {
        if (!StringFormatter.checkBundleKey(bundle, "bundle", CropMaskFragmentArgs.class, "documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        } else {
            String documentId = bundle.getString("documentId");
            if (documentId != null) {
                // pageIndex has no default. Unlike CameraFragmentArgs, a missing index is an error
                // here, not -1.
                if (!bundle.containsKey("pageIndex")) {
                    throw new IllegalArgumentException("Required argument \"pageIndex\" is missing and does not have an android:defaultValue");
                } else {
                    // An absent resultKey becomes null. A present key holding null also yields
                    // null.
                    return new CropMaskFragmentArgs(documentId, bundle.getInt("pageIndex"), bundle.containsKey("resultKey") ? bundle.getString("resultKey") : null);
                }
            } else {
                throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CropMaskFragmentArgs)) {
            return false;
        }
        CropMaskFragmentArgs cropMaskFragmentArgs = (CropMaskFragmentArgs) obj;
        if (!k_2.a(this.documentId, cropMaskFragmentArgs.documentId)) {
            return false;
        }
        if (this.pageIndex != cropMaskFragmentArgs.pageIndex) {
            return false;
        }
        return k_2.a(this.resultKey, cropMaskFragmentArgs.resultKey);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, and documentId must be non-null. For example, "a",
        // index 2 and a null resultKey give (97 * 31 + 2) * 31 = 93279.
        int hashCode = ((this.documentId.hashCode() * 31) + this.pageIndex) * 31;
        String resultKey = this.resultKey;
        return hashCode + (resultKey == null ? 0 : resultKey.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = StringFormatter.startBuilder("CropMaskFragmentArgs(documentId=");
        builder.append(this.documentId);
        builder.append(", pageIndex=");
        builder.append(this.pageIndex);
        builder.append(", resultKey=");
        return StringFormatter.finishNullable(builder, this.resultKey, ')');
    }
}
