/*
 * Single-input counterpart of CombinedStateFlow: getValue applies transform.p to inputFlow's
 * current value on each read, while c forwards to the separately supplied outFlow, so the two
 * agree only when outFlow comes from the same input and transform.
 */
package app.model.flow;

import h.a.p2.f_2;
import h.a.p2.g;
import h.a.p2.u0;

import n.m_2;
import n.o.d;
import n.r.b.l_2;
import n.r.c.k_2;

public final class MappedStateFlow<T, R>
    implements f_2<R>, u0<R>
{
    public final u0<T> inputFlow;
    public final l_2<T, R> transform;
    public final f_2<R> outFlow;

    public MappedStateFlow(final u0<? extends T> inStateFlow, final l_2<? super T, ? extends R> transform, final f_2<? extends R> outFlow)
    {
        super();

        k_2.e(inStateFlow, "inStateFlow");
        k_2.e(transform, "transform");
        k_2.e(outFlow, "outFlow");

        this.inputFlow = (u0<T>)inStateFlow;
        this.transform = (l_2<T, R>)transform;
        this.outFlow = (f_2<R>)outFlow;
    }

    @Override
    public R getValue()
    {
        // Recomputed per call; a doubling transform turns input 4 into 8 every time.
        return transform.p(inputFlow.getValue());
    }

    @Override
    public Object c(final g<? super R> $completion, final d<? super m_2> $cont)
    {
        return outFlow.c($completion, $cont);
    }
}
