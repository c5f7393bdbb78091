package app.midi;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentProcessResults;
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer;

import n.r.c.k_2;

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
         // The location is read once, so all observers receive the same snapshot.
         final DocumentAwareMidiPlayer.ScoreBarLocation scoreBarLocation = player.currentPlaybackLocation();
         final DocumentProcessResults.BarType barType = player.currentMidiFile == null ? null : player.currentMidiFile.getBarInfoType();
         DocumentProcessResults barInfo = null;
         // When there is no MIDI file, document or bar type, barInfo stays null. Observers still
         // get location updates, but onBarChanged is skipped.
         if (barType != null) {
            switch (barType) {
               case PostSplitActual:
                  barInfo = player.documentModel == null || player.documentModel.document == null ? null : player.documentModel.document.fullResults;
                  break;
               case PostSplitSinglePage:
                  barInfo = player.documentModel == null || player.documentModel.document == null ? null : player.documentModel.document.singlePageResults;
                  break;
               default:
                  throw new n.e();
            }
         }
         Integer actualBarNumber = barInfo == null ? null : barInfo.getActualBarNumber(scoreBarLocation.scoreBarIndex);
         for (DocumentAwareMidiPlayer.PlayerObserver observer : player.observers.keySet()) {
            observer.onPlaybackLocationChanged(scoreBarLocation.scoreBarIndex, scoreBarLocation.positionInBar, scoreBarLocation.barInfoType);
            if (actualBarNumber != null) observer.onBarChanged(actualBarNumber, scoreBarLocation.scoreBarIndex, scoreBarLocation.barInfoType);
         }

         // Once the player reports stopped, the ticker is cancelled, and each observer gets one
         // final state change with the flag set to true.
         if (player.player.isStopped()) {
            // The tick position is read but not used.
            player.player.getTickPosition();
            player.cancelTicker();
            for (DocumentAwareMidiPlayer.PlayerObserver observer : player.observers.keySet()) {
                observer.onPlaybackStateChanged(player.player.getPlaybackState(), player.player.getPlaybackPosition(), true);
            }

            FeatureModelKt.launch(DocumentAwareMidiPlayer.scope, null, 0, new CursorUpdateCoroutine(player, null), 3, null);
         }
      } catch (Exception e) {
         // The message is built but not used.
         k_2.i("Unexpected exception: ", e);
         // Only the cause's text is carried over, so its stack trace is not chained to the new
         // exception.
         throw new IllegalStateException(e.toString());
      }
   }
}
