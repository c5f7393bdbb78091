package app.midi;

import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer;

import n.r.c.k_2;
import n.r.c.l_2;

/** Lambda that ignores its argument and always returns the same playback location. */
public final class ConstantLambda extends l_2 implements n.r.b.l_2 {
   public final DocumentAwareMidiPlayer.ScoreBarLocation state;
   public ConstantLambda(DocumentAwareMidiPlayer.ScoreBarLocation state) {
      super(1);
      this.state = state;
   }
   /**
    * An argument that is not a ScoreBarLocation fails the cast with ClassCastException.
    */
   @Override public Object p(Object obj) {
      k_2.e((DocumentAwareMidiPlayer.ScoreBarLocation) obj, "it");
      return state;
   }
}
