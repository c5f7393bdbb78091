/*
 * Wraps a mutable Job property reference as a one-argument function that writes its argument into
 * the property and returns Unit. The argument is cast to Job, so a value of another type fails
 * with ClassCastException.
 */
package app.ui.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.reflect.KMutableProperty0;
import kotlinx.coroutines.Job;

public final class JobSetterReference extends FunctionReferenceImpl implements Function1 {
    public JobSetterReference(final KMutableProperty0<Job> eVar) {
        super(1, eVar, KMutableProperty0.class, "set", "set(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object value) {
        Job job = (Job) value;
        ((KMutableProperty0) this.receiver).set(job);
        return Unit.INSTANCE;
    }
}
