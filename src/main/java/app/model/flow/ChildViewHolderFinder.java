/*
 * Passes a child View to recyclerView.L and returns the result only when it is a RecyclerView.c0
 * instance, otherwise null.
 */
package app.model.flow;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import n.r.c.k_2;
import n.r.c.l_2;

public final class ChildViewHolderFinder extends l_2 implements n.r.b.l_2 {

    public final RecyclerView recyclerView;

    @Override
    public Object p(final Object _v) {
        // A non-View argument throws ClassCastException here, before any lookup.
        final View child = (View)_v;
        k_2.e(child, "child");
        final RecyclerView.c0 holder = recyclerView.L(child);
        return !(holder instanceof RecyclerView.c0) ? null : holder;
    }

    public ChildViewHolderFinder(RecyclerView r) {
        super(1);
        this.recyclerView = r;
    }
}
