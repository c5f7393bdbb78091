/*
 * Holds a two-part version; toString pads lo to three digits, so 2 and 5 print as 2.005.
 */
package uk.co.braredor.rscore;

import java.util.Locale;

public class Version {

    public final int hi;
    public final int lo;

    public Version(final int hi, final int lo) {
        this.hi = hi;
        this.lo = lo;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d.%03d", this.hi, this.lo);
    }
}
