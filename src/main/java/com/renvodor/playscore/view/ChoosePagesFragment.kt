/*
 * Shows a horizontal strip of page thumbnails and a large view of one selected page, where the
 * user can pick, rotate and reorder pages, undo and redo those edits, and save them. Both views
 * are driven by the view model's documentToRender flow. One collector hands each state to
 * PagesStateCollector for the strip. A second collector re-renders the large page only when the
 * selected page or its orientation changes. A rotation gesture on the large page ends in
 * rotationFinishedHandler, which sends a SetPageOrientation through viewModel.reorderPages, and
 * the Done menu item saves and then leaves the screen.
 */
package com.renvodor.playscore.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.document.DocumentModel
import app.pages.SaveChangesCoroutine
import app.pages.SetPageOrientation
import app.ui.tasks.ChoosePagesFragmentArgs
import app.gesture.ImageUtils
import app.gesture.PageRenderer
import app.gesture.Result2
import app.gesture.Rotation
import app.results.ResultsDialogFragment
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.postWithLifecycle
import com.renvodor.playscore.model.quarterTurnsOf
import com.renvodor.playscore.model.screenWidth
import com.renvodor.playscore.model.scrollIntoView
import com.renvodor.playscore.view.elements.HintTextView
import com.renvodor.playscore.view.elements.RotateOrScaleImageView
import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passes the layout and this screen's navigation destination id to ResultsDialogFragment;
 * onOptionsItemSelected uses destinationId to check that this screen is still on top before
 * popping.
 */
class ChoosePagesFragment() :
    ResultsDialogFragment(R.layout.fragment_choose_pages, R.id.destination_ChoosePagesFragment) {

    /**
     * Arguments are read lazily from the fragment's bundle and exposed to the base class through
     * stateOwner.
     */
    private val navArgs : ChoosePagesFragmentArgs by navArgs()

    /**
     * Activity-scoped, so it is shared with other fragments of the activity; it holds the hint
     * (writeable) flag and the thumbnail render and bind helpers.
     */
    val mainViewModel: MainActivityViewModel by activityViewModels()

    /**
     * Fragment-scoped view model that survives configuration changes; its viewModelScope also runs
     * the save.
     */
    val viewModel by viewModels<ChoosePagesFragmentViewModel>()

    /**
     * Cached enable states that onPrepareOptionsMenu copies onto the Done, Undo and Redo items.
     */
    var doneEnabled = false
    var undoEnabled = false
    var redoEnabled = false
    var hintsEnabled = false

    /**
     * One thumbnail row; pageId is its identity for diffing, and the other fields decide what gets
     * rebound when an item changes.
     */
    data class Page(
        val pageId: String,
        val selectedForDisplayInMainView: Boolean,
        val rotation: Rotation,
        val displayedNumber: Int,
    )

    // Payload to indicate which properties of the Page have changed,
    // to avoid rebinding the entire ViewHolder if a partial rebind is sufficient.
    data class ChangePayload(
        val selectedForDisplayInMainViewChanged: Boolean = false,
        val rotationChanged: Boolean = false,
        val displayedNumberChanged: Boolean = false,
    )

    /**
     * Exposes the navigation arguments as this screen's state owner for the base class.
     */
    override val stateOwner: NavArgs get() = navArgs

    /**
     * Shows or hides both hint views from the shared writeable flag; INVISIBLE rather than GONE
     * keeps their layout space, so the rest of the screen does not shift when hints toggle.
     */
    fun updateHintVisibility() {
        val visibility =
            if (mainViewModel.isWriteableEnabled())
                View.VISIBLE
            else
                View.INVISIBLE
        requireView().findViewById<HintTextView>(R.id.reorder_remove_hint).visibility = visibility
        requireView().findViewById<HintTextView>(R.id.rotate_hint).visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_choose_pages, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clickDone -> {
                // Disabled at once so a second tap cannot start another save; the item is turned
                // back on only when the save reports failure.
                item.isEnabled = false
                viewLifecycleOwner.lifecycleScope.launch {
                    // The save runs in the view model's coroutine context, so it uses that job and
                    // dispatcher rather than the view's, and its Boolean result decides between
                    // leaving the screen and re-enabling Done.
                    if (withContext(viewModel.viewModelScope.coroutineContext) { SaveChangesCoroutine(viewModel)() }) {
                        // The save suspends, so the user may have navigated elsewhere meanwhile;
                        // popping only while this destination is current avoids closing a
                        // different screen.
                        if (isCurrentDestination(navController!!, destinationId)) {
                            navController!!.popBackStack()
                        }
                    } else {
                        item.isEnabled = true
                    }
                }
                return true
            }
            R.id.action_clickHints -> {
                // Flips the activity-wide flag and refreshes the hints at once instead of waiting
                // for the next menu preparation.
                mainViewModel.setWriteableFlag(!mainViewModel.isWriteableEnabled())
                updateHintVisibility()
                return true
            }
            R.id.action_clickUndo -> {
                // Disabled while the undo runs; afterwards its enabled state follows the Boolean
                // that performUndo returns.
                item.isEnabled = false
                viewLifecycleOwner.lifecycleScope.launch {
                    val canUndo = viewModel.performUndo()
                    item.isEnabled = canUndo
                }
                return true
            }
            R.id.action_clickRedo -> {
                // Same pattern as Undo: disabled during the call, then set from the Boolean that
                // performRedo returns.
                item.isEnabled = false
                viewLifecycleOwner.lifecycleScope.launch {
                    val canRedo = viewModel.performRedo()
                    item.isEnabled = canRedo
                }
                return true
            }
        }
        // Returning false lets other menu handlers process items this fragment does not own.
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Menu item states come from the cached flags, not from the view model directly.
        menu.findItem(R.id.action_clickDone).isEnabled = doneEnabled
        menu.findItem(R.id.action_clickUndo).isEnabled = undoEnabled
        menu.findItem(R.id.action_clickRedo).isEnabled = redoEnabled
        // The hint refresh is posted to the main handler together with the view lifecycle rather
        // than run inline during menu preparation.
        postWithLifecycle(PlayScoreDispatchers.MAIN_HANDLER, Runnable {
            updateHintVisibility()
        }, viewLifecycleOwner.lifecycle)
    }

    // Treats two states as equal when the same page is selected with the same rotation.
    private object PageSelectionComparator :
        (ChoosePagesFragmentViewModel.DocumentWithPageInfo, ChoosePagesFragmentViewModel.DocumentWithPageInfo) -> Boolean {
        /**
         * Both find calls use !!, so a state whose maximizedPage is missing from its pageOrder
         * throws here. Example: rotating the selected page changes its orientation, so the states
         * differ and the page is redrawn; reordering other pages keeps page and orientation, so no
         * redraw happens.
         */
        override fun invoke(
            old: ChoosePagesFragmentViewModel.DocumentWithPageInfo,
            new: ChoosePagesFragmentViewModel.DocumentWithPageInfo
        ): Boolean =
            old.maximizedPage == new.maximizedPage &&
                    old.pageOrder.find { it.pageId == old.maximizedPage }!!.orientation ==
                    new.pageOrder.find { it.pageId == new.maximizedPage }!!.orientation
    }

    /**
     * Draws the selected page at most screen-width wide, with its stored orientation, into the
     * large image view. A createRenderable failure returns silently, and a render failure leaves
     * the previous bitmap on screen.
     */
    private suspend fun renderPage(
        state: ChoosePagesFragmentViewModel.DocumentWithPageInfo
    ) {
        val document = state.documentModel
        val selectedPageId = state.maximizedPage
        val selectedPage = state.pageOrder.find { it.pageId == selectedPageId }!!

        val windowManager = requireActivity().windowManager
        val screenWidth = screenWidth(windowManager)

        val createRenderableResult = document.createRenderable(
            DocumentModel.PageSpecifier.Id(selectedPageId),
            PageRenderer.RenderPageInput.RenderTargetInfo(ImageUtils.MaxSize.MaxWidth(screenWidth)),
            false,
            false
        )

        val renderPageInput = when (createRenderableResult) {
            is Result2.Failure -> return
            is Result2.Success -> createRenderableResult.value
        }

        // Maps by ordinal, so it relies on the orientation enum listing its four values in 0, 90,
        // 180, 270 order; ordinal 2, for example, renders at R180, and any other ordinal throws.
        val rotation = when (selectedPage.orientation.ordinal) {
            0 -> PageRenderer.RenderPageInput.Rotation.R0
            1 -> PageRenderer.RenderPageInput.Rotation.R90
            2 -> PageRenderer.RenderPageInput.Rotation.R180
            3 -> PageRenderer.RenderPageInput.Rotation.R270
            else -> throw NoWhenBranchMatchedException()
        }
        // copy keeps every other render setting and replaces only the rotation.
        val inputWithRotation = renderPageInput.copy(rotation = rotation)
        val pageRenderer = PageRenderer(requireContext())
        val renderResult = pageRenderer.renderPage(inputWithRotation)

        if (renderResult is Result2.Success) {
            val bitmap: Bitmap = renderResult.value
            // view!! throws if the view is gone; handlers are reinitialised on every render,
            // scaling is turned off so only rotation gestures apply, and the new listener captures
            // this page's id so a finished rotation updates the page that is shown.
            val mainPage = view!!.findViewById<RotateOrScaleImageView>(R.id.main_page)
            mainPage.initHandlers()
            mainPage.setImageBitmap(bitmap)
            mainPage.scaleGestureEnabled = false
            val rotationFinishedHandler =
                rotationFinishedHandler(selectedPageId)
            mainPage.onRotationFinishedListener = rotationFinishedHandler
        }
    }

    // Small white square marking the selected page.
    private object DotDrawableSupplier : () -> Drawable {
        /**
         * A 10 by 10 pixel opaque white square, built fresh on each call, passed to bindImage as
         * the first drawable supplier.
         */
        override fun invoke(): Drawable {
            val dotDrawable = ShapeDrawable(RectShape())
            dotDrawable.intrinsicWidth = 10
            dotDrawable.intrinsicHeight = 10
            dotDrawable.paint.color = -1
            return dotDrawable
        }
    }

    /**
     * Supplies no drawable at all; bindImage receives it as the second supplier, next to the white
     * square.
     */
    private object NoDotDrawableSupplier : () -> Drawable? {
        override fun invoke(): Drawable? {
            val dotDrawable = null
            return dotDrawable
        }
    }


    /**
     * Caches the item's child views; job is read and replaced through the two lambdas that
     * bindThumbnail passes to bindImage.
     */
    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pageImage: ImageView = view.findViewById(R.id.page_image)
        val selectedOverlay: View = view.findViewById(R.id.page_selected_translucent_overlay)
        val pageNumber: TextView = view.findViewById(R.id.page_number)
        var job: Job? = null
    }

    class PageAdapter(
        private val context: Context,
        private val coroutineScope: CoroutineScope,
        private val activityViewModel: MainActivityViewModel,
        private val fragmentViewModel: ChoosePagesFragmentViewModel,
    )
        : ListAdapter<Page, PageViewHolder>(DIFF_CALLBACK) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.choose_page_item_view, parent, false)
            return PageViewHolder(view)
        }

        /**
         * Full bind: page number, selection overlay and thumbnail are all set, and a tap writes
         * this page's id into maximizedPageState to select it for the large view.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val pageItem = this.getItem(position)
            holder.pageNumber.text = pageItem.displayedNumber.toString()
            holder.selectedOverlay.visibility =
                if (pageItem.selectedForDisplayInMainView) View.VISIBLE else View.GONE

            // isFullRebind is true here, whereas the payload path passes false when only the
            // rotation changed.
            this.bindThumbnail(
                holder = holder,
                position = position,
                pageItem = pageItem,
                documentModel = this.documentModel,
                isFullRebind = true,
            )

            holder.pageImage.setOnClickListener {
                fragmentViewModel.maximizedPageState.value = pageItem.pageId
            }
        }

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // An empty payload list means no partial change was reported, so everything is
            // rebound.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val pageItem = this.getItem(position)
                val documentModel = this.documentModel
                // Guards the unchecked cast below; several payloads can arrive together, which is
                // why each flag is checked with any across the whole list.
                if (!payloads.all { it is ChangePayload }) {
                    throw ClassCastException("Not all elements were of the given type.")
                }
                @Suppress("UNCHECKED_CAST")
                val payloadsTyped = payloads as List<ChangePayload>
                if (payloadsTyped.any { it.selectedForDisplayInMainViewChanged }) {
                    holder.selectedOverlay.visibility =
                        if (pageItem.selectedForDisplayInMainView) View.VISIBLE else View.GONE
                }
                // Only a rotation change re-renders the thumbnail; selection or number changes
                // leave the image untouched.
                if (payloadsTyped.any { it.rotationChanged }) {
                    bindThumbnail(
                        holder = holder,
                        position = position,
                        pageItem = pageItem,
                        documentModel = documentModel,
                        isFullRebind = false
                    )
                }
                if (payloadsTyped.any { it.displayedNumberChanged }) {
                    holder.pageNumber.text = pageItem.displayedNumber.toString()
                }
            }
        }

        /**
         * Widens the protected getItem to public without changing its behaviour.
         */
        public override fun getItem(position: Int): Page {
            return super.getItem(position)
        }

        fun bindThumbnail(
            holder: PageViewHolder,
            position: Int,
            pageItem: Page,
            documentModel: DocumentModel,
            isFullRebind: Boolean,
        ) {
            // Thumbnails are rendered at the grid item width from resources; if renderPage returns
            // null, the safe call keeps it null and bindImage receives null.
            val gridItemWidth = context.applicationContext.resources.getDimensionPixelSize(
                R.dimen.grid_item_width
            )
            val renderedPage =
                activityViewModel.renderPage(
                    documentModel, DocumentModel.PageSpecifier.Id(pageItem.pageId), gridItemWidth
                )?.copy(
                    rotation = when (pageItem.rotation) {
                        Rotation.R0 -> PageRenderer.RenderPageInput.Rotation.R0
                        Rotation.R90 -> PageRenderer.RenderPageInput.Rotation.R90
                        Rotation.R180 -> PageRenderer.RenderPageInput.Rotation.R180
                        Rotation.R270 -> PageRenderer.RenderPageInput.Rotation.R270
                    }
                )
            activityViewModel.bindImage(
                coroutineScope, holder.pageImage, renderedPage, DotDrawableSupplier, NoDotDrawableSupplier,
                { holder.job },
                { holder.job = it },
                isFullRebind
            )
        }

        /**
         * Both bind paths read this, so it must be assigned before the first bind, or an
         * UninitializedPropertyAccessException is thrown.
         */
        lateinit var documentModel: DocumentModel
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Playback is paused whenever this screen's view is created.
        viewLifecycleOwner.lifecycleScope.launch {
            pauseMidiPlayback()
        }
        val context = requireContext()
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter gets the view's lifecycle scope, so thumbnail work started there ends with
        // the view rather than the fragment.
        val adapter = PageAdapter(context, viewLifecycleOwner.lifecycleScope, mainViewModel, viewModel)
        val pagesRecyclerView = requireView().findViewById<RecyclerView>(R.id.pages_recycler_view)
        pagesRecyclerView.layoutManager = layoutManager
        pagesRecyclerView.adapter = adapter
        // Performance optimizations since this RecyclerView has items of fixed size.
        pagesRecyclerView.setHasFixedSize(true)
        // Up to 50 off-screen holders are kept bound, so scrolling back does not rebind them.
        pagesRecyclerView.setItemViewCacheSize(50)
        // Keeps parent views from stealing horizontal drags on the page strip.
        pagesRecyclerView.addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val masked = e.actionMasked
                if (masked == MotionEvent.ACTION_DOWN) {
                    // On each new touch the parent is asked not to intercept; returning false
                    // still lets the RecyclerView and ItemTouchHelper handle the gesture.
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })


        // Shared by the adapter observer and the reorder callback.
        val draggedPage = Ref.ObjectRef<Page?>()
        // Ref boxes let the observer and the reorder callback share and change these values;
        // dragRange holds a position and pixel offset to restore.
        val dragRange = Ref.ObjectRef<Pair<Int, Int>?>()
        adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Auto-scrolls to a single inserted page only when no drag is in progress, so
                    // it does not fight the user's finger.
                    if (itemCount == 1 && draggedPage.element == null) {
                        scrollIntoView(layoutManager, positionStart)
                    }
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    // A pending dragRange wins and is used once: a value of (3, 40) puts position
                    // 3 at a 40 pixel offset, and the field is then cleared.
                    val scroll = dragRange.element
                    if (scroll != null) {
                        layoutManager.scrollToPositionWithOffset(scroll.first, scroll.second)
                        dragRange.element = null
                    } else if (itemCount == 1 && draggedPage.element == null) {
                        scrollIntoView(layoutManager, toPosition)
                    }
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    // As with insertion, a single removal is scrolled into view only when no page
                    // is being dragged.
                    if (itemCount == 1 && draggedPage.element == null) {
                        scrollIntoView(layoutManager, positionStart)
                    }
                }
            }
        )


        // Drag and swipe handling is delegated to PageReorderCallback, which shares the drag boxes
        // and layout manager with the observer above; 15 and 3 are passed through unchanged.
        ItemTouchHelper(
            PageReorderCallback(
                draggedPage,
                adapter,
                this,
                layoutManager,
                dragRange,
                15,
                3
            )
        ).attachToRecyclerView(pagesRecyclerView)

        // launchWhenStarted pauses each collection while the view is below STARTED and resumes it
        // afterwards.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.isPageOrderModified.collect(PrimaryFlagCollector(this@ChoosePagesFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.canUndo.collect(SecondaryFlagCollector(this@ChoosePagesFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.canRedo.collect(TertiaryFlagCollector(this@ChoosePagesFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.hasMultiplePages.collect(VisibilityFlagCollector(this@ChoosePagesFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Every emitted state goes to PagesStateCollector together with the adapter.
            viewModel.documentToRender.collect(PagesStateCollector(adapter))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Only states that differ by selected page or orientation reach renderPage, and
            // collectLatest cancels an unfinished render when a newer such state arrives.
            viewModel.documentToRender
                .distinctUntilChanged(PageSelectionComparator)
                .collectLatest { renderPage(it) }
        }

        // Enable or disable the hints.
        updateHintVisibility()
    }

    /**
     * The view snaps to whole quarter turns, and SetPageOrientation adds the same quarter turns to
     * the page's rotation.
     */
    private fun rotationFinishedHandler(
        selectedPageId: String
    ): (Float?) -> Unit = { radians: Float? ->
        radians!!
        val direction = radians / (Math.PI.toFloat() / 2f)
        val quarterTurns =
            quarterTurnsOf(direction)
        val imageView = view!!.findViewById<RotateOrScaleImageView>(R.id.main_page)
        imageView.rotationUnderlying = 90.0f * quarterTurns
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // mod(4) is never negative, so -1 quarter turns gives index 3, which renderPage's
            // ordinal mapping draws at 270 degrees; 5 quarter turns gives index 1.
            viewModel.reorderPages(SetPageOrientation(selectedPageId, Rotation.values()[quarterTurns.mod(4)]))
        }
    }


    companion object {

        /**
         * Simple class name for logging; it is nullable because simpleName can be null.
         */
        val TAG = ChoosePagesFragment::class.simpleName

        /**
         * DiffUtil calls getChangePayload only for items that are the same page with different
         * contents. Example: rotation R0 to R90 and number 2 to 3 yields a payload with
         * rotationChanged and displayedNumberChanged set, and the partial bind then re-renders the
         * thumbnail and updates the text.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Page>() {
            override fun areContentsTheSame(oldItem: Page, newItem: Page): Boolean {
                // Basic comparison for data class.
                return oldItem == newItem
            }
            // Identity is the pageId alone, so a moved page keeps its holder and produces a move,
            // not a remove and insert.
            override fun areItemsTheSame(oldItem: Page, newItem: Page): Boolean {
                // Items are the same page when their identifiers match.
                return oldItem.pageId == newItem.pageId
            }
            override fun getChangePayload(oldItem: Page, newItem: Page): Any {
                var payload = ChangePayload()
                if (newItem.selectedForDisplayInMainView != oldItem.selectedForDisplayInMainView)
                    payload = payload.copy(selectedForDisplayInMainViewChanged = true)
                if (newItem.rotation != oldItem.rotation)
                    payload = payload.copy(rotationChanged = true)
                if (newItem.displayedNumber != oldItem.displayedNumber)
                    payload = payload.copy(displayedNumberChanged = true)
                return payload
            }
        }
    }

}
