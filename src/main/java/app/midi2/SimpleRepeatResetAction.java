/*
 * Re-arms a simple repeat by setting the shared SimpleRepeatCallback counter back to 0.
 * setLoopRange registers kind 0 one tick before the section start and kind 1 one tick after its
 * end, both under the same reset id, so one removeCallbacks call drops both. The two kinds act
 * alike and differ only in the position they log.
 */
package app.midi2;

import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SimpleRepeatResetAction extends Lambda implements Function0 {
    public final int kind;
    public final long position;
    public final Object id;
    public final Object target;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                Log.d(MidiPlayer.TAG, "Resetting repeat section " + (String) this.id + " for " + this.position);
                ((MidiPlayer.SimpleRepeatCallback) this.target).timesRepeated = 0;
                return null;
            case 0:
                Log.d(MidiPlayer.TAG, "Resetting repeat section " + (String) this.id + " for " + this.position);
                ((MidiPlayer.SimpleRepeatCallback) this.target).timesRepeated = 0;

                return null;
            default:

                throw null;
        }
    }

    public SimpleRepeatResetAction(int kind, long position, Object id, Object target) {
        super(0);
        this.kind = kind;
        this.position = position;
        this.id = id;
        this.target = target;
    }

}
