/*
 * Carries the navigation to the crop-mask screen for one page of a document: an action id plus
 * documentId, pageIndex and resultKey in a Bundle. documentId must be non-null at construction,
 * while resultKey may be null. equals, hashCode and toString cover all three fields.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.renvodor.playscore.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickCropMask implements NavDirections {
    public final String documentId;
    public final int pageIndex;
    public final String resultKey;

    public ActionClickCropMask(String str, int i, String str2) {
        // Fails fast on a null documentId, which lets hashCode call documentId.hashCode() without
        // a null branch.
        Intrinsics.checkNotNullParameter(str, "documentId");
        this.documentId = str;
        this.pageIndex = i;
        this.resultKey = str2;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("documentId", this.documentId);
        bundle.putInt("pageIndex", this.pageIndex);
        bundle.putString("resultKey", this.resultKey);
        return bundle;
    }

    @Override
    public int getActionId() {
        return R.id.action_clickCropMask;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionClickCropMask)) {
            return false;
        }
        ActionClickCropMask actionClickCropMask = (ActionClickCropMask) obj;
        return Intrinsics.areEqual(this.documentId, actionClickCropMask.documentId) && this.pageIndex == actionClickCropMask.pageIndex && Intrinsics.areEqual(this.resultKey, actionClickCropMask.resultKey);
    }

    public int hashCode() {
        int hashCode = this.documentId.hashCode();
        int i = this.pageIndex;
        String str = this.resultKey;
        // Uses the same 31-multiplier fold, with a null resultKey counting as 0. For example, a
        // documentId hash of 1, pageIndex 2 and resultKey null give (2 + 1*31)*31 + 0 = 1023.
        return (str == null ? 0 : str.hashCode()) + ((i + (hashCode * 31)) * 31);
    }

    public String toString() {
        StringBuilder r = new StringBuilder("ActionClickCropMask(documentId=");
        r.append(this.documentId);
        r.append(", pageIndex=");
        r.append(this.pageIndex);
        r.append(", resultKey=");
        return r.append(this.resultKey).append(')').toString();
    }
}
