/*
 * Adapts a MainFragment.DocumentViewHolder to k.y.b.t.a_2. It forwards a() to the holder's f() and
 * b() to the holder's itemKey, and keeps no state of its own.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.MainFragment;

public final class PageThumbnailSource extends k.y.b.t.a_2 {
    public final MainFragment.DocumentViewHolder fragment;

    public PageThumbnailSource(MainFragment.DocumentViewHolder holder) {
        this.fragment = holder;
    }

    @Override // k.y.b.t.a_2
    public int a() {
        return this.fragment.f();
    }

    @Override // k.y.b.t.a_2
    public Object b() {
        return this.fragment.itemKey;
    }
}
