/*
 * Handles the two buttons of the subscription dialog: dismiss only closes it, and proceed
 * navigates onward without closing it. The target must be a BuyASubscriptionDialogFragment, or the
 * casts throw ClassCastException.
 */
package com.renvodor.playscore.view.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import java.util.Objects;

import app.results.ResultsFragment;

/**
 * A click listener for Buy-A-Subscription dialog fragment: 0 proceeds to the store, 1 dismisses.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final int button;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int i = button;
        if (i != 0) {
            if (i != 1) {
                // Any index other than 0 or 1 throws NullPointerException.
                throw null;
            }
            ((BuyASubscriptionDialogFragment) target).dismiss();
            return;
        }
        ResultsFragment fragment = (BuyASubscriptionDialogFragment) target;
        NavController controller = fragment.navController;
        // Throws NullPointerException if the fragment's navController has not been set.
        Objects.requireNonNull(controller);
        // Open the store only while this dialog is the current destination.
        if (FeatureModelKt.isCurrentDestination(controller, ((BuyASubscriptionDialogFragment) target).layoutId)) {
            NavController controller1 = ((BuyASubscriptionDialogFragment) target).navController;
            Objects.requireNonNull(controller1);
            // Navigates with an empty Bundle and no navigation options. If the destination check
            // above fails, the press does nothing.
            controller1.navigate(R.id.action_clickStore, new Bundle(), null);
        }
    }

    public SubscriptionClickListener(int button, Object target) {
        this.button = button;
        this.target = target;
    }
}
