/*
 * Works like ThumbnailJobSetter: p casts the argument to l1, calls set on the stored n.v.e object
 * and returns m_2.a. A wrongly typed argument throws ClassCastException before the set.
 */
package app.ui.tasks;

import h.a.l1;
import n.m_2;
import n.r.b.l_2;
import n.r.c.j_2;

public final class ThumbnailJobSetterAlt extends j_2 implements l_2 {
    public ThumbnailJobSetterAlt(n.v.e<l1> property) {
        super(1, property, n.v.e.class, "set", "set(Ljava/lang/Object;)V", 0);
    }

    @Override // n.r.b.l_2
    public Object p(Object obj) {
        l1 job = (l1) obj;
        ((n.v.e) this.o).set(job);
        return m_2.a;
    }
}
