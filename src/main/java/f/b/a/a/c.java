/*
 * Declares seven abstract operations for subclasses; d takes an Activity and returns an i, and e
 * returns a Purchase.a_2 for a type string.
 */
package f.b.a.a;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

public abstract class c {
    public abstract void a(a_2 params, b listener);

    public abstract void b();

    public abstract boolean c();

    public abstract i d(Activity activity, h_2 params);

    public abstract Purchase.a_2 e(String type);

    public abstract void f(k_2 params, l_2 listener);

    public abstract void g(g listener);
}
