/*
 * Exposes a PdfPagesFragment.PageViewHolder's job field as the mutable property pageInsertionJob.
 * It can be passed wherever a KMutableProperty0 is expected, such as JobGetterReference or
 * JobSetterReference. The receiver given to the constructor must be such a holder.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.PdfPagesFragment;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlinx.coroutines.Job;

public final class PageInsertionJobProperty extends MutablePropertyReference0Impl {
    public PageInsertionJobProperty(Object obj) {
        super(obj, PdfPagesFragment.PageViewHolder.class, "pageInsertionJob", "getPageInsertionJob()Lkotlinx/coroutines/Job;", 0);
    }

    @Override
    public Object get() {
        return ((PdfPagesFragment.PageViewHolder) this.receiver).job;
    }

    @Override
    public void set(Object value) {
        ((PdfPagesFragment.PageViewHolder) this.receiver).job = (Job) value;
    }
}
