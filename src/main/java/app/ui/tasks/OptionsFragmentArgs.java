/*
 * Navigation arguments for the options screen, holding one required non-null documentId.
 * fromBundle throws IllegalArgumentException when the key is absent or maps to null, and the
 * constructor rejects null directly.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class OptionsFragmentArgs implements NavArgs {
    public final String documentId;

    public OptionsFragmentArgs(String str) {
        Intrinsics.checkNotNullParameter(str, "documentId");
        this.documentId = str;
    }

    public static final OptionsFragmentArgs fromBundle(Bundle bundle) {
        // Presence and null are checked separately, so each case reports its own message.
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        }
        String string = bundle.getString("documentId");
        if (string != null) {
            return new OptionsFragmentArgs(string);
        }
        throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptionsFragmentArgs)) {
            return false;
        }
        OptionsFragmentArgs optionsFragmentArgs = (OptionsFragmentArgs) obj;
        return Intrinsics.areEqual(this.documentId, optionsFragmentArgs.documentId);
    }

    public int hashCode() {
        // documentId is never null after construction, so it is hashed directly without a null
        // branch.
        return this.documentId.hashCode();
    }

    public String toString() {
        return new StringBuilder("OptionsFragmentArgs(documentId=").append(this.documentId).append(')').toString();
    }
}
