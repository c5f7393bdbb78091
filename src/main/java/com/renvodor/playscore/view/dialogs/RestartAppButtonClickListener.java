/*
 * Reports the user's answer in the restart-app dialog. The index fixed at construction decides
 * whether consented is true (index 1, confirm_button) or false (index 0, reject_button). Both
 * branches post their RestartAppResult under the args' resultKey through setNavigationResult and
 * only then call closeDialog(false, false). Unlike the image dialog's cancel path, the reject
 * branch also posts its answer explicitly instead of relying on the onDismiss default.
 */
package com.renvodor.playscore.view.dialogs;

import android.view.View;

import androidx.navigation.NavController;

import com.renvodor.playscore.model.FeatureModelKt;

import app.results.ResultsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class RestartAppButtonClickListener implements View.OnClickListener {
    public final int index;
    public final Object fragment;

    public RestartAppButtonClickListener(final int index, final Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        final int index = this.index;
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            final ResultsFragment dialog = (RestartAppDialogFragment)this.fragment;
            final int requestCode = RestartAppDialogFragment.REQUEST_CODE;
            final NavController controller = dialog.navController;
            // checkNotNull throws NullPointerException if navController is unset, so nothing is
            // posted and the dialog stays open.
            Intrinsics.checkNotNull(controller);
            // Index 1 posts an explicit consented=true under resultKey, then calls closeDialog.
            FeatureModelKt.setNavigationResult(controller, ((RestartAppDialogFragment)this.fragment).getStateOwner().resultKey, new RestartAppDialogFragment.RestartAppResult(true));
            ((RestartAppDialogFragment)this.fragment).closeDialog(false, false);
        }
        else {
            final ResultsFragment dialog = (RestartAppDialogFragment)this.fragment;
            final int requestCode = RestartAppDialogFragment.REQUEST_CODE;
            final NavController controller = dialog.navController;
            // The same null check guards the reject path before its explicit result is posted.
            Intrinsics.checkNotNull(controller);
            // consented=false is sent here through setNavigationResult, separately from the
            // default that onDismiss sends through setDefaultNavigationResult.
            FeatureModelKt.setNavigationResult(controller, ((RestartAppDialogFragment)this.fragment).getStateOwner().resultKey, new RestartAppDialogFragment.RestartAppResult(false));
            ((RestartAppDialogFragment)this.fragment).closeDialog(false, false);
        }
    }
}
