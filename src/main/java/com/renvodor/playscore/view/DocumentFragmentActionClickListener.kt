/*
 * Starts or pauses MIDI playback on a click. The action is chosen by the mode given at
 * construction and is launched in the fragment's view lifecycle scope.
 */
package com.renvodor.playscore.view

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.tasks.midiPlayerPauseCoroutine
import app.ui.tasks.midiPlayerStartCoroutine
import com.renvodor.playscore.model.launchInScope

class DocumentFragmentActionClickListener(
    val mode: Int,
    val fragment: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Mode 0 runs the start coroutine and mode 1 runs the pause coroutine. Both cast the
        // fragment to DocumentFragment.
        when(mode) {
            0 -> (fragment as DocumentFragment).viewLifecycleOwner.lifecycleScope.launchInScope(
                block = { midiPlayerStartCoroutine() }
            )
            1 -> (fragment as DocumentFragment).viewLifecycleOwner.lifecycleScope.launchInScope(
                block = { midiPlayerPauseCoroutine() }
            )
            else -> throw NullPointerException()
        }
    }

}
