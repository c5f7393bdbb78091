/*
 * Stops playback on click. The loop is cleared in the player and in the adapter, both committed
 * and previewed, and then a Rewind command is sent to the player's command channel from the
 * fragment's view lifecycle scope.
 */
package com.renvodor.playscore.view

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.renvodor.playscore.model.launchInScope
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

class StopPlaybackClickListener(
    private val callbacks: DocumentFragment.PageAdapter,
    private val fragment: DocumentFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        DocumentAwareMidiPlayer.setLoop(null)
        callbacks.setLoop(null)
        callbacks.setProspectiveLoop(null)

        fragment.viewLifecycleOwner.lifecycleScope.launchInScope {
            val controller = DocumentAwareMidiPlayer
            controller.commandChannel.send(DocumentAwareMidiPlayer.PlayerCommand.Rewind)
        }
    }
}
