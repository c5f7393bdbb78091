/*
 * Shows one row per staff of a document and lets the user edit each staff's instrument, voice
 * volumes and transpose, then saves the edited list. On first creation the fragment fills
 * SetStavesFragmentViewModel from the document, and on later view creations it reuses the list
 * already held there. StaffAdapter binds each row from that list and gives its per-row listeners
 * the adapter itself, which exposes the view model, the nav controller and the start destination
 * as fields. The view model's dirty flow drives the menu: each emission invalidates it, and Done
 * is enabled only while the document is writeable and dirty. Tapping Done writes the staves
 * through MainActivityViewModel and navigates up only after the write succeeds.
 */
package com.renvodor.playscore.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.isOnDestination
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import com.renvodor.playscore.viewmodel.SetStavesFragmentViewModel
import app.model.document.ScoreFeature
import app.results.ResultsDialogFragment
import app.ui.tasks.Instrument
import app.ui.tasks.SetStavesFragmentArgs
import app.ui.tasks.StaffNameWatcher
import app.ui.tasks.TransposeSubscriptionListener
import unnamed.StaffOptionClickListener
import unnamed.StaffSliderListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * destinationId and navController, used below, come from ResultsDialogFragment, which receives
 * this layout and this destination id.
 */
class SetStavesFragment : ResultsDialogFragment(R.layout.fragment_set_staves, R.id.destination_SetStavesFragment)
{
    /**
     * Scoped to the activity, so it outlives this fragment, while staffViewModel is scoped to the
     * fragment and keeps the edited list across view recreation.
     */
    private val mainViewModel : MainActivityViewModel by activityViewModels()
    private val navArgs : SetStavesFragmentArgs by navArgs()
    private val staffViewModel : SetStavesFragmentViewModel  by viewModels()

    /**
     * The nav arguments act as the state owner; their isWriteable flag decides both whether Done
     * can be enabled and whether rows are editable.
     */
    override val stateOwner get() = navArgs

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu : Menu, inflater : MenuInflater)
    {
        inflater.inflate(R.menu.menu_set_staves, menu)
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean
    {
        return when (item.itemId) {
            R.id.action_clickDone -> {
                // While the view model holds no staves yet, for example during the first load, the
                // tap is not handled and false is returned.
                staffViewModel.staves?.let { staves ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        /*
                         Disable the item before saving the staff options
                        */
                        item.isEnabled = false

                        val result = mainViewModel.updateStaffPlayOptions(navArgs.documentId, staves)
                        // A failed write ends the coroutine here, and the item stays disabled.
                        if (!result) {
                            return@launch
                        }

                        // The destination check keeps navigateUp from popping another screen if
                        // the user has already moved on while the write was running.
                        withContext(Dispatchers.Main) {
                            if (navController!!.isOnDestination(destinationId)) {
                                navController!!.navigateUp()
                            }
                        }
                    }

                    // The click is reported as consumed as soon as the save is launched, before
                    // the write finishes.
                    true
                } ?: false
            }
            else -> false
        }
    }

    override fun onPrepareOptionsMenu(menu : Menu)
    {
        // Runs after each invalidateOptionsMenu issued by the dirty collector in onViewCreated, so
        // the item follows the current dirty value.
        menu.findItem(R.id.action_clickDone).isEnabled = stateOwner.isWriteable && staffViewModel.dirty.value
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The writeable flag is fixed when the adapter is created, so every bind of this view uses
        // the same value.
        val adapter = StaffAdapter(requireContext(), staffViewModel, stateOwner.isWriteable, navController!!, destinationId)
        val recycler = requireView().findViewById<RecyclerView>(R.id.staves_recycler_view)
        recycler.layoutManager = manager
        recycler.adapter = adapter
        recycler.isNestedScrollingEnabled = false
        recycler.addItemDecoration(
                DividerItemDecoration(
                        requireContext(),
                        manager.orientation
                ).apply {
                        setDrawable(requireContext().getDrawable(R.drawable.divider)!!)
                })

        /*
         * Refresh the options menu whenever the dirty state changes
         */
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            staffViewModel.dirty.collectLatest {
                requireActivity().invalidateOptionsMenu()
            }
        }

        /*
         * Use the staff options already held by the view model, if any
         */
        val model = staffViewModel.staves
        // A non-null list means the view model already loaded the staves, for example before a
        // configuration change, so the document is not read again and unsaved edits are kept.
        when {
            model != null -> {
                val noStavesText = requireView().findViewById<TextView>(R.id.no_staves_text)
                noStavesText.visibility = if (model.isNotEmpty()) View.GONE else View.VISIBLE
                adapter.submitList(model)
            }
            else -> {
                /*
                 * Load the document's staves, merged with the saved staff options, into the recycler view
                 */
                viewLifecycleOwner.lifecycleScope.launch {
                    val documentWithResults = mainViewModel.getDocumentByIdSuspend(navArgs.documentId)
                    val features = mainViewModel.getFeaturesSnapshotOrSuspend()
                    with(documentWithResults.document) {
                        // The count comes from the first page that has any staves; with no results
                        // or no such page it is 0, the list is empty and no_staves_text is shown.
                        val staffCount = fullResults?.pages?.values?.firstOrNull { it.staffCount > 0 }?.staffCount ?: 0
                        // Example: a document with 12 staves lists 8 rows when multiVoiceStaves is
                        // set and 12 otherwise; with 20 staves it lists 8 or 16.
                        val staffLimit = if (config.multiVoiceStaves)
                            MAX_STAVES_TRIAL
                        else
                            MAX_STAVES
                        // Each index below the limit takes the first saved option with that
                        // staffIndex, or a default StaffPlayOptions when none matches; saved
                        // options at or beyond the limit are not listed.
                        val knownStaves = (0 until min(staffCount, staffLimit)).map { staffIndex ->
                            config.staffPlayOptions?.firstOrNull { savedOption ->
                                savedOption.staffIndex == staffIndex
                            } ?: DocumentConfig.StaffPlayOptions(staffIndex = staffIndex)
                        }.toMutableList()

                        staffViewModel.originalStaves = knownStaves
                        staffViewModel.setStaves(knownStaves)
                        // These flags are set before submitList so that the first bind reads them:
                        // hasChanges picks the two-slider layout, staffsLoaded hides the transpose
                        // controls, and visible holds whether the paid feature is present.
                        staffViewModel.hasChanges = this.config.multiVoiceStaves
                        staffViewModel.staffsLoaded = this.config.autoDetectTransposingInstruments
                        staffViewModel.visible = features.contains(ScoreFeature.paid)

                        val noStavesText = requireView().findViewById<TextView>(R.id.no_staves_text)
                        noStavesText.visibility = if (knownStaves.isNotEmpty()) View.GONE else View.VISIBLE
                        adapter.submitList(knownStaves)
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = SetStavesFragment::class.simpleName
        const val MAX_STAVES = 16
        const val MAX_STAVES_TRIAL = 8
        const val MIN_TRANSPOSE = -24
        const val MAX_TRANSPOSE = 24
        /**
         * Rows are matched by staffIndex, so an edited option rebinds the same row instead of
         * being treated as a removal and an insertion; contents are compared with StaffPlayOptions
         * equality.
         */
        val STAFF_OPTIONS_DIFF = object : DiffUtil.ItemCallback<DocumentConfig.StaffPlayOptions>() {
            override fun areItemsTheSame(old: DocumentConfig.StaffPlayOptions, new: DocumentConfig.StaffPlayOptions): Boolean
            {
                return old.staffIndex == new.staffIndex
            }

            override fun areContentsTheSame(old: DocumentConfig.StaffPlayOptions, new: DocumentConfig.StaffPlayOptions): Boolean
            {
                return old == new
            }
        }

        /**
         * The list order is the dropdown order, and entry 0 is the fallback label when a staff's
         * midiPreset matches no entry.
         */
        @JvmField val INSTRUMENT_CHOICES = listOf(
                Instrument(R.string.piano, 1),
                Instrument(R.string.harpsichord, 7),
                Instrument(R.string.pipe_organ, 20),
                Instrument(R.string.guitar, 25),
                Instrument(R.string.accordion, 22),
                Instrument(R.string.violin, 41),
                Instrument(R.string.viola, 42),
                Instrument(R.string.cello, 43),
                Instrument(R.string.string_ensemble, 49),
                Instrument(R.string.oboe, 69),
                Instrument(R.string.clarinet, 72),
                Instrument(R.string.basson, 71),
                Instrument(R.string.flute, 74),
                Instrument(R.string.tenor_sax, 67),
                Instrument(R.string.trumpet, 57),
                Instrument(R.string.trombone, 58),
                Instrument(R.string.tuba, 59),
                Instrument(R.string.french_horn, 61))
    }

    class StaffAdapter(
            private val context : Context,
            @JvmField val fragmentViewModel : SetStavesFragmentViewModel,
            private val isEditable : Boolean,
            @JvmField val navController: NavController,
            @JvmField val startId: Int
    ) : ListAdapter<DocumentConfig.StaffPlayOptions, StaffViewHolder>(STAFF_OPTIONS_DIFF)
    {
        override fun onBindViewHolder(holder : StaffViewHolder, position : Int)
        {
            val currentStaffInfo = getItem(position)
            // Every control follows the writeable flag; the transpose buttons additionally need
            // the paid flag held in visible.
            holder.lockedIcon.visibility = if(isEditable) View.GONE else View.VISIBLE
            holder.instrumentLayout.isEnabled = isEditable
            holder.singleStaffSlider.isEnabled = isEditable
            holder.multiStaffSlider1.isEnabled = isEditable
            holder.multiStaffSlider2.isEnabled = isEditable
            holder.transposeUpButton.isEnabled = isEditable && fragmentViewModel.visible
            holder.transposeDownButton.isEnabled = isEditable && fragmentViewModel.visible
            holder.multiStaffGroup.visibility =  if(fragmentViewModel.hasChanges) View.VISIBLE else View.GONE
            holder.singleStaffGroup.visibility =  if(fragmentViewModel.hasChanges) View.GONE else View.VISIBLE
            holder.transposeGroup.visibility =  if(!fragmentViewModel.staffsLoaded) View.VISIBLE else View.GONE
            // The store icon appears only for an editable document without the paid flag, and only
            // while the transpose controls are shown.
            holder.transposeStoreIcon.visibility =  if(isEditable && !fragmentViewModel.visible && !fragmentViewModel.staffsLoaded) View.VISIBLE else View.GONE
            // Staff numbers are shown 1-based, so staffIndex 0 appears as "1".
            holder.staffNumberText.text = (currentStaffInfo.staffIndex + 1).toString()

            // The labels are built in INSTRUMENT_CHOICES order and also passed to
            // StaffNameWatcher, so the watcher receives the same strings in the same order.
            val values = INSTRUMENT_CHOICES.map { instrument -> context.getString(instrument.nameRes) }
            holder.instrumentChoice.setAdapter(ArrayAdapter(context, R.layout.instrument_choice_list_item, values))
            // The watcher from an earlier position is removed first, so setText below does not
            // write this row's instrument into another staff.
            holder.instrumentChoice.removeTextChangedListener(holder.nameWatcher)
            with(context) {
                val instrument = INSTRUMENT_CHOICES.firstOrNull { instrument -> instrument.midiPreset == currentStaffInfo.midiPreset }
                // Passing false as the filter argument sets the text without filtering the
                // dropdown or opening its popup.
                holder.instrumentChoice.setText(resources.getText(instrument?.nameRes ?: INSTRUMENT_CHOICES[0].nameRes), false)
            }

            holder.singleStaffSlider.value = currentStaffInfo.staffVolume
            holder.multiStaffSlider1.value = currentStaffInfo.staffVolume
            holder.multiStaffSlider2.value = currentStaffInfo.staffLowerVoiceVolume
            holder.transposeValue.text = currentStaffInfo.transpose.toString()
            // A new watcher is made for this position and attached only after setText, so the
            // bound value is not reported as a user edit.
            holder.nameWatcher = StaffNameWatcher(values, this, position)
            holder
                .instrumentChoice
                .addTextChangedListener(holder.nameWatcher)


            // Clearing first keeps a recycled holder from piling up listeners; the three sliders
            // pass the codes 0, 1 and 2, along with the row position.
            holder.singleStaffSlider.clearOnChangeListeners()
            holder.singleStaffSlider.addOnChangeListener(
                    StaffSliderListener(
                            0,
                            position,
                            this
                    )
            )

            holder.multiStaffSlider1.clearOnChangeListeners()
            holder.multiStaffSlider1.addOnChangeListener(
                    StaffSliderListener(
                            1,
                            position,
                            this
                    )
            )

            holder.multiStaffSlider2.clearOnChangeListeners()
            holder.multiStaffSlider2.addOnChangeListener(
                    StaffSliderListener(
                            2,
                            position,
                            this
                    )
            )

            // setOnClickListener replaces any earlier listener, so no clearing is needed; the up
            // button passes 0, the down button passes 1, and both also receive the holder.
            holder.transposeUpButton.setOnClickListener(
                StaffOptionClickListener(0, position, this, holder)
            )

            holder.transposeDownButton.setOnClickListener(
                StaffOptionClickListener(1, position, this, holder)
            )

            holder.transposeStoreIcon.setOnClickListener(TransposeSubscriptionListener(this))
        }

        override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : StaffViewHolder
        {
            // attachToRoot is false because RecyclerView adds the row view itself.
            return StaffViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.staff_item_view, parent, false))
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binds do not search the view tree
     * again.
     */
    class StaffViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val staffNumberText : TextView = view.findViewById(R.id.staff_number)
        val instrumentLayout : TextInputLayout = view.findViewById(R.id.instrument_choice)
        val instrumentChoice: AutoCompleteTextView = view.findViewById(R.id.instrument_choice_values)
        val lockedIcon : ImageView = view.findViewById(R.id.locked_symbol)
        val singleStaffGroup : Group = view.findViewById(R.id.single_staff_group)
        val singleStaffSlider : Slider = view.findViewById(R.id.single_staff_voice_volume_control_slider)
        val multiStaffGroup : Group = view.findViewById(R.id.multi_staff_group)
        val multiStaffSlider1 : Slider = view.findViewById(R.id.multi_staff_voice_volume_control_slider_1)
        val multiStaffSlider2 : Slider = view.findViewById(R.id.multi_staff_voice_volume_control_slider_2)
        val transposeGroup : Group = view.findViewById(R.id.transpose_group)
        @JvmField val transposeValue : TextView = view.findViewById(R.id.transpose_current_value)
        val transposeUpButton : Chip = view.findViewById(R.id.transpose_up_button)
        val transposeDownButton : Chip = view.findViewById(R.id.transpose_down_button)
        val transposeStoreIcon : ImageView = view.findViewById(R.id.transpose_store)
        /**
         * Kept so the next bind can detach it before calling setText; it is null until the first
         * bind.
         */
        var nameWatcher : StaffNameWatcher? = null
    }
}
