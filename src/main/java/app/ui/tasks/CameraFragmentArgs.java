/*
 * Rebuilds the camera screen's arguments from a navigation Bundle, reading the same five keys that
 * ActionClickCameraFromMain.getArguments writes. Only the documentId key must be present. The
 * others fall back to null, true or -1 when absent. equals, hashCode and toString cover all five
 * fields.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import kotlin.jvm.internal.Intrinsics;

public final class CameraFragmentArgs implements NavArgs {
    public final String documentId;
    public final boolean hideToolbar;
    public final int pageIndexToReplace;
    public final String pageIdToReplace;
    public final String resultKey;

    public CameraFragmentArgs(String documentId, String pageIdToReplace, boolean hideToolbar, int pageIndexToReplace, String resultKey) {
        this.documentId = documentId;
        this.pageIdToReplace = pageIdToReplace;
        this.hideToolbar = hideToolbar;
        this.pageIndexToReplace = pageIndexToReplace;
        this.resultKey = resultKey;
    }

    public static final CameraFragmentArgs fromBundle(Bundle bundle) {
        // Only the key's presence is checked, not its value: a documentId stored as null passes
        // and is kept as null, whereas ChoosePagesFragmentArgs rejects it.
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        }
        String documentId = bundle.getString("documentId");
        String pageIdToReplace = bundle.containsKey("pageIdToReplace") ? bundle.getString("pageIdToReplace") : null;
        // A default applies only when the key is absent; a key that is present keeps whatever
        // value it holds.
        boolean hideToolbar = bundle.containsKey("hideToolbar") ? bundle.getBoolean("hideToolbar") : true;
        int pageIndexToReplace = bundle.containsKey("pageIndexToReplace") ? bundle.getInt("pageIndexToReplace") : -1;
        return new CameraFragmentArgs(documentId, pageIdToReplace, hideToolbar, pageIndexToReplace, bundle.containsKey("resultKey") ? bundle.getString("resultKey") : null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraFragmentArgs)) {
            return false;
        }
        CameraFragmentArgs cameraFragmentArgs = (CameraFragmentArgs) obj;
        if (!Intrinsics.areEqual(this.documentId, cameraFragmentArgs.documentId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pageIdToReplace, cameraFragmentArgs.pageIdToReplace)) {
            return false;
        }
        if (this.hideToolbar != cameraFragmentArgs.hideToolbar) {
            return false;
        }
        if (this.pageIndexToReplace != cameraFragmentArgs.pageIndexToReplace) {
            return false;
        }
        return Intrinsics.areEqual(this.resultKey, cameraFragmentArgs.resultKey);
    }

    @Override
    public int hashCode() {
        String documentId = this.documentId;
        int hashCode = documentId == null ? 0 : documentId.hashCode();
        String pageIdToReplace = this.pageIdToReplace;
        // Uses the same formula as ActionClickCameraFromMain. For null strings, hideToolbar false
        // and pageIndexToReplace 2, it gives ((0*31)+2)*31 = 62.
        int hashCode2 = ((hashCode * 31) + (pageIdToReplace == null ? 0 : pageIdToReplace.hashCode())) * 31;
        int hashCode3 = (((hashCode2 + (this.hideToolbar ? 1 : 0)) * 31) + this.pageIndexToReplace) * 31;
        String resultKey = this.resultKey;
        return hashCode3 + (resultKey == null ? 0 : resultKey.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CameraFragmentArgs(documentId=");
        // A null field prints as "null".
        builder.append(this.documentId);
        builder.append(", pageIdToReplace=");
        builder.append(this.pageIdToReplace);
        builder.append(", hideToolbar=");
        builder.append(this.hideToolbar);
        builder.append(", pageIndexToReplace=");
        builder.append(this.pageIndexToReplace);
        builder.append(", resultKey=");
        return builder.append(this.resultKey).append(')').toString();
    }
}
