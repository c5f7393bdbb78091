/*
 * Rewinds playback once when a simple repeat section ends. setLoopRange registers it at the
 * section's end tick, with from set to that end and to set to the start, and it shares a
 * SimpleRepeatCallback with the reset actions.
 */
package app.midi2;

import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SimpleRepeatAction extends Lambda implements Function0 {
    public final MidiPlayer.SimpleRepeatCallback repeat;
    public final long from;
    public final long to;

    @Override
    public Object invoke() {
        Object result;
        long rewindTo;
        // Only the first arrival jumps; the counter then stays at 1 until a reset action sets it
        // back to 0, so later arrivals play straight through.
        if (this.repeat.timesRepeated == 0) {
            Log.d(MidiPlayer.TAG, "Reached end of repeat section " + this.from + ", rewind to " + this.to);
            this.repeat.timesRepeated++;
            rewindTo = this.to;
            result = Long.valueOf(rewindTo);
        } else {
            Log.d(MidiPlayer.TAG, "Ignoring repeat section as we've already repeated");
            result = null;
        }

        return result;
    }

    public SimpleRepeatAction(MidiPlayer.SimpleRepeatCallback repeat, long from, long to) {
        super(0);
        this.repeat = repeat;
        this.from = from;
        this.to = to;
    }

}
