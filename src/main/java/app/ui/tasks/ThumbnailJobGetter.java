/*
 * e() casts the stored object to n.v.e and returns that object's get() result unchanged. The
 * constructor passes the given property and the get signature to j_2.
 */
package app.ui.tasks;

import h.a.l1;
import n.r.b.a_2;
import n.r.c.j_2;

public final class ThumbnailJobGetter extends j_2 implements a_2 {
    public ThumbnailJobGetter(n.v.e<l1> property) {
        super(0, property, n.v.e.class, "get", "get()Ljava/lang/Object;", 0);
    }

    @Override // n.r.b.a_2
    public final Object e() {
        return ((n.v.e) this.o).get();
    }
}
