/*
 * Holds the arguments for the set-staves screen: a non-null document id and a writeable flag, both
 * rebuilt from a navigation Bundle by fromBundle. Neither has a default. A Bundle missing either
 * key, or carrying a null documentId, fails with IllegalArgumentException.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import kotlin.jvm.internal.Intrinsics;

public final class SetStavesFragmentArgs implements NavArgs {
    public final String documentId;
    public final boolean isWriteable;

    public SetStavesFragmentArgs(String documentId, boolean isWriteable) {
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        this.documentId = documentId;
        this.isWriteable = isWriteable;
    }

    public static final SetStavesFragmentArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey("documentId")) {
            throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
        }
        String documentId = bundle.getString("documentId");
        if (documentId == null) {
            throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
        }
        // The presence check is needed because getBoolean returns false for a missing key, which
        // would silently make the screen non-writeable.
        if (!bundle.containsKey("isWriteable")) {
            throw new IllegalArgumentException("Required argument \"isWriteable\" is missing and does not have an android:defaultValue");
        }
        return new SetStavesFragmentArgs(documentId, bundle.getBoolean("isWriteable"));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SetStavesFragmentArgs)) {
            return false;
        }
        SetStavesFragmentArgs setStavesFragmentArgs = (SetStavesFragmentArgs) obj;
        if (!Intrinsics.areEqual(this.documentId, setStavesFragmentArgs.documentId)) {
            return false;
        }
        return this.isWriteable == setStavesFragmentArgs.isWriteable;
    }

    @Override
    public int hashCode() {
        // For the same id, the writeable and non-writeable hashes differ by exactly 1.
        int hashCode = this.documentId.hashCode() * 31;
        return hashCode + (this.isWriteable ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SetStavesFragmentArgs(documentId=");
        builder.append(this.documentId);
        builder.append(", isWriteable=");
        return builder.append(this.isWriteable).append(')').toString();
    }
}
