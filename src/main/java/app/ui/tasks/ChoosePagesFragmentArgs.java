/*
 * Holds the single document id for the choose-pages screen and rebuilds it from a navigation
 * Bundle. fromBundle throws IllegalArgumentException both when the key is missing and when it maps
 * to null, so documentId is never null once an instance exists.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import kotlin.jvm.internal.Intrinsics;

public final class ChoosePagesFragmentArgs implements NavArgs {
    public final String documentId;

    public ChoosePagesFragmentArgs(String documentId) {
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        this.documentId = documentId;
    }

    public static final ChoosePagesFragmentArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        } else {
            String documentId = bundle.getString("documentId");
            // The null check runs before the constructor, so a null value fails with a message
            // naming the argument rather than through the constructor's own null check.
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
        return Intrinsics.areEqual(this.documentId, ((ChoosePagesFragmentArgs) obj).documentId);
    }

    @Override
    public int hashCode() {
        // No null guard is needed because both construction paths reject a null id.
        return this.documentId.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ChoosePagesFragmentArgs(documentId=");
        return builder.append(this.documentId).append(')').toString();
    }
}
