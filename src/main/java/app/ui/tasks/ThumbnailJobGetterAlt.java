/*
 * Same as ThumbnailJobGetter: e() casts the stored object to n.v.e and returns its get() result.
 * The constructor gives j_2 the property and the get signature.
 */
package app.ui.tasks;

import h.a.l1;
import n.r.b.a_2;
import n.r.c.j_2;

public final class ThumbnailJobGetterAlt extends j_2 implements a_2 {
    public ThumbnailJobGetterAlt(n.v.e<l1> property) {
        super(0, property, n.v.e.class, "get", "get()Ljava/lang/Object;", 0);
    }

    @Override // n.r.b.a_2
    public final Object e() {
        return ((n.v.e) this.o).get();
    }
}
