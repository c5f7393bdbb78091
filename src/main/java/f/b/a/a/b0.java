/*
 * When run, logs the stored exception's text under the tag BillingClient as an
 * acknowledge-purchase error, then passes v.l to S on the a field of the owner's b, cast to e.
 */
package f.b.a.a;

public final class b0 implements Runnable {
    public final d0 o;
    public final Exception n_3;

    @Override
    public final void run() {
        String error = String.valueOf(n_3);
        int length = error.length();
        f.e.a.b.e.d.a_2.b("BillingClient",
                new StringBuilder(length + 32).append("Error acknowledge purchase; ex: ").append(error).toString());
        b listener = o.b;
        i result = v.l;
        h.a.u deferred = ((e) listener).a;
        deferred.S(result);
    }

    public b0(d0 owner, Exception exception) {
        o = owner;
        n_3 = exception;
    }
}
