/*
 * Builds a view intent for the store's account subscriptions page, filling the SKU and this app's
 * package name into a URL template, and starts it from the held activity. Cases 0 and 2 take the
 * SKU directly as a String, while case 1 reads it from a SubscriptionWithDetails. All three then
 * follow the same format, start and fallback steps and return Unit.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.model.document.FeatureRepository;

import com.renvodor.playscore.R;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Opens the Play Store subscription page for a SKU, or shows a toast when no store app can handle it.
public final class SubscriptionLinkOpener extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Selects how sku is read: 0 and 2 as a String, 1 from a subscription-with-details object;
     * other values throw a NullPointerException.
     */
    public final int kind;
    /**
     * Either a SKU string or a FeatureRepository.SubscriptionState.SubscriptionWithDetails,
     * depending on kind.
     */
    public final Object sku;
    /**
     * Cast to Activity for the package name, for starting the intent and as the toast's context.
     */
    public final Object activity;

    public SubscriptionLinkOpener(int kind, Object sku, Object activity) {
        // Arity 0, matching Function0.
        super(0);
        this.kind = kind;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Activity activity2;
        Intent intent;
        switch (this.kind) {
            case 0:
                String str = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
                // The SKU fills the first %s and the package name, read through the application
                // context, fills the second.
                Object[] objArr = {(String) this.sku, ((Activity) this.activity).getApplicationContext().getPackageName()};
                activity2 = (Activity) this.activity;
                // Arrays.copyOf with length 2 passes both values as the varargs array.
                String format = String.format(str, Arrays.copyOf(objArr, 2));
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(format));
                try {
                    // Throws ActivityNotFoundException when no installed app handles the view
                    // intent, and the catch turns that into a toast.
                    activity2.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    // Length 1 is Toast.LENGTH_LONG; the message comes from the
                    // toast_no_play_store string resource.
                    Toast.makeText((Activity) this.activity, R.string.toast_no_play_store, 1).show();
                }
                return Unit.INSTANCE;
            case 1:
                String str2 = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
                // Only the subscription's SKU is taken from the details object; the remaining
                // steps match case 0.
                Object[] objArr2 = {((FeatureRepository.SubscriptionState.SubscriptionWithDetails) this.sku).getSubscription().getSku(), ((Activity) this.activity).getApplicationContext().getPackageName()};
                activity2 = (Activity) this.activity;
                String format2 = String.format(str2, Arrays.copyOf(objArr2, 2));
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(format2));
                try {
                    activity2.startActivity(intent);
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText((Activity) this.activity, R.string.toast_no_play_store, 1).show();
                }
                return Unit.INSTANCE;
            case 2:
                String str3 = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
                Object[] objArr3 = {(String) this.sku, ((Activity) this.activity).getApplicationContext().getPackageName()};
                activity2 = (Activity) this.activity;
                String format3 = String.format(str3, Arrays.copyOf(objArr3, 2));
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(format3));
                try {
                    activity2.startActivity(intent);
                } catch (ActivityNotFoundException unused3) {
                    Toast.makeText((Activity) this.activity, R.string.toast_no_play_store, 1).show();
                }
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
