/*
 * Holds two flags, telling whether progress or selection changed, with value equality over both;
 * the no-argument constructor yields both false.
 */
package app.ui.tasks;

import app.common.util.text.StringFormatter;

public final class ChangePayload {
    public final boolean progressChanged;
    public final boolean selectionChanged;

    public ChangePayload() {
        this(false, false, 3);
    }

    // Bits of the mask reset the matching flag to false.
    public ChangePayload(boolean z, boolean z2, int i) {
        // Bit 1 targets progressChanged and bit 2 targets selectionChanged. For example, mask 2
        // with (true, true) gives progressChanged true and selectionChanged false, and the
        // no-argument constructor's mask 3 clears both.
        z = (i & 1) != 0 ? false : z;
        z2 = (i & 2) != 0 ? false : z2;
        this.progressChanged = z;
        this.selectionChanged = z2;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChangePayload)) {
            return false;
        }
        ChangePayload changePayload = (ChangePayload) obj;
        return this.progressChanged == changePayload.progressChanged && this.selectionChanged == changePayload.selectionChanged;
    }

    public int hashCode() {
        boolean z = this.progressChanged;
        int i = 1;
        if (z) {
            z = true;
        }
        // The hash is 31 when progress changed plus 1 when selection changed: both true give 32,
        // both false give 0.
        int i2 = (z ? 1 : 0) * 31;
        boolean z2 = this.selectionChanged;
        if (!z2) {
            i = z2 ? 1 : 0;
        }
        return i2 + i;
    }

    public String toString() {
        StringBuilder r = StringFormatter.newBuilder("ChangePayload(progressChanged=");
        r.append(this.progressChanged);
        r.append(", selectionChanged=");
        return StringFormatter.appendBooleanAndClose(r, this.selectionChanged, ')');
    }
}
