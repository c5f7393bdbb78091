/*
 * Holds the navigation directions for R.id.action_clickDocument: a required document id and three
 * flags. getArguments packs all four into a Bundle under their field names. equals, hashCode and
 * toString compare, hash and print the same four fields.
 */
package app.ui.tasks;

import android.os.Bundle;

import com.renvodor.playscore.R;

import androidx.navigation.NavDirections;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickDocument implements NavDirections {
    public final boolean autoplayOnFirstMidiLoad;
    public final String documentId;
    public final boolean isPdf;
    public final boolean isSinglePagePdf;

    public ActionClickDocument(String documentId, boolean isPdf, boolean isSinglePagePdf, boolean autoplayOnFirstMidiLoad) {
        // The Kotlin intrinsic throws if documentId is null, so construction guarantees a non-null
        // id; this is why hashCode can call documentId.hashCode() without a check.
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        this.documentId = documentId;
        this.isPdf = isPdf;
        this.isSinglePagePdf = isSinglePagePdf;
        this.autoplayOnFirstMidiLoad = autoplayOnFirstMidiLoad;
    }

    @Override
    public int getActionId() {
        return R.id.action_clickDocument;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("documentId", this.documentId);
        bundle.putBoolean("isPdf", this.isPdf);
        bundle.putBoolean("isSinglePagePdf", this.isSinglePagePdf);
        bundle.putBoolean("autoplayOnFirstMidiLoad", this.autoplayOnFirstMidiLoad);
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionClickDocument)) {
            return false;
        }
        ActionClickDocument action = (ActionClickDocument) obj;
        if (!Intrinsics.areEqual(this.documentId, action.documentId)) {
            return false;
        }
        if (this.isPdf != action.isPdf) {
            return false;
        }
        if (this.isSinglePagePdf != action.isSinglePagePdf) {
            return false;
        }
        return this.autoplayOnFirstMidiLoad == action.autoplayOnFirstMidiLoad;
    }

    @Override
    public int hashCode() {
        // Each flag adds 1 or 0 after the running value is multiplied by 31, with int overflow
        // wrapping. With all flags false the result is just the id's hash times 29791 (31 cubed);
        // setting only autoplayOnFirstMidiLoad adds exactly 1.
        int hashCode = this.documentId.hashCode() * 31;
        int hashCode2 = (hashCode + (this.isPdf ? 1 : 0)) * 31;
        int hashCode3 = (hashCode2 + (this.isSinglePagePdf ? 1 : 0)) * 31;
        return hashCode3 + (this.autoplayOnFirstMidiLoad ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ActionClickDocument(documentId=");
        builder.append(this.documentId);
        builder.append(", isPdf=");
        builder.append(this.isPdf);
        builder.append(", isSinglePagePdf=");
        builder.append(this.isSinglePagePdf);
        builder.append(", autoplayOnFirstMidiLoad=");
        return builder.append(this.autoplayOnFirstMidiLoad).append(')').toString();
    }
}
