/*
 * Reads and writes the thumbnailInsertionJob field of a MainFragment.DocumentViewHolder directly.
 * get returns the field, and set casts the incoming value to l1 before storing it. A value of
 * another type, or a stored object that is not a DocumentViewHolder, throws ClassCastException.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.MainFragment;

import h.a.l1;
import n.r.c.m_2;

public final class ThumbnailJobProperty extends m_2 {
    public ThumbnailJobProperty(Object receiver) {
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
