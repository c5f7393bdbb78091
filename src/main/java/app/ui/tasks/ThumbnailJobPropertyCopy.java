/*
 * Reads and assigns a MainFragment.DocumentViewHolder's thumbnailInsertionJob field. get hands
 * back the current field value, and set casts its argument to l1 and stores it. A wrong type for
 * the stored object or the argument throws ClassCastException before any write.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.MainFragment;

import h.a.l1;
import n.r.c.m_2;

public final class ThumbnailJobPropertyCopy extends m_2 {
    public ThumbnailJobPropertyCopy(Object receiver) {
        super(receiver, MainFragment.DocumentViewHolder.class, "thumbnailInsertionJob", "getThumbnailInsertionJob()Lkotlinx/coroutines/Job;", 0);
    }

    @Override // n.r.c.m_2
    public Object get() {
        return ((MainFragment.DocumentViewHolder) this.o).thumbnailInsertionJob;
    }

    @Override // n.r.c.m_2
    public void set(Object obj) {
        ((MainFragment.DocumentViewHolder) this.o).thumbnailInsertionJob = (l1) obj;
    }
}
