/*
 * When run, builds a new i holding the stored integer code in a and the message in b, then passes
 * it to S on the a field of the owner's b, cast to e.
 */
package f.b.a.a;

public final class c0 implements Runnable {
    public final d0 p;
    public final int n_3;
    public final String o;

    @Override
    public final void run() {
        b listener = p.b;
        int code = this.n_3;
        String message = this.o;
        i result = new i();
        result.a = code;
        result.b = message;
        h.a.u deferred = ((e) listener).a;
        deferred.S(result);
    }

    public c0(d0 owner, int code, String message) {
        p = owner;
        n_3 = code;
        o = message;
    }
}
