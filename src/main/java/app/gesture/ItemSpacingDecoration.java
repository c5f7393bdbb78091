/*
 * Sets only horizontal insets: a leading inset for position 0, a trailing inset for the last
 * position, and zero for the rest. With a single item, the position-0 branch returns first, so
 * that item gets only the leading inset.
 */
package app.gesture;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds 20 dp of space before the first item and after the last one.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final Context context;
    public final DensityHelper dpHelper;

    public ItemSpacingDecoration(Context context) {
        this.context = context;
        dpHelper = new DensityHelper(context);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == 0) {
            rect.set(dpHelper.dpToPxRounded(20), 0, 0, 0);
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Throws if the RecyclerView has no adapter, since the last-item check needs the count.
        Intrinsics.checkNotNull(adapter);
        // For example, with 5 items, position 4 gets the trailing 20 dp.
        if (position + 1 == adapter.getItemCount()) {
            rect.set(0, 0, dpHelper.dpToPxRounded(20), 0);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
