package com.renvodor.playscore.view

import androidx.lifecycle.lifecycleScope
import app.ui.tasks.TempoReadoutCoroutine
import com.google.android.material.slider.BaseOnChangeListener
import com.google.android.material.slider.Slider
import com.renvodor.playscore.model.launchInScope

class DocumentFragmentSliderListener(
    private val fragment: DocumentFragment
) : BaseOnChangeListener<Slider> {
    /**
     * Runs for user and programmatic changes alike; fromUser is passed on so the readout can tell
     * them apart.
     */
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        fragment.viewLifecycleOwner.lifecycleScope.launchInScope(
            block = TempoReadoutCoroutine(fromUser, value, fragment)
        )
    }
}
