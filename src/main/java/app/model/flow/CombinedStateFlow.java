/*
 * Presents a value derived from two inputs: getValue reads the current values of firstFlow and
 * secondFlow and hands them to transform on every call, while c forwards to the separately
 * supplied outFlow. What getValue reports and what outFlow carries agree only if outFlow is built
 * from the same inputs and transform.
 */
package app.model.flow;

import h.a.p2.f_2;
import h.a.p2.g;
import h.a.p2.u0;

import n.m_2;
import n.o.d;
import n.r.b.p_2;
import n.r.c.k_2;

public final class CombinedStateFlow<T, S, R>
implements f_2<R>, u0<R>
{
    public final u0<T> firstFlow;
    public final u0<S> secondFlow;
    public final p_2<T, S, R> transform;
    public final f_2<R> outFlow;

    public CombinedStateFlow(
        final u0<? extends T> inStateFlow1,
        final u0<? extends S> inStateFlow2,
        final p_2<? super T, ? super S, ? extends R> transform,
        final f_2<? extends R> outFlow)
    {
        super();

        k_2.e(inStateFlow1, "inStateFlow1");
        k_2.e(inStateFlow2, "inStateFlow2");
        k_2.e(transform, "transform");
        k_2.e(outFlow, "outFlow");

        // The casts drop the wildcards; the fields are only read and handed to transform.
        firstFlow = (u0<T>)inStateFlow1;
        secondFlow = (u0<S>)inStateFlow2;
        this.transform = (p_2<T, S, R>)transform;
        this.outFlow = (f_2<R>)outFlow;
    }

    @Override
    public R getValue()
    {
        // No caching: with inputs 2 and 3 and an adding transform, each read runs transform again
        // and gives 5.
        return transform.n(firstFlow.getValue(), secondFlow.getValue());
    }

    @Override
    public Object c(final g<? super R> $completion, final d<? super m_2> $cont)
    {
        return outFlow.c($completion, $cont);
    }
}
