/*
 * Unconditional jump registered by MidiPlayer.skipTo at fromTick: each time it fires it returns to
 * as the new tick, and from is used only in the log message.
 */
package app.midi2;

import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SkipAction extends Lambda implements Function0 {
    public final long from;
    public final long to;

    @Override
    public Object invoke() {

        Log.d(MidiPlayer.TAG, "Skipping from " + this.from + " to " + this.to);

        return Long.valueOf(this.to);

    }

    public SkipAction(long from, long to) {
        super(0);

        this.from = from;
        this.to = to;
    }

}
