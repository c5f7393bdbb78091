/*
 * Shows and edits the processing options of one document, chosen by the navigation arguments, and
 * shows its processing status. On view creation every control starts locked. A coroutine then
 * loads the document and a snapshot of the subscription features, fills the sliders and switches,
 * and unlocks them if the stored writeable flag is set. Only after that does it attach listeners
 * that save each change through the activity-scoped view model. The padlock switches editing on
 * and off, and unlocking can send the user to the subscription screen instead. A second collector
 * maps the options view model's document state to a Placeholder and drives the status circle, its
 * text and the progress bar.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.launchWhenStarted
import com.renvodor.playscore.model.resolveThemeColor
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import com.renvodor.playscore.viewmodel.OptionsFragmentViewModel
import app.results.ResultsDialogFragment
import app.model.document.ScoreFeature
import app.database.migration.DocumentConfigWithProcessResults
import app.ui.tasks.OptionsFragmentArgs
import java.io.Serializable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The layout and this screen's destination id go to the base class; destinationId in the
 * navigation guards below refers to this screen.
 */
class OptionsFragment :
    ResultsDialogFragment(R.layout.fragment_options, R.id.destination_OptionsFragment) {

    /**
     * Supplies documentId, which keys the initial load and every update call in this fragment.
     */
    override val stateOwner: OptionsFragmentArgs by navArgs()
    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; all reads and
     * writes of document options go through it.
     */
    private val mainViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Fragment-scoped; only its items flow is read, and only to drive the status display.
     */
    private val optionsViewModel: OptionsFragmentViewModel by viewModels()

    /** Circle drawables, one for each display status */
    private val successDrawable by lazy {
        // Lazy, so requireContext runs on first use, after the fragment is attached; mutate gives
        // each status its own copy, so setColor here does not tint the other circles built from
        // the same resource.
        this.createCircleDrawable().apply {
            setColor(resolveThemeColor(requireContext(), R.attr.colorGood))
        }
    }

    private val errorDrawable by lazy {
        this.createCircleDrawable().apply {
            setColor(resolveThemeColor(requireContext(), R.attr.colorError))
        }
    }

    /**
     * These two use fixed colour resources, whereas success and error resolve theme attributes and
     * so follow the current theme.
     */
    private val noMusicDrawable by lazy {
        this.createCircleDrawable().apply {
            setColor(requireContext().getColor(R.color.black))
        }
    }

    private val unprocessedDrawable by lazy {
        this.createCircleDrawable().apply {
            setColor(requireContext().getColor(R.color.grey_light))
        }
    }

    /** Basic display decision */
    private sealed class Placeholder {
        /** Item being processed to show */
        data class StatusWithProgress(val progress: Float) : Placeholder()

        /** Item finished or not processed to show */
        data class StatusWithText(
            val drawable: Drawable,
            val description: String
        ) : Placeholder()

    }

    /**
     * Exactly one padlock icon is visible at a time, the open one when enabled, and the padlock
     * click handler reads that icon to learn the current lock state, so the icons and the seven
     * controls must change together; requireView throws if there is no view yet.
     */
    fun setControlsEnabled(enabled: Boolean) = with(requireView()) {
        findViewById<ImageView>(R.id.padlock_open).visibility =
            if (enabled) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.padlock_closed).visibility =
            if (enabled) View.GONE else View.VISIBLE
        findViewById<Slider>(R.id.dynamic_range).isEnabled = enabled
        findViewById<Slider>(R.id.pdf_quality).isEnabled = enabled
        findViewById<SwitchMaterial>(R.id.play_repeats).isEnabled = enabled
        findViewById<SwitchMaterial>(R.id.auto_transposition).isEnabled = enabled
        findViewById<SwitchMaterial>(R.id.split_staves).isEnabled = enabled
        findViewById<SwitchMaterial>(R.id.error_correction).isEnabled = enabled
        findViewById<SwitchMaterial>(R.id.swing).isEnabled = enabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Initialize controls
        super.onViewCreated(view, savedInstanceState)
        // Locked first so nothing can be changed before the document has loaded; the stored
        // writeable flag decides the real state below.
        setControlsEnabled(false)

        // All the other controls
        viewLifecycleOwner.lifecycleScope.launch {
            // All controls initialization
            val item = mainViewModel.getDocumentByIdSuspend(stateOwner.documentId)
            // The feature set is read once here; every later padlock click checks this same
            // snapshot rather than reading it again.
            val subscription = mainViewModel.getFeaturesSnapshotOrSuspend()
            // Also captured once, so the padlock checks below use these values for pdfPresent and
            // pageCount, not later changes.
            val document = item.document.config
            setControlsEnabled(document.writeable)

            // Dynamic range
            requireView().findViewById<Slider>(R.id.dynamic_range).value =
                1f - (document.playOptions?.dynamicsCompression
                    ?: DocumentConfig.PlayOptions().dynamicsCompression)

            // pdfPresent means pdf is non-null, which the !! below relies on.
            if (document.pdfPresent) {
                // For example, a page width of 2325 puts the slider at 25.
                requireView().findViewById<ConstraintLayout>(R.id.pdf_quality_group).visibility =
                    View.VISIBLE
                // Maps a page width of 2000..3300 onto the slider's 0..100
                requireView().findViewById<Slider>(R.id.pdf_quality).value =
                    (100.0 * ((document.pdf!!.pageWidth - 2000.0) / 1300.0)).toFloat()
            } else {
                // Without a PDF the whole quality group is hidden.
                requireView().findViewById<ConstraintLayout>(R.id.pdf_quality_group).visibility =
                    View.GONE
            }

            // A document with no playOptions shows the defaults of a fresh PlayOptions.
            requireView().findViewById<SwitchMaterial>(R.id.play_repeats).isChecked =
                document.playOptions?.playRepeats ?: DocumentConfig.PlayOptions().playRepeats
            requireView().findViewById<SwitchMaterial>(R.id.auto_transposition).isChecked =
                document.autoDetectTransposingInstruments
            requireView().findViewById<SwitchMaterial>(R.id.split_staves).isChecked =
                document.multiVoiceStaves
            // The switch shows the inverse of suppressOptimization, and its listener inverts the
            // value back before saving.
            requireView().findViewById<SwitchMaterial>(R.id.error_correction).isChecked =
                !document.suppressOptimization
            // Every value is set before any listener below is attached, so these initial
            // assignments do not trigger update calls.
            requireView().findViewById<SwitchMaterial>(R.id.swing).isChecked = document.swing

            // Padlock
            requireView().findViewById<FrameLayout>(R.id.padlock).setOnClickListener {
                // True when the open padlock is hidden, that is, the controls are locked and this
                // tap asks to unlock them.
                val enable = requireView().findViewById<ImageView>(R.id.padlock_open)
                    .visibility != View.VISIBLE
                // Taken from the item loaded at start, not from the live state collected further
                // down.
                val status = item.document.processStatus

                // Controlling the subscription
                if (enable) {
                    // The checks run in order: PDF feature, then multipage, then staff count. The
                    // first one that fails opens the subscription screen and leaves the controls
                    // locked.
                    if (document.pdfPresent && !subscription.contains(ScoreFeature.pdf)) {
                        // Navigates only while this screen is still the current destination, so a
                        // quick second tap after navigation has begun does nothing.
                        if (navController!!.isCurrentDestination(destinationId))
                            navController!!.navigate(
                                R.id.action_needSubscription,
                                Bundle().apply {
                                    // The reason goes in under "reason" as a Parcelable or a
                                    // Serializable, depending on which one Reason implements.
                                    // Otherwise an UnsupportedOperationException is thrown. The
                                    // same pattern is repeated for each reason below.
                                    val reason = Reason.ON_UNLOCK_PDF
                                    if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                                        this.putParcelable("reason", reason as Parcelable)
                                    } else {
                                        if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                                            throw UnsupportedOperationException(
                                                Reason::class.java.name +
                                                    " must implement Parcelable or Serializable or must be an Enum."
                                            )
                                        }
                                        this.putSerializable("reason", reason)
                                    }
                                    this.putString("resultKey", null)
                                }
                            )
                    } else if (document.pageCount > 1 && !subscription.contains(ScoreFeature.multipage)) {
                        if (navController!!.isCurrentDestination(destinationId))
                            navController!!.navigate(
                                R.id.action_needSubscription,
                                Bundle().apply {
                                    val reason = Reason.ON_UNLOCK_MULTI_PAGE
                                    if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                                        this.putParcelable("reason", reason as Parcelable)
                                    } else {
                                        if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                                            throw UnsupportedOperationException(
                                                Reason::class.java.name +
                                                    " must implement Parcelable or Serializable or must be an Enum."
                                            )
                                        }
                                        this.putSerializable("reason", reason)
                                    }
                                    this.putString("resultKey", null)
                                }
                            )
                    } else {
                        if (status == DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC) {
                            // Takes the staff count of the first page, in the map's value order,
                            // that has a positive count, or 0 if there are no results; for
                            // example, pages with counts 0, 3 and 2 give 3.
                            val maxStaves = item.document.fullResults?.pages
                                ?.values
                                ?.find { it.staffCount > 0 }?.staffCount ?: 0

                            // More than two staves without the allstaves feature blocks unlocking;
                            // this check runs only when the status is
                            // PROCESS_SUCCEEDED_WITH_MUSIC, so other statuses skip straight to
                            // unlocking.
                            if (maxStaves > 2 && !subscription.contains(ScoreFeature.allstaves)) {
                                if (navController!!.isCurrentDestination(destinationId))
                                    navController!!.navigate(
                                        R.id.action_needSubscription,
                                        Bundle().apply {
                                            val reason = Reason.ON_UNLOCK_TOO_MANY_STAVES
                                            if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                                                this.putParcelable("reason", reason as Parcelable)
                                            } else {
                                                if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                                                    throw UnsupportedOperationException(
                                                        Reason::class.java.name +
                                                            " must implement Parcelable or Serializable or must be an Enum."
                                                    )
                                                }
                                                this.putSerializable("reason", reason)
                                            }
                                            this.putString("resultKey", null)
                                        }
                                    )

                                // Returning keeps the controls locked and skips the writeable
                                // update.
                                return@setOnClickListener
                            }
                        }
                        // At this point, let user enable the controls
                        viewLifecycleOwner.lifecycleScope.launch {
                            // The flag is saved in its own coroutine, and the controls unlock at
                            // once without waiting for the save to finish.
                            mainViewModel.updateWriteable(stateOwner.documentId, true)
                        }
                        setControlsEnabled(enable)
                    }
                } else {
                    // Locking needs no feature checks; it saves writeable false and disables the
                    // controls straight away.
                    viewLifecycleOwner.lifecycleScope.launch {
                        mainViewModel.updateWriteable(stateOwner.documentId, false)
                    }
                    setControlsEnabled(enable)
                }
            }
            // Dynamic range setter
            requireView().findViewById<Slider>(R.id.dynamic_range).addOnChangeListener { _, value, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // The slider shows 1 minus the stored compression, so this inverts it back;
                    // for example, a compression of 0.3 shows as 0.7, and moving the slider to 0.6
                    // stores 0.4.
                    mainViewModel.updateDynamics(stateOwner.documentId, 1f - value)
                }
            }
            // PDF quality setter
            requireView().findViewById<Slider>(R.id.pdf_quality).addOnSliderTouchListener(
                object : Slider.OnSliderTouchListener {
                    // Left empty because only the release of the thumb triggers a save.
                    override fun onStartTrackingTouch(slider: Slider) {}

                    // The value is saved only when the thumb is released, not on every step while
                    // dragging. The 0..100 slider position maps back onto a page width of
                    // 2000..3300, for example 50 becomes 2650.
                    override fun onStopTrackingTouch(slider: Slider) {
                        viewLifecycleOwner.lifecycleScope.launch {
                            // toInt truncates, so a slider value of 33.3 gives 2432.9 and saves
                            // 2432.
                            mainViewModel.updatePdfQuality(stateOwner.documentId, (slider.value / 100.0 * 1300.0 + 2000.0).toInt())
                        }
                    }
                }
            )
            // Play repeats setter
            requireView().findViewById<SwitchMaterial>(R.id.play_repeats)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Every change starts its own coroutine and saves straight away, as does
                        // each switch below.
                        mainViewModel.updatePlayRepeats(stateOwner.documentId, isChecked)
                    }
                }

            requireView().findViewById<SwitchMaterial>(R.id.auto_transposition)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        mainViewModel.updateAutoDetectTransposingInstruments(
                            stateOwner.documentId,
                            isChecked
                        )
                    }
                }

            requireView().findViewById<SwitchMaterial>(R.id.split_staves)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        mainViewModel.updateMultiVoiceStaves(
                            stateOwner.documentId,
                            isChecked
                        )
                    }
                }
            requireView().findViewById<SwitchMaterial>(R.id.error_correction)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Saved inverted, matching how the switch was filled from
                        // suppressOptimization.
                        mainViewModel.updateSuppressOptimization(
                            stateOwner.documentId,
                            !isChecked
                        )
                    }
                }
            requireView().findViewById<SwitchMaterial>(R.id.swing)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        mainViewModel.updateSwing(stateOwner.documentId, isChecked)
                    }
                }
        }

        // Status display follows the document held by the options view model
        viewLifecycleOwner.launchWhenStarted {
            // collectLatest runs the block again for each new state, so the display always
            // reflects the most recent document status and progress.
            optionsViewModel.items.collectLatest { state ->
                val placeholder = state.document.processStatus.run {
                    // Each status maps to exactly one placeholder, and only UNPROCESSED can show a
                    // progress bar.
                    when (this) {
                        // Unprocessed and background working
                        DocumentConfigWithProcessResults.DocumentProcessStatus.UNPROCESSED -> {
                            // A non-null progress means work is running and shows the bar; with
                            // null progress the document shows the grey unprocessed circle.
                            state.progress?.let { progress ->
                                // Still in progress
                                Placeholder.StatusWithProgress(progress.totalPercent)
                            } ?: run {
                                Placeholder.StatusWithText(
                                    unprocessedDrawable,
                                    this@OptionsFragment.getString(R.string.unprocessed)
                                )
                            }
                        }
                        // Some error occurred
                        DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_FAILED,
                        DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE,
                        DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_POSSIBLE_CRASH -> {
                            // All three failure statuses share the same error circle and text.
                            Placeholder.StatusWithText(
                                errorDrawable,
                                this@OptionsFragment.getString(R.string.processing_failed)
                            )
                        }

                        // Last processing OK
                        DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC ->
                            Placeholder.StatusWithText(
                                successDrawable,
                                this@OptionsFragment.getString(R.string.success)
                            )

                        // Last processing found nothing
                        DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_SUCCEEDED_NO_MUSIC ->
                            Placeholder.StatusWithText(
                                noMusicDrawable,
                                this@OptionsFragment.getString(R.string.no_music_found)
                            )
                    }
                }
                // Layout event for the current displayed element
                when (placeholder) {
                    is Placeholder.StatusWithText -> {
                        // The circle is set as the view's background, not as its image content.
                        requireView().findViewById<ImageView>(R.id.status_indicator).background =
                            placeholder.drawable
                        requireView().findViewById<TextView>(R.id.status_string).text =
                            placeholder.description
                        requireView().findViewById<ImageView>(R.id.status_indicator).visibility =
                            View.VISIBLE
                        // INVISIBLE keeps the bar's space in the layout, whereas the circle is set
                        // to GONE in the progress branch.
                        requireView().findViewById<LinearProgressIndicator>(R.id.progress_spinner).visibility =
                            View.INVISIBLE
                    }

                    is Placeholder.StatusWithProgress -> {
                        // A progress of exactly 0 reads as pending, and any other value reads as
                        // processing; for example, 0f shows pending, and 12.5 shows processing
                        // with the bar at 12.
                        requireView().findViewById<TextView>(R.id.status_string).text =
                            requireContext().getText(
                                if (placeholder.progress != 0f) R.string.processing else R.string.pending
                            )
                        requireView().findViewById<ImageView>(R.id.status_indicator).visibility =
                            View.GONE
                        requireView().findViewById<LinearProgressIndicator>(R.id.progress_spinner).visibility =
                            View.VISIBLE
                        // toInt truncates, so 99.9 percent shows as 99.
                        requireView().findViewById<LinearProgressIndicator>(R.id.progress_spinner).progress =
                            placeholder.progress.toInt()
                    }
                }
            }
        }
    }

    /**
     * createCircleDrawable calls requireContext, so it can only be used once the fragment is
     * attached. The cast requires the circle resource to load as a GradientDrawable.
     */
    companion object {
        const val FIRST_INDEX = 0

        /**
         * Creates a mutable copy of the circle drawable in this fragment's context.
         * @return new created circle drawable.
         */
        fun OptionsFragment.createCircleDrawable(): GradientDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.circle)!!
                .mutate() as GradientDrawable
    }
}
