package app.main

import android.os.Bundle
import android.widget.Toast

import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R

import kotlinx.coroutines.CoroutineScope

class SoundFontRecoveryCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Once the sound font load fails, show the failure screen once; once
        // the changes are applied afterwards, show a toast saying the MIDI
        // player has recovered, also only once.
        PlayScoreApplication.fromApplication(activity.application).soundFontLoadFailedFlow.await()
        // The flag kept on the view model stops a later run from navigating to the failure screen
        // a second time.
        if (!activity.viewModel.navigatedToSoundFontFailure) {
            activity.navController!!.navigate(
                R.id.action_SoundFontLoadFailed,
                Bundle(),
                null
            )
            activity.viewModel.navigatedToSoundFontFailure = true
        }
        PlayScoreApplication.fromApplication(activity.application).changesAppliedFlow.await()
        // Requiring the failure-screen flag keeps the recovery toast from appearing when that
        // screen was never shown.
        if (!activity.viewModel.recoveredToastShown
            && activity.viewModel.navigatedToSoundFontFailure
        ) {
            Toast.makeText(
                activity,
                R.string.toast_midi_player_recovered,
                Toast.LENGTH_LONG
            ).show()
            activity.viewModel.recoveredToastShown = true
        }
    }
}
