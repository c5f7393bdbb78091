/*
 * Passes each slider value change, with whether the user made it, to the tempo readout coroutine.
 * Every change launches a new coroutine in the fragment's view lifecycle scope.
 */
package com.renvodor.playscore.view

import androidx.lifecycle.lifecycleScope
import app.ui.tasks.tempoReadoutCoroutine
import com.google.android.material.slider.Slider
import com.renvodor.playscore.model.launchInScope

class DocumentFragmentSliderListener(
    private val fragment: DocumentFragment
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        fragment.viewLifecycleOwner.lifecycleScope.launchInScope(
            block = { tempoReadoutCoroutine(fromUser, value, fragment) }
        )
    }
}
