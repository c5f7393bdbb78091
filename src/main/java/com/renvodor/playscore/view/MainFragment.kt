/*
 * Shows the user's documents as a paged grid that can be searched and sorted, and lets several be
 * selected for export or deletion. Paging data flows from MainFragmentViewModel into
 * DocumentAdapter through submitData, while the search bar and sort tabs push filter and sort
 * changes back into that view model. A SelectionTracker keyed by document id drives an ActionMode:
 * the first selected item starts it, an empty selection finishes it, and its start and end switch
 * the add buttons and hints on or off. Camera capture and file import go through companion helpers
 * keyed by request code, and dialog results return through parcelable handler objects that receive
 * this fragment as caller. selectionTracker is assigned in onViewCreated, so anything that reads
 * it must run after that.
 */
package com.renvodor.playscore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.os.bundleOf
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.navigation.NavController
import androidx.navigation.ui.onNavDestinationSelected
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.review.ReviewManagerFactory
import app.database.migration.DocumentConfigWithProcessResults.DocumentProcessStatus
import app.gesture.ActivityRequestAction
import app.gesture.PermissionsGuardedAction
import app.model.document.DocumentModel
import app.model.document.DocumentRepository.FilterOption
import app.model.document.DocumentRepository.SortOrder
import app.results.FragmentResult
import app.results.ResultRegistry
import app.results.ResultsDialogFragment
import app.results.ResultsHandler
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import com.renvodor.playscore.model.getThemeColor
import com.renvodor.playscore.model.isOnDestination
import com.renvodor.playscore.model.launchOnLifecycle
import com.renvodor.playscore.model.navigateForResult
import com.renvodor.playscore.model.postWithLifecycle
import com.renvodor.playscore.playstore.ReviewConstants
import com.renvodor.playscore.view.dialogs.DeleteDocumentsDialogFragment
import com.renvodor.playscore.view.elements.HintTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvodor.playscore.view.dialogs.ExportDocumentsDialogFragment
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import com.renvodor.playscore.viewmodel.MainFragmentViewModel
import kotlinx.parcelize.Parcelize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.time.Instant

// Document selection is shown in an ActionMode bar
class MainFragment : ResultsDialogFragment(R.layout.fragment_main, R.id.destination_MainFragment) {

    /**
     * Each of these getters calls requireView and findViewById on every access, so they work only
     * while the fragment has a view and always return the current view's widgets.
     */
    private val grid_recycler_view get() = requireView().findViewById<RecyclerView>(R.id.grid_recycler_view)
    private val search_bar get() = requireView().findViewById<SearchView>(R.id.search_bar)
    private val sort_tabs get() = requireView().findViewById<TabLayout>(R.id.sort_tabs)
    private val fab_add_camera get() = requireView().findViewById<FloatingActionButton>(R.id.fab_add_camera)
    private val fab_add_import get() = requireView().findViewById<FloatingActionButton>(R.id.fab_add_import)
    private val hints_hint get() = requireView().findViewById<HintTextView>(R.id.hints_hint)
    private val help_hint get() = requireView().findViewById<HintTextView>(R.id.help_hint)
    private val import_hint get() = requireView().findViewById<HintTextView>(R.id.import_hint)
    private val camera_hint get() = requireView().findViewById<HintTextView>(R.id.camera_hint)

    /**
     * The activity-scoped model is shared with the hosting activity and holds the feature flags
     * and image loading; the fragment-scoped one holds the filter, the sort order and the paged
     * documents.
     */
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    private val fragmentViewModel: MainFragmentViewModel by viewModels()

    /**
     * Assigned in onViewCreated and handed to the adapter there; the result handlers and the
     * action mode read it without an initialization check.
     */
    private lateinit var selectionTracker: SelectionTracker<String>
    /**
     * Non-null exactly while the selection bar is showing; updateFabVisibility and
     * updateHintVisibility decide visibility from it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Built in onViewCreated and dropped in onDestroy; the selection observer starts the bar only
     * while it is non-null.
     */
    private var actionModeCallback: ActionMode.Callback? = null

    /** What changed for a partial rebind of a grid item. */
    data class DocumentPayload(val statusChanged: Boolean = false, val selectionChanged: Boolean = false)

    /**
     * documentId is the selection key read by MyDetailsLookup, currentJob is the thumbnail load
     * owned by this holder, and clickListener is replaced on every selection-state update.
     */
    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var documentId: String? = null
        var currentJob: Job? = null
        var clickListener: ((View) -> Unit)? = null

        val titleView: TextView = view.findViewById(R.id.title)
        val cardView: MaterialCardView = view.findViewById(R.id.grid_item)
        val statusIndicatorGroup: View = view.findViewById(R.id.status_indicator_group)
        val progressSpinner: CircularProgressIndicator = view.findViewById(R.id.progress_spinner)
        val statusIndicator: ImageView = view.findViewById(R.id.status_indicator)
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val locked_overlay: ImageView = view.findViewById(R.id.locked_overlay)
        val pdfText: TextView = view.findViewById(R.id.pdf_text)
        val fileSizeText: TextView = view.findViewById(R.id.filesize)

        init {
            // The card's listener is set once and forwards to whatever clickListener holds at
            // click time, so a rebind only swaps the lambda.
            this.cardView.setOnClickListener { clickListener?.invoke(view) }
            // Returning true consumes the card's long click without any action of its own.
            this.cardView.setOnLongClickListener { true }
        }
    }

    /**
     * Binds documents either fully or, when payloads are given, only their status or selection
     * parts; a null item from getItem is a paging placeholder and is drawn empty.
     */
    class DocumentAdapter(context: Context, val coroutineScope: CoroutineScope, val activityViewModel: MainActivityViewModel, val navController: NavController, val destinationId: Int) :
        PagingDataAdapter<DocumentModel, DocumentViewHolder>(diffCallback) {
        val context = context
        /**
         * Set by the fragment after the tracker is built; while it is null, clicks still open
         * documents and no selected state is drawn.
         */
        var selectionTracker: SelectionTracker<String>? = null
        /**
         * Four circle drawables, one per status colour, are made once and shared by every holder.
         */
        private val goodDrawable: GradientDrawable
        private val errorDrawable: GradientDrawable
        private val blackDrawable: GradientDrawable
        private val greyDrawable: GradientDrawable

        init {
            this.goodDrawable = this.createCircleDrawable().apply { setColor(context.getThemeColor(R.attr.colorGood)) }
            this.errorDrawable = this.createCircleDrawable().apply { setColor(context.getThemeColor(R.attr.colorError)) }
            this.blackDrawable = this.createCircleDrawable().apply { setColor(context.getColor(R.color.black)) }
            this.greyDrawable = this.createCircleDrawable().apply { setColor(context.getColor(R.color.grey_light)) }
        }

        private fun createCircleDrawable(): GradientDrawable {
            // mutate gives each drawable its own state, so setColor on one circle does not tint
            // the others made from the same resource; the non-null assertion throws if the
            // resource cannot be loaded.
            return ContextCompat.getDrawable(this.context, R.drawable.circle)!!.mutate() as GradientDrawable
        }

        /**
         * Resets every view of the holder, so a recycled holder keeps nothing from its previous
         * document.
         */
        private fun bindDocument(holder: DocumentViewHolder, position: Int) {
            val item = this.getItem(position)

            val config = item?.document?.config
            // Placeholders get a null id, so MyDetailsLookup reports no selection key for
            // them.
            holder.documentId = config?.id
            holder.titleView.text = config?.buildFileName("\n", false) ?: ""
            // The label appears only when the config has pdf info; without it the text is empty.
            holder.pdfText.text = (item?.document?.config?.pdf)?.let { this.context.getString(R.string.pdf) } ?: ""
            this.updateStatusIndicator(holder, item)

            // The lock overlay marks documents whose config is not writeable and is hidden for
            // placeholders.
            holder.locked_overlay.visibility = if (item != null && !item.document.config.writeable) View.VISIBLE else View.GONE
            holder.fileSizeText.text = if (item == null) ""
            else this.context.getString(R.string.fragment_main_item_file_size, item.directory.fileSize)

            if (item == null) {
                // Placeholder: stop any pending thumbnail load and clear the image
                holder.currentJob?.cancel(null)
                holder.currentJob = null
                holder.thumbnail.setImageDrawable(null)
                holder.thumbnail.setTag(R.id.image_params, null)
            } else {
                // The first page is rendered at the grid item's width in pixels.
                val thumbnailWidth = this.context.applicationContext.resources.getDimensionPixelSize(R.dimen.grid_item_width)
                // bindImage is given a getter and a setter for holder.currentJob, so the load job
                // lives on the holder and the placeholder branch above can cancel it.
                this.activityViewModel.bindImage(
                    coroutineScope, holder.thumbnail,
                    activityViewModel.renderPage(item, DocumentModel.PageSpecifier.Index(0), thumbnailWidth),
                    { null }, { null },
                    { holder.currentJob },
                    { holder.currentJob = it },
                    true
                )
            }
            // Selection state is applied last so the click listener always refers to the item just
            // bound.
            this.updateSelectionState(holder, item)
        }

        /**
         * Picks one of three displays: a placeholder hides spinner and dot, an UNPROCESSED
         * document with known progress shows the spinner, and every other case shows a coloured
         * dot. For example, UNPROCESSED with null progress gives the grey dot, and
         * PROCESS_SUCCEEDED_NO_MUSIC gives the black one.
         */
        private fun updateStatusIndicator(holder: DocumentViewHolder, item: DocumentModel?) {
            if (item == null) {
                holder.progressSpinner.visibility = View.GONE
                holder.statusIndicator.visibility = View.GONE
                return
            }
            val state = item.document.processStatus
            // A loading document shows its progress once it is known, otherwise a coloured status dot
            val progress = if (state == DocumentProcessStatus.UNPROCESSED) item.progress else null
            if (progress != null) {
                // If percent is fractional, toInt drops the fraction, so 42.7 percent shows as 42.
                holder.progressSpinner.progress = progress.percent.toInt()
                holder.progressSpinner.visibility = View.VISIBLE
                holder.statusIndicator.visibility = View.GONE
            } else {
                // Used as an expression without an else branch, this when must cover every status
                // value.
                holder.statusIndicator.background = when (state) {
                    DocumentProcessStatus.UNPROCESSED -> this.greyDrawable
                    DocumentProcessStatus.PROCESS_FAILED, DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE, DocumentProcessStatus.PROCESS_POSSIBLE_CRASH -> this.errorDrawable
                    DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC -> this.goodDrawable
                    DocumentProcessStatus.PROCESS_SUCCEEDED_NO_MUSIC -> this.blackDrawable
                }
                holder.progressSpinner.visibility = View.GONE
                holder.statusIndicator.visibility = View.VISIBLE
            }
        }

        /**
         * Without payloads the whole item is rebound.
         */
        override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) = this.bindDocument(holder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_view, parent, false)
            return DocumentViewHolder(view)
        }

        /**
         * Every payload must become a DocumentPayload: the selection library's "Selection-Changed"
         * marker maps to selectionChanged, and any other kind throws ClassCastException. An empty
         * payload list passes the all check and leads to a full bind. For example, payloads
         * [DocumentPayload(statusChanged = true), "Selection-Changed"] refresh both the status
         * indicator and the selection state.
         */
        override fun onBindViewHolder(holder: DocumentViewHolder, position: Int, payloads: MutableList<Any>) {
            val item = this.getItem(position)
            @Suppress("UNCHECKED_CAST")
            val payloadList = payloads
                .map { payload -> if (payload == "Selection-Changed") DocumentPayload(selectionChanged = true) else payload }
                .let { list -> if (list.all { it is DocumentPayload }) list as List<DocumentPayload> else null }
                ?: throw ClassCastException("Not all elements were of the given type.")
            // RecyclerView passes an empty payload list when the whole item must be drawn again.
            if (payloads.isEmpty()) {
                this.bindDocument(holder, position)
            } else {
                // error throws IllegalStateException, since the partial updates below need a
                // loaded item.
                if (item == null) error("Partial rebind on a placeholder shouldn't be possible")
                if (payloadList.any { payload -> payload.statusChanged }) this.updateStatusIndicator(holder, item)
                if (payloadList.any { payload -> payload.selectionChanged }) this.updateSelectionState(holder, item)
            }
        }

        /**
         * Placeholders lose their click listener and checked look; loaded items get a fresh click
         * lambda and, once a tracker is attached, a checked state matching the selection.
         */
        private fun updateSelectionState(holder: DocumentViewHolder, document: DocumentModel?) {
            if (document == null) {
                holder.clickListener = null
                holder.itemView.isActivated = false
                holder.cardView.isChecked = false
                holder.statusIndicatorGroup.visibility = View.GONE
                return
            }

            holder.clickListener = {
                // Clicks only open the document while nothing is selected
                if (this.selectionTracker?.hasSelection() != true) {
                    val config = document.document.config
                    val documentId = config.id
                    val isPdf = config.pdfPresent
                    val pdfInfo = document.document.config.pdf
                    // Single-page means pdf info exists and reports at most one page, so zero
                    // pages also counts as single.
                    val isSinglePagePdf = pdfInfo != null && pdfInfo.totalPages <= 1
                    // Navigation runs only when isOnDestination reports the controller at this
                    // fragment's destination id.
                    if (this.navController.isOnDestination(this.destinationId)) {
                        val bundle = Bundle()
                        // These keys must match the argument names of action_clickDocument;
                        // autoplay is off for a plain click.
                        bundle.putString("documentId", documentId)
                        bundle.putBoolean("isPdf", isPdf)
                        bundle.putBoolean("isSinglePagePdf", isSinglePagePdf)
                        bundle.putBoolean("autoplayOnFirstMidiLoad", false)
                        this.navController.navigate(R.id.action_clickDocument, bundle, null)
                    }
                }
            }

            // A selected item hides its status indicator group, and isActivated and isChecked give
            // the card its selected look.
            selectionTracker?.let {
                val isSelected = it.isSelected(document.documentId)
                holder.itemView.isActivated = isSelected
                holder.cardView.isChecked = isSelected
                holder.statusIndicatorGroup.visibility = if (isSelected) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space while the selection bar is open.
     */
    private fun updateFabVisibility() {
        val layoutVisibility = if (this.actionMode == null) View.VISIBLE else View.INVISIBLE
        fab_add_camera.visibility = layoutVisibility
        fab_add_import.visibility = layoutVisibility
    }

    /**
     * Maps a touch point to the holder under it; it returns null off any item or for a holder of
     * another type, and a placeholder yields a null key.
     */
    class MyDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
        override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
            val view = this.recyclerView.findChildViewUnder(e.x, e.y)
            if (view != null) {
                val holder = this.recyclerView.getChildViewHolder(view) as? DocumentViewHolder
                if (holder != null) {
                    return object : ItemDetails<String>() {
                        /**
                         * bindingAdapterPosition can be NO_POSITION while the adapter is updating.
                         */
                        override fun getPosition(): Int = holder.bindingAdapterPosition
                        override fun getSelectionKey(): String? = holder.documentId
                    }
                }
            }
            return null
        }
    }

    /**
     * SCOPE_MAPPED tells the tracker that keys can be looked up for any position, not only for
     * attached views.
     */
    class MyItemKeyProvider(private val recyclerView: RecyclerView) : ItemKeyProvider<String>(SCOPE_MAPPED) {
        override fun getKey(position: Int): String? {
            val adapter = this.recyclerView.adapter as? DocumentAdapter
            // peek reads the item without triggering a page load, unlike getItem, and gives a null
            // key for a placeholder; the non-null assertion throws if the adapter is not a
            // DocumentAdapter.
            return adapter!!.peek(position)?.documentId
        }

        override fun getPosition(key: String): Int {
            val adapter = this.recyclerView.adapter as? DocumentAdapter
            // Scans the currently loaded snapshot in order and turns a miss (-1) into NO_POSITION,
            // so keys of items not yet loaded have no position.
            return adapter!!.snapshot()
                .indexOfFirst { item -> item != null && item.documentId == key }
                .takeIf { it != -1 } ?: RecyclerView.NO_POSITION
        }
    }

    /**
     * Being Parcelize objects, these handlers hold no state, can be written into a Parcel with a
     * pending request, and receive the fragment back as caller.
     */
    @Parcelize
    object ExportDocumentsResultHandler : ResultsHandler {
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            results as ExportDocumentsDialogFragment.Results
            caller as MainFragment
            if (results.exported) {
                // Selection is cleared only after a completed export; otherwise the selection and
                // its bar remain.
                caller.selectionTracker.clearSelection()
            }
        }
    }

    @Parcelize
    object DeleteDocumentsResultHandler : ResultsHandler {
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            results as DeleteDocumentsDialogFragment.DeleteDocumentsResult
            caller as MainFragment
            if (results.deleted) {
                // Clearing the selection makes the observer finish the action mode, which brings
                // back the add buttons.
                caller.selectionTracker.clearSelection()
            }
        }
    }

    @Parcelize
    object CameraResultHandler : ResultsHandler {
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            // Both casts throw ClassCastException if the registry delivers another result type or
            // caller.
            val result = results as CameraFragment.CaptureResult
            val fragment = caller as MainFragment
            when (result) {
                is CameraFragment.CaptureResult.Failed -> {
                    // Nothing to open when the camera failed
                }
                is CameraFragment.CaptureResult.Success -> {
                    val directions = MainFragmentDirections.actionClickDocument(result.documentId, false, false, true)
                    // whenResumed holds the navigation until the view lifecycle is resumed, and
                    // the launch is cancelled if the view is destroyed first.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.viewLifecycleOwner.whenResumed {
                            val navController = fragment.navController!!
                            if (navController.isOnDestination(fragment.destinationId)) {
                                navController.navigate(directions)
                            }
                        }
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The companion import helper receives every activity result with its request code.
        activityResultHandler.onActivityResult(this.requireContext(), this, requestCode, resultCode, data)
    }

    /**
     * Points the first two hints at the hints and help toolbar items, then shows or hides all four
     * hints together. It looks the buttons up in the activity's laid-out toolbar, so it must run
     * after the menu has been drawn.
     */
    private fun updateHintVisibility() {
        val hintsButton = this.requireActivity().findViewById<ActionMenuItemView>(R.id.action_clickHints)
        // Hints show only with the show-hints flag set and no selection bar open.
        if (this.actionMode == null && this.activityViewModel.isWriteableEnabled()) {
            val menuView = hintsButton.parent as ActionMenuView
            // The help button is taken to be the last child of the toolbar's menu view.
            val helpButton = menuView.getChildAt(menuView.childCount - 1)
            hints_hint.target = hintsButton
            help_hint.target = helpButton
            for (view in listOf(hints_hint, help_hint, import_hint, camera_hint)) {
                view.visibility = View.VISIBLE
            }
        } else {
            for (view in listOf(hints_hint, help_hint, import_hint, camera_hint)) {
                view.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is dropped with the fragment and rebuilt each time onViewCreated runs.
        this.actionModeCallback = null
    }

    /**
     * The hints item flips the flag that updateHintVisibility reads and redraws the hints at once;
     * other items are handed to navigation only while on this destination, and false is returned
     * otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_clickHints) {
            this.activityViewModel.setWriteableFlag(!this.activityViewModel.isWriteableEnabled())
            this.updateHintVisibility()
            return true
        }

        return this.navController!!.isOnDestination(this.destinationId) && item.onNavDestinationSelected(this.navController!!)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs after the menu has been laid out, so the hints can point at its items
        PlayScoreDispatchers.MAIN_HANDLER.postWithLifecycle(Runnable { this@MainFragment.updateHintVisibility() }, this.viewLifecycleOwner.lifecycle)
    }

    /**
     * Permission results are forwarded to the camera helper with their request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        cameraPermission.onRequestPermissionsResult(this.requireContext(), this, requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check skips saving when the view was never created and the tracker was never
        // assigned.
        if (this::selectionTracker.isInitialized) {
            this.selectionTracker.onSaveInstanceState(outState)
        }
    }

    /**
     * Setup order matters: the adapter is built before the tracker that needs it, the observer is
     * registered before the saved selection is restored, and the restore runs last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ask for an in-app review once enough time has passed and enough documents were created or imported since the last one
        val now = Instant.now()
        // The last review time is stored as epoch seconds.
        val lastReviewTime = Instant.ofEpochSecond(this.activityViewModel.featureFlags.lastReviewTimestamp.get())
        val mainFragmentEntries = this.activityViewModel.featureFlags.documentsCreatedImported.get()
        val entriesAtLastReview = this.activityViewModel.featureFlags.mainFragmentEntriesAtLastReview.get()
        // For example, with entriesAtLastReview at 3, the review is requested only once the
        // counter reaches 11 and the minimum interval since the last review has passed.
        if (now >= lastReviewTime.plus(ReviewConstants.REQUEST_REVIEW_MIN_INTERVAL) && mainFragmentEntries >= entriesAtLastReview + 8) {
            context?.let { theActivity ->
                val manager = ReviewManagerFactory.create(theActivity)
                val request = manager.requestReviewFlow()
                // The weak reference stops the listener from keeping the context alive; if it has
                // been cleared or is not an Activity, nothing launches and the stored counters
                // stay unchanged, so the check runs again on a later view creation.
                val contextReference = WeakReference(theActivity)
                request.addOnCompleteListener {
                    if (request.isSuccessful) {
                        val activity = contextReference.get() as? Activity
                        if (activity != null) {
                            manager.launchReviewFlow(activity, request.result)
                            // The time and count are stored only when the flow is launched, which
                            // restarts both the interval and the eight-document count.
                            this.activityViewModel.featureFlags.lastReviewTimestamp.set(now.epochSecond)
                            this.activityViewModel.featureFlags.mainFragmentEntriesAtLastReview.set(mainFragmentEntries)
                        }
                    }
                }
            }
        }

        // Set up the RecyclerView of document items
        val layoutManager = GridLayoutManager(requireContext(), requireContext().resources.getInteger(R.integer.grid_column_count))
        // Thumbnail loads run in the view lifecycle scope, so they end when the view is destroyed.
        val adapter = DocumentAdapter(
            requireContext(), this@MainFragment.viewLifecycleOwner.lifecycleScope,
            activityViewModel, this.navController!!, destinationId
        )

        grid_recycler_view.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
            this.isNestedScrollingEnabled = true
        }
        // Pass in the initial filter and sort order
        this.fragmentViewModel.setSearchFilter(FilterOption(""))
        this.fragmentViewModel.setSortOrder(SortOrder.Newest)

        // Show the paging data in the RecyclerView
        this.viewLifecycleOwner.launchOnLifecycle {
            // collectLatest cancels the previous submitData when the view model emits new paging
            // data.
            this@MainFragment.fragmentViewModel.documents.collectLatest { documents -> adapter.submitData(documents) }
        }

        // Show the count and total size of the documents that match the filter
        this.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // launchWhenStarted suspends this collection while the view lifecycle is below
            // STARTED.
            this@MainFragment.fragmentViewModel.filteredDocuments.collectLatest(FilteredCountUpdater(this@MainFragment)::invoke)
        }

        this.viewLifecycleOwner.launchOnLifecycle {
            // Every sort order emission, including the first, scrolls the grid back to the top.
            this@MainFragment.fragmentViewModel.sortOrder.collectLatest {
                this@MainFragment.grid_recycler_view.scrollToPosition(0)
            }
        }

        sort_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions 0, 1 and 2 map to newest, largest and oldest; any other position
                // changes nothing.
                when (tab.position) {
                    0 -> this@MainFragment.fragmentViewModel.setSortOrder(SortOrder.Newest)
                    1 -> this@MainFragment.fragmentViewModel.setSortOrder(SortOrder.Largest)
                    2 -> this@MainFragment.fragmentViewModel.setSortOrder(SortOrder.Oldest)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Set up the click listeners for both FAB buttons
        fab_add_camera.setOnClickListener {
            // The helper checks camera permission and then either opens the camera for a result or
            // shows an alert.
            cameraPermission.checkPermissions(requireContext(), this)
        }
        fab_add_import.setOnClickListener {
            // Starts the file picker set up in the companion under its request code.
            activityResultHandler.launch(requireContext(), this)
        }

        // Set up search bar
        search_bar.setIconifiedByDefault(false)
        // Pressing the keyboard action applies the trimmed query and drops focus; returning true
        // consumes the action, so onQueryTextSubmit is never called.
        search_bar.findViewById<AutoCompleteTextView>(
            this.resources.getIdentifier("android:id/search_src_text", null, null))
            .setOnEditorActionListener { textView, _, _ ->
                this@MainFragment.fragmentViewModel.setSearchFilter(FilterOption(textView.text.toString().trim()))
                this@MainFragment.search_bar.clearFocus()
                true
            }
        search_bar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean { error("Unreachable - we overrided the onEditorActionListener above") }
            override fun onQueryTextChange(query: String?): Boolean {
                // Typed text is applied untrimmed on every change, and a null query becomes the
                // empty filter.
                this@MainFragment.fragmentViewModel.setSearchFilter(FilterOption(query ?: ""))
                return true
            }
        })

        // The close button collapses the search view through onActionViewCollapsed in place of its
        // default handling.
        search_bar.findViewById<ImageView>(resources.getIdentifier("android:id/search_close_btn", null, null)).setOnClickListener {
            this.search_bar.onActionViewCollapsed()
        }

        // Configure selection tracking of documents in the RecyclerView
        selectionTracker = SelectionTracker.Builder(
            "my-selection-id",
            grid_recycler_view,
            MyItemKeyProvider(grid_recycler_view),
            MyDetailsLookup(grid_recycler_view),
            StorageStrategy.createStringStorage()
        ).withSelectionPredicate(
            SelectionPredicates.createSelectAnything()
        ).build()
        // From here on the adapter draws selection and blocks clicks while anything is selected.
        adapter.selectionTracker = selectionTracker

        // Starting the bar hides the add buttons and hints and shows the selected count; ending it
        // clears the selection and brings them back.
        this.actionModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.contextual_menu_select_documents, menu)
                mode.title = this@MainFragment.getString(R.string.fragment_main_items_selected, this@MainFragment.selectionTracker.selection.size())
                this@MainFragment.actionMode = mode
                this@MainFragment.updateFabVisibility()
                // Hints are updated only when resumed, since updateHintVisibility needs the
                // toolbar laid out; a bar started while the selection is restored in onViewCreated
                // leaves them to the update posted from onPrepareOptionsMenu.
                if (this@MainFragment.viewLifecycleOwner.lifecycle.currentState >= Lifecycle.State.RESUMED) { this@MainFragment.updateHintVisibility() }
                return true
            }

            // Returning false reports that the menu did not need changing.
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                var result = true
                when (item?.itemId) {
                    R.id.export -> {
                        // The selected ids are copied into a list before navigation.
                        val selectedDocumentIds = this@MainFragment.selectionTracker.selection.toList()
                        if (this@MainFragment.navController!!.isOnDestination(this@MainFragment.destinationId)) {
                            this@MainFragment.navController!!.navigateForResult(
                                MainFragmentDirections.actionExportDocuments(selectedDocumentIds.toTypedArray()),
                                this@MainFragment,
                                ExportDocumentsResultHandler)
                        }
                    }
                    R.id.delete -> {
                        val selectedDocumentIds = this@MainFragment.selectionTracker.selection.toList()
                        // Read-only documents among the selection; the dialog can delete all but these.
                        val lockedDocumentIds = adapter.snapshot().filter { it != null && it.documentId in selectedDocumentIds && !it.document.config.writeable }.map { it!!.documentId }
                        this@MainFragment.viewLifecycleOwner.lifecycleScope.launch {
                            val navController = this@MainFragment.navController!!
                            if (navController.isOnDestination(this@MainFragment.destinationId)) {
                                navController.navigateForResult(
                                    MainFragmentDirections.actionDeleteDocuments(selectedDocumentIds.toTypedArray(), lockedDocumentIds.toTypedArray()),
                                    this@MainFragment,
                                    DeleteDocumentsResultHandler)
                            }
                        }
                    }
                    else -> result = false
                }
                // False leaves unhandled menu items to other handlers.
                return result
            }

            // Closing the bar in any way, including back, clears the whole selection.
            override fun onDestroyActionMode(mode: ActionMode?) {
                this@MainFragment.selectionTracker.clearSelection()
                this@MainFragment.actionMode = null
                this@MainFragment.updateFabVisibility()
                if (this@MainFragment.viewLifecycleOwner.lifecycle.currentState >= Lifecycle.State.RESUMED) { this@MainFragment.updateHintVisibility() }
            }
        }

        // An empty selection finishes the bar, the first selection starts it through the activity,
        // and later changes only update its title.
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                val selection = this@MainFragment.selectionTracker.selection
                if (selection.isEmpty) {
                    this@MainFragment.actionMode?.finish()
                } else {
                    val mode = this@MainFragment.actionMode
                    if (mode == null) {
                        // The activity calls onCreateActionMode, which stores the mode in
                        // actionMode.
                        this@MainFragment.actionModeCallback?.let { this@MainFragment.requireActivity().startActionMode(it) }
                    } else {
                        mode.title = this@MainFragment.getString(R.string.fragment_main_items_selected, selection.size())
                    }
                }
            }

            // A restored selection is handled like a change, so the bar comes back after
            // recreation.
            override fun onSelectionRestored() = this.onSelectionChanged()
        })

        // SelectionTracker ignores a null bundle, so a fresh start restores nothing.
        selectionTracker.onRestoreInstanceState(savedInstanceState)
    }

    companion object {
        private val TAG = MainFragment::class.simpleName

        /**
         * Kept in the companion and given the fragment on each call, so it holds no fragment
         * reference; request code 11 asks for camera permission, navigates to the camera for a
         * result when it is granted, and shows an alert when it is refused.
         */
        private val cameraPermission = PermissionsGuardedAction<MainFragment>(
            11, listOf(Manifest.permission.CAMERA),
            { _, fragment ->
                val navController = fragment.navController!!
                if (navController.isOnDestination(fragment.destinationId)) {
                    navController.navigateForResult(MainFragmentDirections.actionClickCameraFromMain(), fragment, CameraResultHandler)
                }
            },
            { _, fragment ->
                fragment.showAlertDialog(R.string.fragment_main_missing_camera_permission_title, R.string.fragment_main_missing_camera_permission_message)
            })

        /**
         * Request code 14 opens ACTION_GET_CONTENT; a returned uri navigates to the import
         * destination with that uri and the intent type, and the last callback shows the
         * missing-file-manager alert.
         */
        private val activityResultHandler = ActivityRequestAction<MainFragment>(
            14,
            { _, _ ->
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    this.type = "*/*"
                    this.addCategory(Intent.CATEGORY_DEFAULT)
                    // These flags ask for read, write, persistable and prefix access to the
                    // returned uri.
                    this.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                }
            },
            { _: Context, fragment: MainFragment, data: Intent? -> data?.data?.let { uri -> fragment.navController!!.navigate(R.id.action_importDocument, bundleOf("uri" to uri, "mimetype" to data?.type)) } },
            { _: Context, fragment: MainFragment, _: Int? ->
                fragment.showAlertDialog(R.string.missing_app_filemanager_error_title, R.string.missing_app_filemanager_error_message)
            })

        /**
         * Items match by documentId and are unchanged when equal as whole objects; a change yields
         * a payload only when nothing but progress differs.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<DocumentModel>() {
            override fun areItemsTheSame(oldDocument: DocumentModel, newDocument: DocumentModel): Boolean =
                oldDocument.documentId == newDocument.documentId

            override fun areContentsTheSame(oldDocument: DocumentModel, newDocument: DocumentModel): Boolean =
                oldDocument == newDocument

            // Only a progress change can be rebound partially
            override fun getChangePayload(oldItem: DocumentModel, newItem: DocumentModel): Any? =
                if (oldItem.progress != newItem.progress && oldItem.directory == newItem.directory && oldItem.document == newItem.document)
                    // For example, progress going from 40 to 55 with the same directory and
                    // document rebinds only the status indicator, while any change to the document
                    // as well gives null and a full rebind.
                    DocumentPayload(statusChanged = true)
                else null
        }
    }
}
