/*
 * When invoked, runs one of four store item button actions as a coroutine in the view model's
 * scope. The chosen action receives the view model, an activity, a SKU string and the coroutine's
 * continuation. Modes 0 to 3 map in order to buttonAction4 through buttonAction7. Because the work
 * belongs to viewModelScope, it is cancelled once that view model is cleared.
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.ViewModelKt;

import app.pages.SubscriptionButtonAction4ContinuationKt;
import app.pages.SubscriptionButtonAction5ContinuationKt;
import app.pages.SubscriptionButtonAction6ContinuationKt;
import app.pages.SubscriptionButtonAction7ContinuationKt;

import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

// Each mode launches a different store item action in the view model's coroutine scope.
public final class StoreItemPurchaseLauncher extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Selects the action: 0 to 3 run buttonAction4 to buttonAction7; any other value throws a
     * NullPointerException when invoked.
     */
    public final int mode;
    /**
     * Must be a StoreItemDialogFragmentViewModel; it supplies both the coroutine scope and the
     * first argument of each action.
     */
    public final Object viewModel;
    /**
     * Cast to Activity inside the coroutine body, so a wrong type fails when the coroutine runs
     * rather than at construction or invoke.
     */
    public final Object activity;
    /**
     * Cast to String inside the coroutine body and passed on as the SKU.
     */
    public final Object sku;

    public StoreItemPurchaseLauncher(int i, Object viewModel, Object obj, Object obj2) {
        // Arity 0, matching Function0.
        super(0);
        this.mode = i;
        this.viewModel = viewModel;
        this.activity = obj;
        this.sku = obj2;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                // Launched with the default context and start.
                BuildersKt.launch(ViewModelKt.getViewModelScope((StoreItemDialogFragmentViewModel) this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscriptionButtonAction4ContinuationKt.buttonAction4((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, continuation));
                // Returns Unit at once. The result of launch is discarded, and the
                // launched work runs in the view model's scope.
                return Unit.INSTANCE;
            case 1:
                // Same launch as mode 0, running buttonAction5.
                BuildersKt.launch(ViewModelKt.getViewModelScope((StoreItemDialogFragmentViewModel) this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscriptionButtonAction5ContinuationKt.buttonAction5((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, continuation));
                return Unit.INSTANCE;
            case 2:
                // Same launch, running buttonAction6.
                BuildersKt.launch(ViewModelKt.getViewModelScope((StoreItemDialogFragmentViewModel) this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscriptionButtonAction6ContinuationKt.buttonAction6((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, continuation));
                return Unit.INSTANCE;
            case 3:
                // Same launch, running buttonAction7.
                BuildersKt.launch(ViewModelKt.getViewModelScope((StoreItemDialogFragmentViewModel) this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscriptionButtonAction7ContinuationKt.buttonAction7((StoreItemDialogFragmentViewModel) this.viewModel, (Activity) this.activity, (String) this.sku, continuation));
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
