/*
 * Handles the two buttons of the image-too-small dialog, picked by the index given at
 * construction. Index 0 (continue_anyway_button) only closes the dialog, while index 1
 * (cancel_button) posts a result under the args' resultKey first and then closes it.
 */
package com.renvodor.playscore.view.dialogs;

import android.view.View;

import androidx.navigation.NavController;

import com.renvodor.playscore.model.FeatureModelKt;

import app.results.ResultsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ImageTooSmallButtonClickListener implements View.OnClickListener {
    public final int index;
    public final Object fragment;

    public ImageTooSmallButtonClickListener(final int index, final Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        final int index = this.index;
        // Index 0 posts nothing here, which leaves only the discard=false default that the
        // dialog's onDismiss posts.
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            final ResultsFragment dialog = (ImageTooSmallDialogFragment)this.fragment;
            final int requestCode = ImageTooSmallDialogFragment.REQUEST_CODE;
            final NavController controller = dialog.navController;
            // checkNotNull throws NullPointerException when navController is null, before any
            // result is posted or the dialog is closed.
            Intrinsics.checkNotNull(controller);
            // Index 1 posts an explicit discard=true under the caller's resultKey before calling
            // closeDialog.
            FeatureModelKt.setNavigationResult(controller, ((ImageTooSmallDialogFragment)this.fragment).getStateOwner().resultKey, new ImageTooSmallDialogFragment.ImageTooSmallResult(true));
            ((ImageTooSmallDialogFragment)this.fragment).closeDialog(false, false);
        }
        else {
            ((ImageTooSmallDialogFragment)this.fragment).closeDialog(false, false);
        }
    }
}
