/*
 * On any tap, calls h() on the holder's swipe layout and does nothing else.
 */
package com.renvodor.playscore.view

import android.view.View

internal class DocumentReloadClickListener(private val holder: DocumentFragment.PageViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.swipeLayout.h()
    }
}
