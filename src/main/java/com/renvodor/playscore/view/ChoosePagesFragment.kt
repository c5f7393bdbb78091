package com.renvodor.playscore.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.document.DocumentModel
import app.core.score.pages.ChangeRotation
import app.pages.MovePageToIndex
import app.pages.RemovePageById
import app.gesture.ImageUtils
import app.gesture.PageRenderer
import app.gesture.Result2
import com.renvodor.playscore.R
import com.renvodor.playscore.model.quarterTurnsOf
import com.renvodor.playscore.model.screenWidth
import com.renvodor.playscore.model.scrollIntoView
import com.renvodor.playscore.view.elements.RotateOrScaleImageView
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ChoosePagesFragment : Fragment(R.layout.page_selection) {

    private val viewModel: ChoosePagesFragmentViewModel by activityViewModels()

    // Treats two states as equal when the same page is selected with the same rotation.
    private object PageSelectionComparator :
        (ChoosePagesFragmentViewModel.PagesState, ChoosePagesFragmentViewModel.PagesState) -> Boolean {
        // Both lookups use !!, so a state whose selectedPageId is missing from its pages throws
        // here. Used with distinctUntilChanged, this means reordering or changes to other pages do
        // not re-render the main page; only a new selection or a new rotation of the selected page
        // does.
        override fun invoke(
            old: ChoosePagesFragmentViewModel.PagesState,
            new: ChoosePagesFragmentViewModel.PagesState
        ): Boolean =
            old.selectedPageId == new.selectedPageId &&
                    old.pages.find { it.pageId == old.selectedPageId }!!.rotation ==
                    new.pages.find { it.pageId == new.selectedPageId }!!.rotation
    }

    private suspend fun renderPage(
        state: ChoosePagesFragmentViewModel.PagesState
    ) {
        val document = state.document
        val selectedPageId = state.selectedPageId
        val selectedPage = state.pages.find { it.pageId == selectedPageId }!!

        val windowManager = requireActivity().windowManager
        val screenWidth = screenWidth(windowManager)

        val createRenderableResult = document.createRenderable(
            DocumentModel.PageSpecifier.Id(selectedPageId),
            PageRenderer.RenderPageInput.RenderTargetInfo(ImageUtils.MaxSize.MaxWidth(screenWidth)),
            onlyVisibleStaves = false,
            onlyVisiblePages = false
        )

        // When the page cannot be made renderable, the main page is left as it was.
        val renderPageInput = when (createRenderableResult) {
            is Result2.Failure -> return
            is Result2.Success -> createRenderableResult.value
        }

        // Maps rotation ordinals 0..3 to R0..R270 in order. Any other ordinal throws, so adding a
        // rotation value needs a new branch here.
        val rotation = when (selectedPage.rotation.ordinal) {
            0 -> PageRenderer.RenderPageInput.Rotation.R0
            1 -> PageRenderer.RenderPageInput.Rotation.R90
            2 -> PageRenderer.RenderPageInput.Rotation.R180
            3 -> PageRenderer.RenderPageInput.Rotation.R270
            else -> throw NoWhenBranchMatchedException()
        }
        val inputWithRotation = renderPageInput.copy(rotation = rotation)
        val pageRenderer = PageRenderer(requireContext())
        val renderResult = pageRenderer.renderPage(inputWithRotation)

        if (renderResult is Result2.Success) {
            val bitmap: Bitmap = renderResult.value
            val mainPage = view!!.findViewById<RotateOrScaleImageView>(R.id.main_page)
            mainPage.initHandlers()
            mainPage.setImageBitmap(bitmap)
            // Only rotation gestures stay active on the main page.
            mainPage.setScaleGestureEnabled(false)
            val rotationFinishedHandler =
                rotationFinishedHandler(selectedPageId)
            mainPage.setOnRotationFinishedListener(rotationFinishedHandler)
        }
    }

    // Small white square marking the selected page.
    private object DotDrawableSupplier : () -> Drawable? {
        override fun invoke(): Drawable {
            val dotDrawable = ShapeDrawable(RectShape())
            dotDrawable.intrinsicWidth = 10
            dotDrawable.intrinsicHeight = 10
            // -1 as an ARGB int is opaque white.
            dotDrawable.paint.color = -1
            return dotDrawable
        }
    }

    private object NoDotDrawableSupplier : () -> Drawable? {
        override fun invoke(): Drawable? {
            val dotDrawable = null
            return dotDrawable
        }
    }

    private data class PageItem(
        val pageId: String,
        val isSelected: Boolean
    )

    private class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pageImage: ImageView = view.findViewById(R.id.page_image)
        val selectedOverlay: ImageView = view.findViewById(R.id.selected_overlay)
        var item: PageItem? = null
        var pageInsertionJob: Job? = null
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {
        private val pages = mutableListOf<PageItem>()

        fun setPages(pages: List<PageItem>) {
            this.pages.clear()
            this.pages.addAll(pages)
            notifyDataSetChanged()
        }

        /**
         * Removes first, then inserts at the target index. For example, from 1 to 3 on [a, b, c,
         * d] gives [a, c, d, b].
         */
        fun movePage(from: Int, to: Int) {
            this.pages.add(to, this.pages.removeAt(from))
            notifyItemMoved(from, to)
        }

        override fun getItemCount(): Int = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val view = layoutInflater.inflate(R.layout.page_selection_page, parent, false)
            return PageViewHolder(view)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val item = pages[position]
            holder.item = item

            // A null drawable clears the overlay, so a recycled holder does not keep the dot from
            // an earlier selected item.
            val dotSupplier: () -> Drawable? =
                if (item.isSelected) DotDrawableSupplier else NoDotDrawableSupplier
            holder.selectedOverlay.setImageDrawable(dotSupplier())

            // Cancels the thumbnail job from the holder's previous binding, so a recycled holder
            // is not later given another page's bitmap.
            restartJob((holder::pageInsertionJob)::get, (holder::pageInsertionJob)::set) {
                viewLifecycleOwner.lifecycleScope.launch {
                    val bitmap = renderThumbnail(item.pageId)
                    if (bitmap != null) {
                        holder.pageImage.setImageBitmap(bitmap)
                    }
                }
            }
        }

        // Cancels the job currently held and stores the newly started one in its place.
        private fun restartJob(getJob: () -> Job?, setJob: (Job?) -> Unit, start: () -> Job) {
            getJob()?.cancel()
            setJob(start())
        }
    }

    private suspend fun renderThumbnail(pageId: String): Bitmap? {
        // Takes the document from the current state only once per thumbnail.
        val document = viewModel.state.first().document
        val screenWidth = screenWidth(requireActivity().windowManager)
        val createRenderableResult = document.createRenderable(
            DocumentModel.PageSpecifier.Id(pageId),
            PageRenderer.RenderPageInput.RenderTargetInfo(ImageUtils.MaxSize.MaxWidth(screenWidth)),
            onlyVisibleStaves = false,
            onlyVisiblePages = false
        )
        val renderPageInput = when (createRenderableResult) {
            is Result2.Failure -> return null
            is Result2.Success -> createRenderableResult.value
        }
        // Thumbnails are rendered without the page's rotation.
        val renderResult = PageRenderer(requireContext()).renderPage(renderPageInput)
        return if (renderResult is Result2.Success) renderResult.value else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs in the fragment's scope rather than the view's, so the pause is not tied to
        // the view's lifecycle.
        lifecycleScope.launch {
            DocumentAwareMidiPlayer.pause()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.page_recycler_view)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager

        val pagesAdapter = PageAdapter()
        recyclerView.adapter = pagesAdapter

        // Keeps parent views from stealing horizontal drags on the page strip.
        recyclerView.addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            // Returning false leaves the gesture to the RecyclerView. The request is made only on
            // ACTION_DOWN, at the start of each gesture.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val masked = e.actionMasked
                if (masked == MotionEvent.ACTION_DOWN) {
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        // Page currently being dragged, if any.
        var pendingPage: PageItem? = null
        // First visible position and offset to restore after a move.
        var pendingScroll: Pair<Int, Int>? = null

        pagesAdapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Auto-scroll applies only to single-item changes made while no page is being
                    // dragged.
                    if (itemCount == 1 && pendingPage == null) {
                        scrollIntoView(layoutManager, positionStart)
                    }
                }

                // A saved scroll from onMove takes priority over scrolling to the moved item. It
                // is consumed once.
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    val scroll = pendingScroll
                    if (scroll != null) {
                        layoutManager.scrollToPositionWithOffset(scroll.first, scroll.second)
                        pendingScroll = null
                    } else if (itemCount == 1 && pendingPage == null) {
                        scrollIntoView(layoutManager, toPosition)
                    }
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    if (itemCount == 1 && pendingPage == null) {
                        scrollIntoView(layoutManager, positionStart)
                    }
                }
            }
        )

        // Horizontal drags reorder pages, and an upward swipe removes the page.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            ItemTouchHelper.UP
        ) {
            private var swiped = false

            // A drag or swipe end calls this with null, which is not a PageViewHolder, so
            // pendingPage survives until clearView reads it.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (viewHolder is PageViewHolder) {
                    pendingPage = viewHolder.item
                }
            }

            // Saves the first visible position and its left offset before moving, so that
            // onItemRangeMoved can restore the strip and keep it from jumping during a drag.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val first = layoutManager.findFirstVisibleItemPosition()
                pendingScroll = Pair(first, layoutManager.findViewByPosition(first)?.left ?: 0)
                pagesAdapter.movePage(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                swiped = true
            }

            // Runs after every drag or swipe ends. Without a recorded page, nothing is sent to the
            // view model.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val page = pendingPage ?: return
                pendingPage = null
                if (swiped) {
                    swiped = false
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModel.reorderPages(RemovePageById(page.pageId))
                    }
                } else {
                    // The holder's position after all onMove calls is the drop index.
                    val index = viewHolder.adapterPosition
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModel.reorderPages(MovePageToIndex(index, page.pageId))
                    }
                }
            }
        }).attachToRecyclerView(recyclerView)

        // Every state emission rebuilds the whole list, which replaces the order changed locally
        // during a drag.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                pagesAdapter.setPages(
                    state.pages.map { PageItem(it.pageId, it.pageId == state.selectedPageId) }
                )
            }
        }

        // collectLatest cancels a render still in progress when a newer distinct state arrives, so
        // a stale bitmap is never shown over a newer one.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state
                .distinctUntilChanged(PageSelectionComparator)
                .collectLatest { renderPage(it) }
        }
    }

    /**
     * The view snaps to whole quarter turns, but ChangeRotation receives the raw radians, not the
     * snapped angle.
     */
    private fun rotationFinishedHandler(
        selectedPageId: String
    ): (Float) -> Unit = { radians: Float ->
        val direction = radians / (Math.PI.toFloat() / 2f)
        val quarterTurns =
            quarterTurnsOf(direction)
        val imageView = view!!.findViewById<RotateOrScaleImageView>(R.id.main_page)
        imageView.setRotationUnderlying(90.0f * quarterTurns)
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // launchWhenStarted holds the update until the fragment is at least started.
            viewModel.reorderPages(ChangeRotation(radians, selectedPageId))
        }
    }
}
