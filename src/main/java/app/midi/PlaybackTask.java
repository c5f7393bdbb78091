/*
 * Runs one step of playback reporting for a mutable player. It reads the current score location,
 * picks the full or single-page bar results that match the loaded MIDI file's bar type, maps the
 * score bar index through them, and tells every observer about the location and, when a mapping
 * exists, the bar. If the underlying player has stopped, it cancels the ticker, reports the
 * stopped state to every observer and launches a CursorUpdateCoroutine on the shared player scope.
 * Any exception is rethrown as an IllegalStateException.
 */
package app.midi;

import com.renvodor.playscore.model.database.DocumentProcessResults;
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer;

import kotlinx.coroutines.BuildersKt;

/**
 * Reports the current playback location to the player's observers and handles the player
 * stopping.
 */
public final class PlaybackTask implements Runnable {
   public final DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable player;

   public PlaybackTask(DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable player) {
      this.player = player;
   }

   @Override
   public final void run() {
      try {
         final DocumentAwareMidiPlayer.ScoreBarLocation scoreBarLocation = player.currentPlaybackLocation();
         // With no loaded MIDI file the bar type is null, which leaves barInfo null and skips
         // every onBarChanged call below.
         final DocumentProcessResults.BarType barType = player.getCurrentMidiFile() == null ? null : player.getCurrentMidiFile().getBarInfoType();
         DocumentProcessResults barInfo = null;
         if (barType != null) {
            switch (barType) {
               case FULL:
                  barInfo = player.getDocumentModel() == null || player.getDocumentModel().getDocument() == null ? null : player.getDocumentModel().getDocument().fullResults;
                  break;
               case SINGLE_PAGE:
                  barInfo = player.getDocumentModel() == null || player.getDocumentModel().getDocument() == null ? null : player.getDocumentModel().getDocument().singlePageResults;
                  break;
               default:
                  // Reached only for a BarType value other than FULL and SINGLE_PAGE.
                  throw new kotlin.NoWhenBranchMatchedException();
            }
         }
         // A null from findPageIndex has the same effect as a null barInfo: observers get only the
         // location update.
         Integer actualBarNumber = barInfo == null ? null : barInfo.findPageIndex(scoreBarLocation.getScoreBarIndex());
         for (DocumentAwareMidiPlayer.PlayerObserver observer : player.getObservers().keySet()) {
            observer.onPlaybackLocationChanged(scoreBarLocation.getScoreBarIndex(), scoreBarLocation.getPositionInBar(), scoreBarLocation.getBarInfoType());
            if (actualBarNumber != null) observer.onBarChanged(actualBarNumber, scoreBarLocation.getScoreBarIndex(), scoreBarLocation.getBarInfoType());
         }

         if (!player.getPlayer().isPlaying()) {
            // The tick position is read but not used.
            player.getPlayer().getTickPosition();
            player.cancelTicker();
            for (DocumentAwareMidiPlayer.PlayerObserver observer : player.getObservers().keySet()) {
                observer.notifyPlaybackState(player.getPlayer().isLoaded(), player.getPlayer().isPlaying(), true);
            }

            BuildersKt.launch(DocumentAwareMidiPlayer.INSTANCE.getScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                    (scope, continuation) -> new CursorUpdateCoroutine(player).invoke(continuation));
         }
      } catch (Exception e) {
         // The message is built but not used.
         kotlin.jvm.internal.Intrinsics.stringPlus("Unexpected exception: ", e);
         // Only e.toString() reaches the new exception's message; the original exception is not
         // attached as its cause.
         throw new IllegalStateException(e.toString());
      }
   }
}
