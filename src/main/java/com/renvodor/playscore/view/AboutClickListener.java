/*
 * Dispatches clicks on the about screen by clickId, with owner cast to the AboutFragment that
 * created the listener: 0 starts the log-sharing coroutine, 1 toggles analytics consent and 2
 * opens the licenses screen. The consent switch itself is not clickable, so case 1 reads its
 * checked state as the current consent. Withdrawing consent turns collection off at once and leads
 * to the restart dialog, while granting it only opens the consent dialog, whose
 * AnalyticsConsentListener later stores the answer and resets the switch.
 */
package com.renvodor.playscore.view;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvodor.playscore.MainActivity;
import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import app.pages.ConstantBooleanFunction;
import app.pages.ConstantBooleanFunctionThird;
import app.ui.tasks.ShareLogsCoroutineKt;

import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Click handler for the share logs button, the consent group and the licenses button of the about screen.
 */
public final class AboutClickListener implements View.OnClickListener {

    /**
     * Which of the views this listener handles.
     */
    public final int clickId;

    /**
     * Fragment the clicked views belong to.
     */
    public final Object owner;

    public AboutClickListener(int clickId, Object owner) {
        super();
        // Cast to AboutFragment on every click, so any other type fails with a ClassCastException.
        this.owner = owner;
        this.clickId = clickId;
    }

    @Override
    public final void onClick(View view) {
        switch (clickId) {
            case 0: {

                // The view lifecycle scope cancels the launched coroutine when the fragment's view
                // is destroyed, not only when the fragment itself is.
                LifecycleOwner lifecycleOwner = ((AboutFragment) owner).getViewLifecycleOwner();
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ShareLogsCoroutineKt.shareLogsCoroutine((AboutFragment) owner, continuation));

                break;
            } case 1: {

                // Checked means consent is currently given, so this branch withdraws it.
                if (((SwitchMaterial) ((AboutFragment) owner).getView().findViewById(R.id.consent_switch)).isChecked()) {

                    AboutFragment.getViewModel((AboutFragment) owner).setPreviewOnlyFlag(false);

                    AboutFragment.getViewModel((AboutFragment) owner).getFeatureFlags().getAnalyticsEnabled().update(new ConstantBooleanFunctionThird(false));

                    // Disable Analytics.
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                    // The analytics instance is held by the hosting activity, so requireActivity()
                    // must return a MainActivity here.
                    FirebaseAnalytics analytics = ((MainActivity) ((AboutFragment) owner).requireActivity()).firebaseAnalytics;
                    analytics.setAnalyticsCollectionEnabled(false);

                    ((SwitchMaterial) ((AboutFragment) owner).getView().findViewById(R.id.consent_switch)).setChecked(false);

                    // The restart flag is raised before the restart dialog is offered, so it is
                    // set even if the dialog is not shown.
                    AboutFragment.getViewModel((AboutFragment) owner).getFeatureFlags().getChangesRequiringRestart().update(new ConstantBooleanFunction(true));

                    // Navigates only when isCurrentDestination reports this fragment's
                    // destinationId for the nav controller.
                    if (FeatureModelKt.isCurrentDestination(Objects.requireNonNull(((AboutFragment) owner).navController), ((AboutFragment) owner).destinationId)) {
                        // RestartAppListener receives the dialog result and calls System.exit(0)
                        // when the restart is accepted.
                        FeatureModelKt.navigateForResult(Objects.requireNonNull(((AboutFragment) owner).navController),
                                AboutFragmentDirections.Companion.actionRestartApp(null),
                                (AboutFragment) owner,
                                AboutFragment.RestartAppListener.instance);
                    }

                } else {

                    ((SwitchMaterial) ((AboutFragment) owner).getView().findViewById(R.id.consent_switch)).setChecked(true);

                    // The switch was set checked before the dialog opens; AnalyticsConsentListener
                    // later resets it from isPreviewOnlyEnabled, so a declined dialog turns it
                    // back off.
                    if (FeatureModelKt.isCurrentDestination(Objects.requireNonNull(((AboutFragment) owner).navController), ((AboutFragment) owner).destinationId)) {
                        FeatureModelKt.navigateForResult(Objects.requireNonNull(((AboutFragment) owner).navController),
                                AboutFragmentDirections.Companion.actionAskForAnalyticsConsent(null),
                                (AboutFragment) owner,
                                AboutFragment.AnalyticsConsentListener.instance);
                    }

                }
                break;
            } case 2: {

                if (FeatureModelKt.isCurrentDestination(Objects.requireNonNull(((AboutFragment) owner).navController), ((AboutFragment) owner).destinationId)) {
                    // An empty Bundle and null NavOptions are passed, so the licenses action gets
                    // no arguments.
                    Objects.requireNonNull(((AboutFragment) owner).navController).navigate(R.id.action_clickSeeLicenses, new Bundle(), null);
                }
                break;
            } default: {
                // throw null raises a NullPointerException for any clickId other than 0, 1 or 2.
                throw null;
            }
        }
    }
}
