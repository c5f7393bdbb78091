/*
 * Decides, for one first-time-bar range, whether the sequencer should jump when it reaches a
 * registered tick. MidiPlayer.scheduleRange builds two instances that share one
 * FirstTimeBarCallback counter. Kind 0 fires at the range end and returns the start tick only
 * while the counter is 0, raising the counter as it does so. Kind 1 fires at the skip tick and
 * returns the end tick only after that repeat has happened. A null result means no jump.
 */
package app.midi2;

import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FirstTimeBarAction extends Lambda implements Function0 {
    public final int kind;
    public final long from;
    public final long to;
    public final Object callback;

    @Override
    public final Object invoke() {
        Object result;
        long rewindTo;
        switch (this.kind) {
            case 1:
                // Example: start 960, end 3840, skip 2880. On the first pass, 2880 returns null
                // and 3840 returns 960. On the second pass, 2880 returns 3840, so the bars from
                // 2880 to 3840 are heard only once.
                if (((MidiPlayer.FirstTimeBarCallback) this.callback).timesRepeated > 0) {
                    Log.d(MidiPlayer.TAG, "2nd repeat, skip first time bar " + this.from + " to " + this.to);
                    rewindTo = this.to;
                    result = Long.valueOf(rewindTo);
                } else {
                    Log.d(MidiPlayer.TAG, "Ignoring first time bar skip as we've not repeated yet");
                    result = null;
                }

                return result;
            case 0:
                if (((MidiPlayer.FirstTimeBarCallback) this.callback).timesRepeated == 0) {
                    Log.d(MidiPlayer.TAG, "Reached end of repeat section " + this.from + ", rewind to " + this.to);
                    ((MidiPlayer.FirstTimeBarCallback) this.callback).timesRepeated++;
                    rewindTo = this.to;
                    result = Long.valueOf(rewindTo);
                } else {
                    Log.d(MidiPlayer.TAG, "Ignoring repeat section as we've already repeated");
                    result = null;
                }
                break;
            default:
                throw null;
        }

        return result;
    }

    public FirstTimeBarAction(int kind, long from, long to, Object callback) {
        super(0);
        this.kind = kind;
        this.from = from;
        this.to = to;
        this.callback = callback;
    }

}
