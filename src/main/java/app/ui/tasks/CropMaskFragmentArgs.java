/*
 * Holds the arguments for the crop-mask screen: a non-null document id, a page index and an
 * optional result key. fromBundle checks, in order, that documentId is present, that it is
 * non-null and that pageIndex is present. It throws IllegalArgumentException at the first check
 * that fails. resultKey falls back to null when absent.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import kotlin.jvm.internal.Intrinsics;

public final class CropMaskFragmentArgs implements NavArgs {
    public final String documentId;
    public final int pageIndex;
    public final String resultKey;

    public CropMaskFragmentArgs(String documentId, int pageIndex, String resultKey) {
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        this.documentId = documentId;
        this.pageIndex = pageIndex;
        this.resultKey = resultKey;
    }

    public static final CropMaskFragmentArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        } else {
            String documentId = bundle.getString("documentId");
            if (documentId != null) {
                if (!bundle.containsKey("pageIndex")) {
                    throw new IllegalArgumentException("Required argument \"pageIndex\" is missing and does not have an android:defaultValue");
                } else {
                    // pageIndex has no range check, so any int is accepted, negative values
                    // included.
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
        if (!Intrinsics.areEqual(this.documentId, cropMaskFragmentArgs.documentId)) {
            return false;
        }
        if (this.pageIndex != cropMaskFragmentArgs.pageIndex) {
            return false;
        }
        return Intrinsics.areEqual(this.resultKey, cropMaskFragmentArgs.resultKey);
    }

    @Override
    public int hashCode() {
        // For an id whose hash is h, pageIndex 3 and a null resultKey, the result is (h*31+3)*31 =
        // h*961 + 93, wrapping on overflow.
        int hashCode = ((this.documentId.hashCode() * 31) + this.pageIndex) * 31;
        String resultKey = this.resultKey;
        return hashCode + (resultKey == null ? 0 : resultKey.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CropMaskFragmentArgs(documentId=");
        builder.append(this.documentId);
        builder.append(", pageIndex=");
        builder.append(this.pageIndex);
        builder.append(", resultKey=");
        return builder.append(this.resultKey).append(')').toString();
    }
}
