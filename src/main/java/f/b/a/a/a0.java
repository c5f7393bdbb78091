/*
 * When run, calls a on the stored listener, cast to f_2, passing v.m and null.
 */
package f.b.a.a;

public final class a0 implements Runnable {
    public final l_2 n;

    @Override
    public final void run() {
        l_2 listener = this.n;
        i result = v.m;
        ((f_2) listener).a(result, null);
    }

    public a0(l_2 listener) {
        n = listener;
    }
}
