/*
 * Handles drag-to-reorder and swipe-to-remove of pages. The adapter list is edited right away, and
 * the final result goes to the fragment's view model when the gesture ends. onSelectedChanged
 * records the touched page in the shared draggedItem reference. onMove and onSwiped resubmit
 * edited copies of the list, and clearView reads and clears that reference to send one move or
 * removal. onMove also saves the scroll anchor into scrollPosition before each change.
 */
package com.renvodor.playscore.view

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pages.MovePageToIndex
import app.pages.RemovePageById
import kotlin.jvm.internal.Ref

class PageReorderCallback(
        private val draggedItem: Ref.ObjectRef<ChoosePagesFragment.Page?>,
        private val adapter: ChoosePagesFragment.PageAdapter,
        private val fragment: ChoosePagesFragment,
        private val layoutManager: LinearLayoutManager,
        private val scrollPosition: Ref.ObjectRef<Pair<Int, Int>?>,
        dragDirs: Int,
        swipeDirs: Int)
    : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val item = draggedItem.element
        if (item != null) {
            // The reference is cleared before launching, so a later clearView with no new
            // selection sends nothing.
            draggedItem.element = null
            val position = viewHolder.adapterPosition
            // A holder with no adapter position is reported as removal of the page; any other
            // position is sent as the page's new index.
            if (position == RecyclerView.NO_POSITION) {
                // launchWhenStarted runs the block only while the view lifecycle is at least
                // STARTED and suspends it otherwise.
                fragment.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    fragment.viewModel.reorderPages(RemovePageById(item.pageId))
                }
            } else {
                fragment.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    fragment.viewModel.reorderPages(MovePageToIndex(position, item.pageId))
                }
            }
        }
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {

        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // check throws IllegalStateException when either position lies outside the current list.
        check(from >= 0 && from < adapter.currentList.size) { "from out of range" }
        check(to >= 0 && to < adapter.currentList.size) { "to out of range" }

        // Remember the first visible item and its offset before the list changes.
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition >= 0) {
            val view = layoutManager.findViewByPosition(firstVisibleItemPosition)
            if (view != null) {
                val decoratedStart = layoutManager.getDecoratedTop(view)
                val decorationOffset = layoutManager.getTopDecorationHeight(view)
                // The stored y is the view's decorated top minus its top decoration height, which
                // is the top of the item itself.
                scrollPosition.element = Pair(firstVisibleItemPosition, /* y = */decoratedStart - decorationOffset)
            }
        }

        // Move item in the list and submit the new list.
        val oldList = adapter.currentList.toMutableList()
        // Example: with the list [A,B,C,D], from=1 and to=3, removeAt gives B and leaves [A,C,D],
        // and add(3, B) yields [A,C,D,B].
        oldList.add(to, oldList.removeAt(from))
        adapter.submitList(oldList)

        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE || actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Swipe and drag both record the touched page, so clearView can later report it
            // whichever gesture ended.
            draggedItem.element = adapter.getItem(viewHolder!!.adapterPosition)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Remove item from the list and submit the new list.
        val oldList = adapter.currentList.toMutableList()
        // Only the adapter list changes here; the view model learns of the removal in clearView.
        oldList.removeAt(viewHolder.adapterPosition)
        adapter.submitList(oldList)
    }
}
