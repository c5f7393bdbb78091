package unnamed;

import android.app.Activity;

import app.pages.SubscriptionButtonAction4Continuation;
import app.pages.SubscriptionButtonAction5Continuation;
import app.pages.SubscriptionButtonAction6Continuation;
import app.pages.SubscriptionButtonAction7Continuation;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import support.lifecycle.viewmodel.ViewModelScopes;

// Each mode launches a different store item action in the view model's coroutine scope.
public final class StoreItemPurchaseLauncher extends Lambda<Object> implements Function0<Object> {
    /**
     * mode selects the continuation. viewModel must be a StoreItemDialogFragmentViewModel,
     * activity an Activity and sku a String, or the casts throw.
     */
    public final int mode;
    public final Object viewModel;
    public final Object activity;
    public final Object sku;

    public StoreItemPurchaseLauncher(int i, Object viewModel, Object obj, Object obj2) {
        super(0);
        this.mode = i;
        this.viewModel = viewModel;
        this.activity = obj;
        this.sku = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Mask 3 sets the two low bits, so by the Kotlin $default convention the null and
                // 0 arguments give way to defaults. The final null is the marker every $default
                // call passes.
                FeatureModelKt.launch$default(ViewModelScopes.getScope((StoreItemDialogFragmentViewModel) this.viewModel), null, 0, new SubscriptionButtonAction4Continuation((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, null), 3, null);
                // Returns Unit at once. The result of launch$default is discarded, and the
                // launched work runs in the view model's scope.
                return Unit.INSTANCE;
            case 1:
                // Modes 1 to 3 differ from mode 0 only in the continuation class.
                FeatureModelKt.launch$default(ViewModelScopes.getScope((StoreItemDialogFragmentViewModel) this.viewModel), null, 0, new SubscriptionButtonAction5Continuation((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, null), 3, null);
                return Unit.INSTANCE;
            case 2:
                FeatureModelKt.launch$default(ViewModelScopes.getScope((StoreItemDialogFragmentViewModel) this.viewModel), null, 0, new SubscriptionButtonAction6Continuation((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, null), 3, null);
                return Unit.INSTANCE;
            case 3:
                FeatureModelKt.launch$default(ViewModelScopes.getScope((StoreItemDialogFragmentViewModel) this.viewModel), null, 0, new SubscriptionButtonAction7Continuation((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, null), 3, null);
                return Unit.INSTANCE;
            default:
                // Modes outside 0 to 3 throw a NullPointerException.
                throw null;
        }
    }
}
