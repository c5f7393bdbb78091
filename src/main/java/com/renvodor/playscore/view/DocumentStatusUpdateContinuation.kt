/*
 * Applies one document model and its feature set to the document screen. The processing status is
 * first reduced to either a fixed icon with a label or a progress percentage, and that result
 * drives the status row, the cancel button and the spinning refresh icon. A process date not seen
 * before for this document may open the subscription dialog, and is then recorded in the shared
 * pageLastModified map. Write permission, PDF presence and the multipage feature then decide which
 * buttons show and what their taps do. Finally playback setup is launched and the model is stored
 * on the fragment.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.hasFeature
import com.renvodor.playscore.model.hasLayoutDestination
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment
import com.renvodor.playscore.view.elements.DragOnlySlider
import app.database.migration.DocumentConfigWithProcessResults
import app.model.document.ScoreFeature
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * rotationAnimation is shared across invocations: it stays non-null while the refresh icon is
 * spinning and is reset to null once a fixed status is shown.
 */
internal class DocumentStatusUpdateContinuation(private val fragment: DocumentFragment, private val rotationAnimation: Ref.ObjectRef<RotateAnimation>) {
    /**
     * Every view lookup uses view!!, so this must only run while the fragment has a view;
     * otherwise it throws.
     */
    suspend operator fun invoke(documentModelAndFeatures: DocumentFragment.DocumentModelAndFeatures) {
        // Local result types: the first when picks one of them, and the second when applies it to
        // the views.
        abstract class StatusEntry
        class DrawableEntry(val drawable: GradientDrawable, val description: String) : StatusEntry()
        class FloatEntry(val value: Float) : StatusEntry()

        val (documentModel, features) = documentModelAndFeatures
        val processStatus = documentModel.document.processStatus
        // Status ordinals: 0 unprocessed, 1-3 processing failed, 4 success, 5 no music found
        val progress = when (processStatus.ordinal) {
            0 -> {
                val progressUpdate = documentModel.progress
                // With no progress update the document counts as unprocessed; any update, even at
                // 0 percent, switches to the progress display instead.
                if (progressUpdate == null) {
                    DrawableEntry(
                        fragment.unprocessedDrawable.value,
                        "unprocessed"
                    )
                } else {
                    FloatEntry(
                        progressUpdate.totalPercent
                    )
                }
            }
            4 ->
                DrawableEntry(
                    fragment.successDrawable.value,
                    "success"
                )
            1, 2, 3 ->
                DrawableEntry(
                    fragment.failedDrawable.value,
                    "processing failed"
                )
            5 ->
                DrawableEntry(
                    fragment.noMusicDrawable.value,
                    "no music found"
                )
            else -> throw NoWhenBranchMatchedException()
        }
        when (progress) {
            is DrawableEntry -> {
                // Fixed status: show the icon and label, hide the spinner and cancel button, stop
                // the refresh spin and make refresh tappable again.
                fragment.view!!.findViewById<ImageView>(R.id.status_indicator)
                    .background = progress.drawable
                fragment.view!!.findViewById<TextView>(R.id.status_string).text =
                    progress.description
                fragment.view!!.findViewById<LinearProgressIndicator>(R.id.progress_spinner).visibility =
                    View.GONE
                fragment.view!!.findViewById<ImageView>(R.id.status_indicator).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<MaterialButton>(R.id.cancel_button).visibility =
                    View.INVISIBLE
                // Clearing the reference lets the next progress update start a fresh spin.
                rotationAnimation.element = null
                fragment.view!!.findViewById<ImageView>(R.id.refresh_button).clearAnimation()
                fragment.view!!.findViewById<ImageView>(R.id.refresh_button)
                    .setOnClickListener(DocumentFragmentClickListener(1, fragment, documentModel))
            }
            is FloatEntry -> {
                // Exactly 0 reads as pending and anything else as processing, so 0.0 gives pending
                // and 0.5 gives processing.
                fragment.view!!.findViewById<TextView>(R.id.status_string).text =
                    fragment.requireContext().getText(
                        if (progress.value == 0F) R.string.pending else R.string.processing
                    )
                fragment.view!!.findViewById<MaterialButton>(R.id.cancel_button).also {
                    it.visibility = View.VISIBLE
                    it.isEnabled = true
                }.setOnClickListener(ClickHandler(0, fragment))
                fragment.view!!.findViewById<LinearProgressIndicator>(R.id.progress_spinner).also {
                    // The percentage is truncated, so 37.9 shows as 37.
                    it.progress = progress.value.toInt()
                    it.visibility = View.VISIBLE
                }
                fragment.view!!.findViewById<ImageView>(R.id.status_indicator).visibility =
                    View.GONE
                // Refresh is not tappable while processing runs.
                fragment.view!!.findViewById<ImageView>(R.id.refresh_button)
                    .setOnClickListener(null)
                // The spin starts only when none is stored, so repeated progress updates do not
                // restart it.
                if (rotationAnimation.element == null) {
                    // Rotates from 0 to -359 degrees about the icon's centre over 2000 ms,
                    // repeating forever at constant speed.
                    rotationAnimation.element =
                        RotateAnimation(
                            0F,
                            -359F,
                            Animation.RELATIVE_TO_SELF,
                            0.5F,
                            Animation.RELATIVE_TO_SELF,
                            0.5F
                        ).apply {
                            duration = 2000L
                            repeatCount = Animation.INFINITE
                            interpolator = LinearInterpolator()
                        }
                    fragment.view!!.findViewById<ImageView>(R.id.refresh_button)
                        .startAnimation(rotationAnimation.element)
                }
            }
        }
        // Only the FULL results' process date is checked; with no such results or no date, the
        // dialog and the map update are both skipped.
        val date = documentModel.document.getResults(DocumentProcessResults.BarType.FULL)?.processDate
        if (date != null) {
            // pageLastModified lives on the companion object and is keyed by document id, so a
            // given process date triggers this block only once; a document with no entry yet also
            // counts as new.
            if (DocumentFragment.pageLastModified[fragment.stateOwner.documentId] != date) {
                // The subscription prompt appears only for the too-many-staves failure and only
                // when hasLayoutDestination accepts the fragment's destination; navController must
                // be set by this point.
                if (processStatus == DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE && hasLayoutDestination(
                        fragment.navController!!,
                        fragment.destinationId
                    )
                ) {
                    val reason = BuyASubscriptionDialogFragment.Companion.Reason.ON_BUILD_TOO_MANY_STAVES
                    val bundle = Bundle()
                    // The Reason type is checked at run time: Parcelable is tried first,
                    // Serializable is the fallback, and a type that is neither makes this throw.
                    if (Parcelable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                        bundle.putParcelable("reason", reason as Parcelable)
                    } else {
                        if (!Serializable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                            throw UnsupportedOperationException(
                                BuyASubscriptionDialogFragment.Companion.Reason::class.java.name +
                                    " must implement Parcelable or Serializable or must be an Enum."
                            )
                        }
                        bundle.putSerializable("reason", reason)
                    }
                    bundle.putString("resultKey", null)
                    fragment.navController!!.navigate(
                        R.id.action_needSubscription,
                        bundle,
                        null
                    )
                }
                // The date is recorded even when no dialog was shown, so the same date is not
                // examined again.
                DocumentFragment.pageLastModified[fragment.stateOwner.documentId] = date
            }
        }
        val config = documentModel.document.config
        // isNotWriteable is the negation of config.writeable, so every !isNotWriteable below means
        // writeable.
        val isNotWriteable = !config.writeable
        val isPdfAbsent = config.pdfAbsent
        val isMultipage = hasFeature(features, ScoreFeature.multipage)
        // Camera and import need writeable, no PDF and multipage; recapture needs writeable, no
        // PDF and no multipage. For example, a writeable single-page document without a PDF shows
        // only recapture.
        fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_add_camera).visibility =
            if (!isNotWriteable && isPdfAbsent && isMultipage) View.VISIBLE else View.GONE
        fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_add_import).visibility =
            if (!isNotWriteable && isPdfAbsent && isMultipage) View.VISIBLE else View.GONE
        fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_recapture).visibility =
            if (!isNotWriteable && isPdfAbsent && !isMultipage) View.VISIBLE else View.GONE
        // The metadata fields, refresh and the open padlock follow writeability; the closed
        // padlock and the locked overlay show exactly when the document is not writeable.
        fragment.view!!.findViewById<TextInputLayout>(R.id.metadata_workTitle).isEnabled =
            !isNotWriteable
        fragment.view!!.findViewById<TextInputLayout>(R.id.metadata_composer).isEnabled =
            !isNotWriteable
        fragment.view!!.findViewById<ImageView>(R.id.refresh_button).isEnabled = !isNotWriteable
        fragment.view!!.findViewById<ImageView>(R.id.padlock_open).visibility =
            if (!isNotWriteable) View.VISIBLE else View.GONE
        fragment.view!!.findViewById<ImageView>(R.id.padlock_closed).visibility =
            if (isNotWriteable) View.VISIBLE else View.GONE
        fragment.view!!.findViewById<ImageView>(R.id.locked_overlay).visibility =
            if (isNotWriteable) View.VISIBLE else View.GONE
        // Listeners are bound only on the buttons made visible above.
        if (!isNotWriteable && isPdfAbsent) {
            if (isMultipage) {
                fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_add_camera)
                    .setOnClickListener(ClickHandler(1, fragment))
                fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_add_import)
                    .setOnClickListener(ClickHandler(2, fragment))
            } else {
                fragment.view!!.findViewById<FloatingActionButton>(R.id.fab_recapture)
                    .setOnClickListener(DocumentFragmentClickListener(2, fragment, documentModel))
            }
        }
        // Both padlocks get listeners regardless of which one is visible; the closed one also
        // receives the model, the features and the status.
        fragment.view!!.findViewById<ImageView>(R.id.padlock_open)
            .setOnClickListener(ClickHandler(3, fragment))
        fragment.view!!.findViewById<ImageView>(R.id.padlock_closed)
            .setOnClickListener(SubscriptionGateClickListener(documentModel, features, fragment, processStatus))
        // Clearing first leaves exactly one TempoSliderListener after each call instead of adding
        // another one per invocation.
        fragment.view!!.findViewById<DragOnlySlider>(R.id.tempo_slider)
            .apply { clearOnSliderTouchListeners() }.addOnSliderTouchListener(TempoSliderListener(fragment))
        val results = documentModel.document.fullResults
        // Set staves is enabled only when full results exist and their processResult is 0;
        // otherwise its listener is removed as well.
        if (results == null || results.processResult != 0) {
            fragment.view!!.findViewById<ImageView>(R.id.set_staves).isEnabled =
                false
            fragment.view!!.findViewById<ImageView>(R.id.set_staves).setOnClickListener(null)
        } else {
            fragment.view!!.findViewById<ImageView>(R.id.set_staves).isEnabled =
                true
            fragment.view!!.findViewById<ImageView>(R.id.set_staves)
                .setOnClickListener(DocumentFragmentClickListener(0, fragment, documentModel))
        }
        // Launched in the view lifecycle scope, so the work is cancelled when the fragment's view
        // is destroyed; each invocation launches a new one.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            MidiPlaybackCoroutine(
                documentModel
            )
        }
        fragment.documentModel = documentModel
        // Asks the hosting activity to rebuild its options menu; this is skipped when the fragment
        // is not attached.
        fragment.activity?.invalidateOptionsMenu()
        fragment.updateHints()
    }
}
