package app.ui.tasks

import com.google.android.material.slider.Slider
import com.renvodor.playscore.view.OptionsFragment

suspend inline fun sliderStopCoroutine(slider: Slider, fragment: OptionsFragment) {
    // The user let go
    // Map the slider range 0..100 to a page width of 2000..3300
    val scroll = slider.value.toDouble()
    val minScroll = 0.0
    // Maps 0 to 2000, 50 to 2650 and 100 to 3300; toInt drops the fraction.
    val newPageWidth = ((scroll - minScroll) / (100 - minScroll) * 1300.0 + 2000.0).toInt()
    // Update the page width of the document
    if (!OptionsFragment.obtainMainModel(fragment).updatePdfPageWidth(fragment.documentIdStore.documentId, newPageWidth)) {
        // A false update result is raised as an exception instead of being ignored.
        throw IllegalStateException("Document was not writeable");
    }

}
