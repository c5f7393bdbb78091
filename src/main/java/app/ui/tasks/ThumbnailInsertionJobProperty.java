/*
 * Exposes a MainFragment.DocumentViewHolder's currentJob field as the mutable property
 * thumbnailInsertionJob, reading and writing it on the receiver passed to the constructor. A set
 * value that is not a Job, or a receiver of another type, fails with ClassCastException.
 */
package app.ui.tasks;

import com.renvodor.playscore.view.MainFragment;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlinx.coroutines.Job;

public final class ThumbnailInsertionJobProperty extends MutablePropertyReference0Impl {
    public ThumbnailInsertionJobProperty(Object obj) {
        super(obj, MainFragment.DocumentViewHolder.class, "thumbnailInsertionJob", "getThumbnailInsertionJob()Lkotlinx/coroutines/Job;", 0);
    }

    @Override
    public Object get() {
        return ((MainFragment.DocumentViewHolder) this.receiver).currentJob;
    }

    @Override
    public void set(Object value) {
        ((MainFragment.DocumentViewHolder) this.receiver).currentJob = (Job) value;
    }
}
