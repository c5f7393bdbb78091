/*
 * A smooth scroller that brings the target's start to the box start plus spacing, with a fixed
 * scroll time.
 */
package app.model.flow;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class SpacedLayoutManager
extends LinearSmoothScroller
{
    public final int spanCount;
    public final int spacing;

    public SpacedLayoutManager(final int spanCount, final int spacing, final Context context)
    {
        super(context);
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int wantedPos)
    {
        // End positions and snap preference are ignored; viewStart 120, boxStart 0, spacing 16
        // gives -104.
        return boxStart - viewStart + spacing;
    }

    @Override
    protected int calculateTimeForScrolling(final int position)
    {
        // Milliseconds, independent of distance; spanCount 0 or below yields 1.
        return Math.max(spanCount, 1);
    }
}
