package com.renvodor.playscore.view.elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.textview.MaterialTextView
import com.renvodor.playscore.R
import java.lang.ref.WeakReference

/**
 * A text view pointing to a target view, with the tail drawn by a [HintTailsOverlay].
 */
internal class HintTextView(context: Context, attrs: AttributeSet) : MaterialTextView(context, attrs) {

    /**
     * Weak references keep this hint from holding the target or overlay alive.
     */
    private var targetRef: WeakReference<View?>? = null
    private var overlayRef: WeakReference<HintTailsOverlay?>? = null

    /**
     * The id of the view being pointed to by this instance.
     */
    val targetId = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.HintTextView,
        0, 0,
    ).run {
        // Falls back to NO_ID when the attribute is absent. The attributes are recycled even if
        // the read throws.
        try { getResourceId(R.styleable.HintTextView_target, View.NO_ID) } finally { recycle() }
    }

    /**
     * The overlay that draws the tail of this hint.
     * If not set, it is looked up among the siblings when this view is attached.
     */
    var tailsOverlay: HintTailsOverlay?
        get() = overlayRef?.get()
        set(value) {
            overlayRef = WeakReference(value)
            invalidate()
        }

    var target: View?
        get() = targetRef?.get()
        /**
         * The view that is pointed by this instance throught the [tailsOverlay].
         */
        set(value) {
            targetRef = WeakReference(value)
            invalidate()
        }

    override fun invalidate() {
        super.invalidate()
        tailsOverlay?.run {
            // Registers this view with the overlay at most once, then redraws the overlay so the
            // tail follows.
            if (hintViews.none { it.get() == this@HintTextView }) {
                hintViews.add(WeakReference(this@HintTextView))
            }
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A target set in code is kept. Lookup and the cast assume the parent is a ViewGroup.
        if (target == null && targetId != View.NO_ID) {
            target = (parent as ViewGroup).findViewById(targetId)
        }
        if (tailsOverlay == null) {
            tailsOverlay = (parent as ViewGroup).children
                .filterIsInstance<HintTailsOverlay>()
                .firstOrNull()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Redraws the overlay so the tail matches the new visibility.
        invalidate()
    }

}
