/*
 * Wraps a mutable Job property reference as a no-argument function. Calling it reads the
 * property's current value through the stored receiver.
 */
package app.ui.tasks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.reflect.KMutableProperty0;
import kotlinx.coroutines.Job;

public final class JobGetterReference extends FunctionReferenceImpl implements Function0 {
    public JobGetterReference(final KMutableProperty0<Job> eVar) {
        super(0, eVar, KMutableProperty0.class, "get", "get()Ljava/lang/Object;", 0);
    }

    @Override
    public final Object invoke() {
        return ((KMutableProperty0) this.receiver).get();
    }
}
