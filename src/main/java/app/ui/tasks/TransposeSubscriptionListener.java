/*
 * A click handler that opens the subscription-needed screen with reason ON_TRANSPOSE. It goes
 * through the staff adapter's NavController only when canNavigateFrom allows it from the adapter's
 * startId. The reason is packed into a Bundle as Parcelable or Serializable, whichever the Reason
 * type implements, and resultKey is stored as null.
 */
package app.ui.tasks;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.navigation.NavController;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.view.SetStavesFragment;
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class TransposeSubscriptionListener implements View.OnClickListener {
    public final SetStavesFragment.StaffAdapter owner;

    public TransposeSubscriptionListener(SetStavesFragment.StaffAdapter staffAdapter) {
        this.owner = staffAdapter;
    }

    @Override
    public final void onClick(View view) {
        SetStavesFragment.StaffAdapter staffAdapter = this.owner;
        if (FeatureModelKt.canNavigateFrom(staffAdapter.navController, staffAdapter.startId)) {
            NavController navController = this.owner.navController;
            Reason reason = Reason.ON_TRANSPOSE;
            Intrinsics.checkNotNullParameter(reason, "reason");
            Intrinsics.checkNotNullParameter(reason, "reason");
            Intrinsics.checkNotNullParameter(reason, "reason");
            Bundle bundle = new Bundle();
            // Parcelable is tried first; a type that is neither throws
            // UnsupportedOperationException instead of navigating.
            if (Parcelable.class.isAssignableFrom(Reason.class)) {
                bundle.putParcelable("reason", (Parcelable) (Object) reason);
            } else {
                if (!Serializable.class.isAssignableFrom(Reason.class)) {
                    throw new UnsupportedOperationException(Intrinsics.stringPlus(Reason.class
                            .getName(), " must implement Parcelable or Serializable or must be an Enum."));
                }
                bundle.putSerializable("reason", reason);
            }
            // resultKey is put even though it is null, so the key is present in the bundle for the
            // destination.
            bundle.putString("resultKey", null);
            // No NavOptions are passed, so navigation uses the action's own settings.
            navController.navigate(R.id.action_needSubscription, bundle, null);
        }
    }
}
