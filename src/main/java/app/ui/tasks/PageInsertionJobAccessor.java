/*
 * A mutable property reference to the job field of a PdfPagesFragment.PageViewHolder, exposed
 * under the name pageInsertionJob. get and set cast the stored receiver to that holder, so a
 * receiver of any other type fails with ClassCastException.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.PdfPagesFragment;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlinx.coroutines.Job;

public final class PageInsertionJobAccessor extends MutablePropertyReference0Impl {
    public PageInsertionJobAccessor(Object obj) {
        super(obj, PdfPagesFragment.PageViewHolder.class, "pageInsertionJob", "getPageInsertionJob()Lkotlinx/coroutines/Job;", 0);
    }

    @Override
    public Object get() {
        return ((PdfPagesFragment.PageViewHolder) this.receiver).job;
    }

    @Override
    public void set(Object obj) {
        ((PdfPagesFragment.PageViewHolder) this.receiver).job = (Job) obj;
    }
}
