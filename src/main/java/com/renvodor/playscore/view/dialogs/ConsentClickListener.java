/*
 * Turns a button press into a ConsentResult that is set through the dialog's NavController under
 * the result key from its arguments, and then dismisses the dialog. The target must be an
 * AnalyticsConsentDialogFragment, or the casts throw ClassCastException.
 */
package com.renvodor.playscore.view.dialogs;

import android.view.View;

import androidx.navigation.NavController;

import com.renvodor.playscore.model.FeatureModelKt;

import java.util.Objects;

import app.results.ResultsFragment;

/**
 * A click listener for the buttons of the analytics consent dialog: 0 rejects, 1 confirms.
 */
public final class ConsentClickListener implements View.OnClickListener {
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
            ResultsFragment fragment = (AnalyticsConsentDialogFragment) target;
            NavController controller = fragment.navController;
            // Throws NullPointerException if the fragment's navController has not been set.
            Objects.requireNonNull(controller);
            // Sets the result before dismiss, so the dialog's onDismiss, which sets a false
            // default, runs after it.
            FeatureModelKt.setResult(controller, ((AnalyticsConsentDialogFragment) target).getViewModel().resultKey,
                    new AnalyticsConsentDialogFragment.ConsentResult(true));
            ((AnalyticsConsentDialogFragment) target).dismiss();
            return;
        }
        ResultsFragment fragment = (AnalyticsConsentDialogFragment) target;
        NavController controller = fragment.navController;
        Objects.requireNonNull(controller);
        FeatureModelKt.setResult(controller, ((AnalyticsConsentDialogFragment) target).getViewModel().resultKey,
                new AnalyticsConsentDialogFragment.ConsentResult(false));
        ((AnalyticsConsentDialogFragment) target).dismiss();
    }

    public ConsentClickListener(int button, Object target) {
        this.button = button;
        this.target = target;
    }
}
