/*
 * Holds the five arguments for the navigation action R.id.action_clickCameraFromMain as final
 * fields. getActionId and getArguments hand them to the navigation library. The no-argument
 * constructor supplies the defaults: no document, no page to replace, toolbar hidden, index -1 and
 * no result key. equals, hashCode and toString all cover the same five fields, so two instances
 * holding equal values count as the same directions.
 */
package app.ui.tasks;

import android.os.Bundle;

import com.renvodor.playscore.R;

import androidx.navigation.NavDirections;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickCameraFromMain implements NavDirections {
    public final String documentId;
    public final boolean hideToolbar;
    public final int pageIndexToReplace;
    public final String pageIdToReplace;
    public final String resultKey;

    public ActionClickCameraFromMain() {
        this.documentId = null;
        this.pageIdToReplace = null;
        // These two defaults, true and -1, are the same fallbacks that
        // CameraFragmentArgs.fromBundle applies when those keys are absent.
        this.hideToolbar = true;
        this.pageIndexToReplace = -1;
        this.resultKey = null;
    }

    /**
     * Values are stored as given with no null checks, so documentId, pageIdToReplace and resultKey
     * may all be null.
     */
    public ActionClickCameraFromMain(String documentId, String pageIdToReplace, boolean hideToolbar, int pageIndexToReplace, String resultKey) {
        this.documentId = documentId;
        this.pageIdToReplace = pageIdToReplace;
        this.hideToolbar = hideToolbar;
        this.pageIndexToReplace = pageIndexToReplace;
        this.resultKey = resultKey;
    }

    @Override
    public int getActionId() {
        return R.id.action_clickCameraFromMain;
    }

    @Override
    public Bundle getArguments() {
        // Every field is written under its own name, null strings included, so all five keys are
        // present in the Bundle; CameraFragmentArgs.fromBundle reads these same keys back.
        Bundle bundle = new Bundle();
        bundle.putString("documentId", this.documentId);
        bundle.putString("pageIdToReplace", this.pageIdToReplace);
        bundle.putBoolean("hideToolbar", this.hideToolbar);
        bundle.putInt("pageIndexToReplace", this.pageIndexToReplace);
        bundle.putString("resultKey", this.resultKey);
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionClickCameraFromMain)) {
            return false;
        }
        ActionClickCameraFromMain action = (ActionClickCameraFromMain) obj;
        if (!Intrinsics.areEqual(this.documentId, action.documentId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pageIdToReplace, action.pageIdToReplace)) {
            return false;
        }
        if (this.hideToolbar != action.hideToolbar) {
            return false;
        }
        if (this.pageIndexToReplace != action.pageIndexToReplace) {
            return false;
        }
        return Intrinsics.areEqual(this.resultKey, action.resultKey);
    }

    @Override
    public int hashCode() {
        String documentId = this.documentId;
        // Folds the fields in the order equals compares them: 31 times the running value plus the
        // next field, with 0 for a null string and 1 or 0 for the flag. For the defaults (null
        // strings, true, -1) this gives ((1*31)+(-1))*31 = 930.
        int hashCode = documentId == null ? 0 : documentId.hashCode();
        String pageIdToReplace = this.pageIdToReplace;
        int hashCode2 = ((hashCode * 31) + (pageIdToReplace == null ? 0 : pageIdToReplace.hashCode())) * 31;
        int hashCode3 = (((hashCode2 + (this.hideToolbar ? 1 : 0)) * 31) + this.pageIndexToReplace) * 31;
        String resultKey = this.resultKey;
        return hashCode3 + (resultKey == null ? 0 : resultKey.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ActionClickCameraFromMain(documentId=");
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
