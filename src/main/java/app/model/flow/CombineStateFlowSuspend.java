/*
 * Holds a two-argument transform and applies it in two ways: m passes its first two arguments to
 * transform.n, first calling d on the third argument if present, while t passes the result to
 * FeatureModelKt.throwOnFailure and then calls transform.n with two nulls.
 */
package app.model.flow;

import com.renvodor.playscore.model.FeatureModelKt;

import n.m_2;
import n.o.d;
import n.o.j.a.h_2;
import n.r.b.p_2;
import n.r.b.q;

@n.o.j.a.e(
    c = "com.renvodor.playscore.utils.extensions.StateFlowExtensionsKt$combineStateFlow$1",
    f = "StateFlowExtensions.kt",
    l = {}, m = "invokeSuspend")
public final class CombineStateFlowSuspend
extends h_2
implements q
{
    public final p_2 transform;

    public CombineStateFlowSuspend(final p_2 $transform, final d $completion)
    {
        super(3, null);

        transform = $transform;
    }

    @Override
    public final Object t(Object $result)
    {
        FeatureModelKt.throwOnFailure($result);
        // No inputs reach this path, so transform must accept null for both arguments.
        return transform.n(null, null);
    }

    @Override
    public final Object m(final Object value, final Object value2, final Object value3)
    {
        final d continuation = (d)value3;
        // A null third argument is allowed; the call on it is then skipped.
        if (continuation != null)
            continuation.d();
        FeatureModelKt.throwOnFailure(m_2.a);
        return transform.n(value, value2);
    }
}
