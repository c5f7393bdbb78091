/*
 * Polls itself on the RecyclerView's message queue and hands the holder to the adapter's
 * dispatcher only when the list is idle. Each pass reads the adapter's shared recyclerView and
 * items fields. The task ends without reposting when the list is gone or detached, when the holder
 * is marked removed, or when the holder no longer has an adapter position.
 */
package app.gesture;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Re-posts itself until no item animation is running and every tracked item is ready,
 * then dispatches the holder's view holder to the adapter's dispatcher.
 */
public class DeferredItemNotifier implements Runnable {

    public final AnimatedItemAdapter adapter;
    public final AnimatedItemAdapter.AnimatedItemHolder holder;
    public final int position;

    public DeferredItemNotifier(AnimatedItemAdapter adapter, AnimatedItemAdapter.AnimatedItemHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        boolean allItemsReady = true;

        // These exits do not repost, so a notification dropped here is never retried.
        if (adapter.recyclerView == null || !adapter.recyclerView.isAttachedToWindow() || holder.removed
                || holder.viewHolder.e() == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.ItemAnimator itemAnimator = adapter.recyclerView.getItemAnimator();

        // A missing animator counts as idle.
        if (itemAnimator == null || !itemAnimator.isRunning()) {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (!adapter.items.get(i).ready) {
                    allItemsReady = false;
                    break;
                }
            }
            if (allItemsReady) {
                adapter.dispatcher.dispatch(holder.viewHolder, position);
                return;
            }

        }
        // Retries on a later main-loop pass with no limit, until the conditions are met or an
        // early exit applies.
        adapter.recyclerView.post(this);
    }
}
