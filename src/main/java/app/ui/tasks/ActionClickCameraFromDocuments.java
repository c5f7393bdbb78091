/*
 * Describes one navigation action to the camera screen: an action id plus five arguments packed
 * into a Bundle under fixed string keys. OpenCameraAction builds it with hideToolbar true and
 * resultKey null. It sets pageIdToReplace and pageIndexToReplace only when a page is being
 * replaced. equals, hashCode and toString cover all five fields, so two instances with equal
 * fields count as the same direction.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.renvodor.playscore.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickCameraFromDocuments implements NavDirections {
    public final String documentId;
    public final String pageIdToReplace;
    public final boolean hideToolbar;
    /**
     * OpenCameraAction passes -1 here when it has no page index, though the field itself accepts
     * any int.
     */
    public final int pageIndexToReplace;
    public final String resultKey;

    public ActionClickCameraFromDocuments(String str, String str2, boolean z, int i, String str3) {
        this.documentId = str;
        this.pageIdToReplace = str2;
        this.hideToolbar = z;
        this.pageIndexToReplace = i;
        this.resultKey = str3;
    }

    @Override
    public Bundle getArguments() {
        // The key strings are the names the destination looks arguments up by, so renaming one
        // here without changing the destination breaks that argument. Null strings are still put,
        // so each key is present even when its value is null.
        Bundle bundle = new Bundle();
        bundle.putString("documentId", this.documentId);
        bundle.putString("pageIdToReplace", this.pageIdToReplace);
        bundle.putBoolean("hideToolbar", this.hideToolbar);
        bundle.putInt("pageIndexToReplace", this.pageIndexToReplace);
        bundle.putString("resultKey", this.resultKey);
        return bundle;
    }

    @Override
    public int getActionId() {
        return R.id.action_clickCameraFromDocuments;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionClickCameraFromDocuments)) {
            return false;
        }
        ActionClickCameraFromDocuments actionClickCameraFromDocuments = (ActionClickCameraFromDocuments) obj;
        // Intrinsics.areEqual treats two nulls as equal, so null page ids or result keys compare
        // without throwing.
        return Intrinsics.areEqual(this.documentId, actionClickCameraFromDocuments.documentId) && Intrinsics.areEqual(this.pageIdToReplace, actionClickCameraFromDocuments.pageIdToReplace) && this.hideToolbar == actionClickCameraFromDocuments.hideToolbar && this.pageIndexToReplace == actionClickCameraFromDocuments.pageIndexToReplace && Intrinsics.areEqual(this.resultKey, actionClickCameraFromDocuments.resultKey);
    }

    public int hashCode() {
        String str = this.documentId;
        int i = 0;
        // Folds the fields in declaration order with multiplier 31, counting a null string as 0
        // and hideToolbar as 1 or 0. For example, all strings null, hideToolbar true and index -1
        // give ((0+1)*31 - 1)*31 = 930, plus 0 for the null resultKey.
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.pageIdToReplace;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        boolean z = this.hideToolbar;
        int i2 = ((hashCode2 + (z ? 1 : 0)) * 31 + this.pageIndexToReplace) * 31;
        String str3 = this.resultKey;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return i2 + i;
    }

    public String toString() {
        StringBuilder r = new StringBuilder("ActionClickCameraFromDocuments(documentId=");
        r.append(this.documentId);
        r.append(", pageIdToReplace=");
        r.append(this.pageIdToReplace);
        r.append(", hideToolbar=");
        r.append(this.hideToolbar);
        r.append(", pageIndexToReplace=");
        r.append(this.pageIndexToReplace);
        r.append(", resultKey=");
        return r.append(this.resultKey).append(')').toString();
    }
}
