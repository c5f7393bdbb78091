/*
 * Builds a new opaque white rectangle drawable on each call, with its intrinsic size taken from
 * the page's rotated full-page size so that it lays out like the page.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel

internal class PlaceholderDrawableFactory(private val page: DocumentFragmentViewModel.UiPage) : () -> Drawable {
    override operator fun invoke(): ShapeDrawable {
        return ShapeDrawable(RectShape()).apply {
            // The dimensions are truncated toward zero, so 612.9 by 792.4 becomes 612 by 792.
            intrinsicWidth = page.rotatedFullPageSize.width.toInt()
            intrinsicHeight = page.rotatedFullPageSize.height.toInt()
            // ARGB with full alpha, which is opaque white.
            paint.color = 0xFFFFFFFF.toInt()
        }
    }
}
