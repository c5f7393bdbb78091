/*
 * When the user releases the tempo slider, computes a tempo from the slider position and the
 * fragment's bounds. It shows that tempo in the readout and applies it through
 * tempoChangeCoroutine.
 */
package com.renvodor.playscore.view

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.model.document.DocumentModel
import app.ui.tasks.tempoChangeCoroutine
import com.google.android.material.slider.Slider
import com.renvodor.playscore.R
import kotlinx.coroutines.launch

class TempoSliderListener(
    private val fragment: DocumentFragment
) : Slider.OnSliderTouchListener {

    /**
     * Touch start needs no action, since only the release commits a tempo.
     */
    override fun onStartTrackingTouch(slider: Slider) {
    }

    override fun onStopTrackingTouch(slider: Slider) {
        val tempo = DocumentModel.dpiForZoom(slider.value, fragment.tempoSliderMin, fragment.tempoSliderMax)
        (fragment.view?.findViewById<View>(R.id.tempo_readout) as TextView)
            .text = fragment.requireContext().getString(R.string.fragment_document_tempo_readout, tempo)
        // Work launched in the view's lifecycle scope is cancelled if the fragment's view is
        // destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            tempoChangeCoroutine(fragment, tempo)
        }
    }
}
