/*
 * Handles a callback result in b: when its code field a is zero, the n value held by retryAction
 * is passed to resultChannel through S. Any other code, and the call to a, only read a tag and
 * change nothing. The debug message is read and null-checked but goes nowhere.
 */
package app.billing;

import com.renvodor.playscore.playstore.PlayScoreBillingClient;

import app.billing2.g;
import app.billing2.i;

import h.a.u;

import n.r.c.k_2;

public final class BillingSetupListener implements g {
    public final u<f.b.a.a.c> resultChannel;
    public final n.r.c.u<f.b.a.a.c> retryAction;

    public BillingSetupListener(u<f.b.a.a.c> resultChannel, n.r.c.u<f.b.a.a.c> retryAction) {
        this.resultChannel = resultChannel;
        this.retryAction = retryAction;
    }


    @Override
    public void b(i billingResult) {
        k_2.e(billingResult, "billingResult");
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        k_2.d(debugMessage, "billingResult.debugMessage");
        String message = PlayScoreBillingClient.ErrorMessages.TAG;
        if (responseCode == 0) {
            this.resultChannel.S(this.retryAction.n);
        }
    }

    @Override
    public void a() {
        String tag = PlayScoreBillingClient.ErrorMessages.TAG;
    }
}
