/*
 * Shows a PDF document's pages in a horizontal strip where the user picks a contiguous page range
 * and enlarges one page into a main image. Two collectors watch projections of the view model's
 * documentWithSelection flow: one rebuilds the adapter's Page list with per-page selection states,
 * and the other renders the maximized page at screen width. Taps on a page's top or bottom
 * indicator write a new range to selectedPagesState, and taps on a thumbnail write
 * maximizedPageState, so the view model's flow carries each change back into the collectors. The
 * Done item is enabled from selectionChanged, and leaving a preview document deletes it.
 */
package com.renvodor.playscore.view

import android.content.Context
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
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import app.model.document.DocumentModel
import com.renvodor.playscore.model.executeOnNextBackPressed
import com.renvodor.playscore.model.isOnDestination
import com.renvodor.playscore.model.launchOnLifecycle
import com.renvodor.playscore.model.postWithLifecycle
import com.renvodor.playscore.model.screenWidth
import app.gesture.ImageUtils
import app.gesture.ItemSpacingDecoration
import app.gesture.PageRenderer
import app.gesture.Result2
import app.results.ResultsDialogFragment
import app.ui.tasks.PdfPagesFragmentArgs
import unnamed.WhiteSquareDrawableFactory
import com.renvodor.playscore.view.elements.HintTextView
import com.renvodor.playscore.view.elements.PageSelectIndicator
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import com.renvodor.playscore.viewmodel.PdfPagesFragmentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class PdfPagesFragment : ResultsDialogFragment(R.layout.fragment_pdf_pages, R.id.destination_PdfPagesFragment) {

    /**
     * Navigation arguments exposed as stateOwner, which supplies isPreview and documentId to the
     * delete and Done paths.
     */
    private val argsDelegate: PdfPagesFragmentArgs by navArgs()

    override val stateOwner: PdfPagesFragmentArgs
        get() = argsDelegate

    /**
     * Shared with the hosting activity, so the writeable flag, document deletion and image binding
     * go through the activity's view model.
     */
    private val activityViewModelDelegate = activityViewModels<MainActivityViewModel>()
    val activityViewModel: MainActivityViewModel
        get() = activityViewModelDelegate.value

    /**
     * Scoped to this fragment; it owns the selection, the maximized page and markDone.
     */
    private val viewModelDelegate = viewModels<PdfPagesFragmentViewModel>()
    private val pdfViewModel: PdfPagesFragmentViewModel
        get() = viewModelDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Registered in onCreate, before any view exists; it handles the back press, while the
        // home branch of onOptionsItemSelected handles the up button, and both delete a preview
        // document.
        executeOnNextBackPressed {
            if (stateOwner.isPreview){ // a preview document is deleted when the user goes back
                deleteDocument()
            }
        }
    }
    /**
     * Launched on the IO dispatcher in the fragment's lifecycleScope rather than the view's, so
     * the deletion is not bound to the view lifecycle.
     */
    fun deleteDocument(){
        lifecycleScope.launch(Dispatchers.IO) {
            activityViewModel.deleteDocument(stateOwner.documentId)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_pdf_pages, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (stateOwner.isPreview){
                    deleteDocument()
                }
                // Returning false leaves the home event unconsumed, so normal up handling still
                // runs after the deletion starts.
                false
            }
            R.id.action_clickDone -> {
                // Disabled while markDone suspends so repeated taps cannot start a second save;
                // only a failed markDone re-enables it.
                item.isEnabled = false
                viewLifecycleOwner.lifecycleScope.launch {
                    if (pdfViewModel.markDone()) {
                        // The coroutine resumes after markDone suspends, and the user may have
                        // left this destination by then; navigating with an action the current
                        // destination lacks would make the NavController throw.
                        if (isOnDestination(navController!!, destinationId)) {
                            if (stateOwner.isPreview){
                                // A preview moves on to the saved-preview screen with these
                                // argument keys, while a document that was already saved simply
                                // returns to where it came from.
                                navController!!.navigate(
                                    R.id.action_pdfPreviewSaved,
                                    Bundle().apply {
                                        putBoolean("isPdf", true)
                                        putBoolean("isSinglePagePdf", false)
                                        putString("documentId", stateOwner.documentId)
                                        putBoolean("autoplayOnFirstMidiLoad", false)
                                    }
                                )
                            } else {
                                navController!!.popBackStack()
                            }
                        }
                    } else {
                        item.isEnabled = true
                    }
                }
                // Consumed at once; the outcome of markDone arrives later in the coroutine.
                true
            }
            R.id.action_clickHints -> {
                // Toggles the flag, then reapplies hint visibility from the new value.
                activityViewModel.setWriteableFlag(!activityViewModel.isWriteableEnabled())
                setupHints()
                true
            }
            else -> false
        }
    }

    /**
     * Written by the selectionChanged collector and read in onPrepareOptionsMenu, which
     * invalidateOptionsMenu triggers after each write.
     */
    var canMarkDone = false

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_clickDone).isEnabled = canMarkDone
        // Hint setup is posted to the main handler and tied to the view lifecycle, so it runs
        // after this menu pass and is dropped once the view lifecycle ends.
        postWithLifecycle(
            PlayScoreDispatchers.MAIN_HANDLER,
            Runnable { setupHints() },
            viewLifecycleOwner.lifecycle
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            DocumentAwareMidiPlayer.pause()
        }

        // Delegate to use an adapter and fill in a recycler view
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val adapter = PagesAdapter(requireContext(), viewLifecycleOwner.lifecycleScope, activityViewModel, pdfViewModel)
        view.findViewById<RecyclerView>(R.id.pages_recycler_view).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.addItemDecoration(
                ItemSpacingDecoration(
                    it.context
                )
            )
            it.setHasFixedSize(true)
            // Keeps up to 50 off-screen page holders bound, so scrolling back to them does not
            // rebind and render their thumbnails again.
            it.setItemViewCacheSize(50)
            it.addOnItemTouchListener(PageTouchListener())
        }

        // Collects only while started; each value updates canMarkDone and invalidates the menu so
        // onPrepareOptionsMenu applies it to the Done item.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            pdfViewModel.selectionChanged.collect {
                canMarkDone = it
                requireActivity().invalidateOptionsMenu()
            }
        }

        // Mapping to the document and range, then applying distinctUntilChanged, keeps a change of
        // only the maximized page from rebuilding the list; collectLatest drops a build still in
        // progress when a newer value arrives.
        launchOnLifecycle(viewLifecycleOwner) {
            pdfViewModel.documentWithSelection
                .map { Pair(it.documentModel, it.selectedPages) }
                .distinctUntilChanged()
                .collectLatest { (documentModel, selectedPages) ->
                    val pdfInfo = documentModel.document.config.pdf!!
                    // totalPages 4 yields pages numbered 1..4.
                    val pages = (0 until pdfInfo.totalPages).map { index ->
                        val pageNumber = index + 1
                        // the ends of the selected range get their own indicator state
                        val selectType = when {
                            // For a 5-page document with selectedPages 2..4, page 1 is UNSELECTED,
                            // 2 FIRST_SELECTED, 3 SELECTED, 4 LAST_SELECTED and 5 UNSELECTED; a
                            // range of 3..3 makes page 3 SINGLE_PAGE_SELECTED.
                            pageNumber == selectedPages.first && pageNumber == selectedPages.last ->
                                PageSelectIndicator.SelectType.SINGLE_PAGE_SELECTED
                            pageNumber == selectedPages.first -> PageSelectIndicator.SelectType.FIRST_SELECTED
                            pageNumber == selectedPages.last -> PageSelectIndicator.SelectType.LAST_SELECTED
                            pageNumber in selectedPages -> PageSelectIndicator.SelectType.SELECTED
                            else -> PageSelectIndicator.SelectType.UNSELECTED
                        }
                        Page(pageNumber, selectType)
                    }
                    // Read before setPages replaces the list, so an empty value marks the first
                    // load.
                    val previousList = adapter.currentList
                    adapter.setPages(pages, documentModel)
                    // Scrolls only on the first load, so later selection changes do not move the
                    // user's scroll; positions are zero-based, so a selection of 3..5 scrolls to
                    // position 2.
                    if (previousList.isEmpty()) {
                        this@PdfPagesFragment.view!!.findViewById<RecyclerView>(R.id.pages_recycler_view)
                            .scrollToPosition(selectedPages.first - 1)
                    }
                }
        }

        // Keyed on the maximized page, so selection changes alone do not re-render the main image.
        launchOnLifecycle(viewLifecycleOwner) {
            pdfViewModel.documentWithSelection
                .map { Pair(it.documentModel, it.maximizedPage) }
                .distinctUntilChanged()
                .collectLatest { (documentModel, pageNumber) ->
                    val screenWidth = screenWidth(requireActivity().windowManager)
                    val pageRenderer = PageRenderer(requireContext())
                    // The render target's maximum width is the screen width; a failure ends this
                    // emission and leaves the previous image in place.
                    val request = when (val requestResult = documentModel.createRenderable(
                        DocumentModel.PageSpecifier.PdfPageNumber(pageNumber),
                        PageRenderer.RenderPageInput.RenderTargetInfo(ImageUtils.MaxSize.MaxWidth(screenWidth)),
                        false,
                        false,
                        false
                    )) {
                        is Result2.Success -> requestResult.value
                        is Result2.Failure -> return@collectLatest
                    }
                    // A failed render also leaves the main image unchanged.
                    when (val bitmapResult = pageRenderer.renderPage(request)) {
                        is Result2.Success -> this@PdfPagesFragment.view!!
                            .findViewById<ImageView>(R.id.main_page)
                            .setImageBitmap(bitmapResult.value)
                        is Result2.Failure -> Unit
                    }
                }
        }

    }

    /**
     * On ACTION_DOWN it asks the parent not to intercept the gesture, so horizontal drags stay
     * with the page strip; returning false still lets the RecyclerView handle every event itself.
     */
    class PageTouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val action = e.actionMasked
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            return false
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }
    }

    /**
     * Visibility depends only on isWriteableEnabled and never on show: both hints become VISIBLE
     * when it is enabled and INVISIBLE otherwise, which keeps their layout space.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setupHints(show: Boolean? = null) {
        val hints = setOf<View?>(
            view?.findViewById<HintTextView>(R.id.below_page_hint),
            view?.findViewById<HintTextView>(R.id.above_page_hint)
        )
        // show hints if enabled
        val hintsSet = mutableSetOf<View>()
        if (activityViewModel.isWriteableEnabled()) {
            hintsSet.add(view?.findViewById<View>(R.id.below_page_hint)!!)
            hintsSet.add(view?.findViewById<View>(R.id.above_page_hint)!!)
        }
        hintsSet.forEach {
            it.visibility = View.VISIBLE
        }
        (hints - hintsSet).forEach {
            it!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Diffs Page items by page number; setPages must run before any bind, since bindPage reads
     * documentModel.
     */
    class PagesAdapter(
        val context: Context,
        val coroutineScope: CoroutineScope,
        val activityViewModel: MainActivityViewModel,
        val fragmentViewModel: PdfPagesFragmentViewModel
    ) : ListAdapter<Page, PageViewHolder>(DIFF_CALLBACK) {

        /**
         * Assigned in setPages before submitList, so any bind triggered by the new list already
         * sees the matching document.
         */
        lateinit var documentModel: DocumentModel

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.pdf_page_item_view, parent, false)
            return PageViewHolder(itemView)
        }

        fun setPages(list: List<Page>, documentModel: DocumentModel) {
            this.documentModel = documentModel
            submitList(list)
        }

        /**
         * Returns the range from the first to the last highlighted page.
         */
        fun computeSelectedRange(): IntRange {
            // Throws NoSuchElementException when no page is highlighted. When pages 2 through 4
            // are highlighted, the result is 2..4.
            val firstHighlighted = currentList.first { it.selectType.highlighted }
            val start = firstHighlighted.pageNumber
            val end = currentList.last { it.selectType.highlighted }.pageNumber
            return start..end
        }

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int
        ) {
            bindPage(holder, position)
        }

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            val pageItem = getItem(position)
            @Suppress("UNCHECKED_CAST")
            val payload = (if (payloads.all { it is ChangePayload }) payloads else null) as List<ChangePayload>?
                ?: throw ClassCastException("Not all elements were of the given type.")
            // Non-empty payloads come from DIFF_CALLBACK and update only the indicators and
            // overlay, leaving the thumbnail binding alone; empty payloads fall back to a full
            // bind.
            if (payloads.isNotEmpty()) {
                if (payload.any{ it.selectTypeChanged }) {
                    holder.topIndicator.setState(
                        PageSelectIndicator.Direction.ABOVE,
                        pageItem.selectType,
                    )
                    holder.bottomIndicator.setState(
                        PageSelectIndicator.Direction.BELOW, pageItem.selectType,
                    )
                    holder.selectedOverlay.visibility = if (
                            pageItem.selectType.highlighted) View.VISIBLE else View.GONE
                }
            } else {
                onBindViewHolder(holder, position)
            }
        }

        private fun bindPage(
            holder: PageViewHolder,
            position: Int
        ) {
            // Full bind: indicator states, overlay, page number, click handlers and the thumbnail
            // render.
            val pageItem = getItem(position)
            val safePdfData = documentModel
            holder.topIndicator.setState(
                PageSelectIndicator.Direction.ABOVE,
                pageItem.selectType,
            )
            holder.bottomIndicator.setState(
                PageSelectIndicator.Direction.BELOW, pageItem.selectType,
            )

            // Render overlay
            holder.selectedOverlay.visibility = if (
                pageItem.selectType.highlighted) View.VISIBLE else View.GONE

            holder.pageNumberText.text = pageItem.pageNumber.toString()

            // the top indicator moves the start of the selection to this page
            holder.topIndicator.setOnClickListener {
                // The range is recomputed from the adapter's current list at click time, not at
                // bind time. With a selection of 3..6, tapping page 2's top indicator gives 2..6,
                // and tapping page 8's gives 8..8.
                val range = computeSelectedRange()
                val pageNumber = pageItem.pageNumber
                fragmentViewModel.selectedPagesState.value = if (pageNumber <= range.last) {
                    pageNumber..range.last
                } else pageNumber..pageNumber
            }
            // the bottom indicator moves the end of the selection to this page
            holder.bottomIndicator.setOnClickListener {
                // With a selection of 3..6, tapping page 8's bottom indicator gives 3..8, and
                // tapping page 1's gives 1..1.
                val range = computeSelectedRange()
                val pageNumber = pageItem.pageNumber
                fragmentViewModel.selectedPagesState.value = if (pageNumber >= range.first) {
                    range.first..pageNumber
                } else pageNumber..pageNumber
            }

            // Thumbnails use the grid item width dimension as their maximum size.
            val maxSize = context.applicationContext.resources.getDimensionPixelSize(R.dimen.grid_item_width)
            val pageRender = activityViewModel.renderPage(
                safePdfData,
                DocumentModel.PageSpecifier.PdfPageNumber(pageItem.pageNumber),
                maxSize,
                false,
                false
            )
            // The holder's job is passed as a getter and a setter, so bindImage can read and
            // replace the job stored on this holder across rebinds of a recycled view.
            activityViewModel.bindImage(
                coroutineScope,
                holder.pageImage,
                pageRender,
                WhiteSquareDrawableFactory.squareDrawable,
                WhiteSquareDrawableFactory.nullDrawable,
                { holder.job },
                PageInsertionJobSetter(holder::job),
                true
            )

            holder.pageImage.setOnClickListener {
                // Handled by the second collector in onViewCreated, which renders this page into
                // the main image.
                fragmentViewModel.maximizedPageState.value = pageItem.pageNumber
            }
        }
    }

    /**
     * Holds the views of one page in the pages RecyclerView.
     */
    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val topIndicator: PageSelectIndicator = view.findViewById(
            R.id.top_indicator)
        val pageImage: ImageView = view.findViewById(
            R.id.page_image)
        val selectedOverlay: View = view.findViewById(R.id.page_selected_translucent_overlay)
        val pageNumberText: TextView = view.findViewById(R.id.page_number)
        val bottomIndicator: PageSelectIndicator = view.findViewById(
            R.id.bottom_indicator)
        /**
         * Written and read only through the accessors that bindPage hands to bindImage.
         */
        var job: Job? = null
    }

    /**
     * Data class equality over both fields is what areContentsTheSame compares.
     */
    data class Page(
        val pageNumber: Int,
        val selectType: PageSelectIndicator.SelectType,
    )

    data class ChangePayload(
        val selectTypeChanged: Boolean = false
    )

    companion object {
        val TAG = PdfPagesFragment::class.simpleName

        /**
         * getChangePayload is called only for items with the same page number but different
         * contents, and since Page holds only pageNumber and selectType, such a change is in
         * selectType, so ChangePayload(true) is returned there.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Page>() {
            override fun areContentsTheSame(oldItem: Page, newItem: Page): Boolean =
                oldItem == newItem

            override fun getChangePayload(oldItem: Page, newItem: Page): Any {
                return if (newItem.selectType != oldItem.selectType) ChangePayload(true) else ChangePayload()
            }

            override fun areItemsTheSame(oldItem: Page, newItem: Page): Boolean =
                oldItem.pageNumber == newItem.pageNumber
        }
    }
}
