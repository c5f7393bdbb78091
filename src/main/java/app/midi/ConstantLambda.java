/*
 * Wraps one fixed playback location as a one-argument Kotlin function whose invoke null-checks its
 * argument and returns the stored location whatever was passed.
 */
package app.midi;

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Lambda that ignores its argument and always returns the same playback location. */
public final class ConstantLambda extends Lambda implements Function1 {
   public final DocumentAwareMidiPlayer.ScoreBarLocation state;
   public ConstantLambda(DocumentAwareMidiPlayer.ScoreBarLocation state) {
      super(1);
      this.state = state;
   }
   @Override public Object invoke(Object obj) {
      // The cast runs first, so a non-null argument of another type fails here.
      Intrinsics.checkNotNullParameter((DocumentAwareMidiPlayer.ScoreBarLocation) obj, "it");
      return state;
   }
}
