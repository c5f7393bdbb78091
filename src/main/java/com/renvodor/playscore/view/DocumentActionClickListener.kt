/*
 * Handles a tap on one of a page row's swipe actions. Action 0 calls h() on the swipe layout, then
 * binds the page by id through the adapter using holder.f(). Action 1 calls h(), then asks the
 * adapter to delete the page.
 */
package com.renvodor.playscore.view

import android.view.View
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel

internal class DocumentActionClickListener(private val action: Int, private val holder: DocumentFragment.PageViewHolder, private val adapter: DocumentFragment.PageAdapter, private val page: DocumentFragmentViewModel.UiPage) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                holder.swipeLayout.h()
                adapter.bindPage(page.pageId, holder.f())
                return
            }
            1 -> {
                holder.swipeLayout.h()
                adapter.deletePageAction(page.pageId)
                return
            }
        }
        // Any action code other than 0 or 1 reaches this throw.
        throw NullPointerException()
    }
}
