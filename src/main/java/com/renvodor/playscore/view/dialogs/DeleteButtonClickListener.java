/*
 * Routes a click from one of the delete dialog's two buttons to a suspend routine, picked by the
 * index fixed at construction. Both branches launch on the fragment's lifecycle scope, so the
 * deletion work runs asynchronously after onClick has returned.
 */
package com.renvodor.playscore.view.dialogs;

import android.view.View;

import app.export.DeleteClickCoroutineKt;
import app.export.DeleteSecondClickCoroutineKt;

import com.renvodor.playscore.model.FeatureModelKt;

import androidx.lifecycle.LifecycleOwnerKt;

public final class DeleteButtonClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Held as Object and cast to DeleteDocumentsDialogFragment on every click, so a fragment of
     * any other type ends in ClassCastException.
     */
    public final Object fragment;

    public DeleteButtonClickListener(final int index, final Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        final int index = this.index;
        // Index 0 runs deleteClick and index 1 runs deleteSecondClick; the dialog wires 0 to the
        // delete_ignoring button and 1 to delete_all.
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            FeatureModelKt.launch(LifecycleOwnerKt.getLifecycleScope((DeleteDocumentsDialogFragment)this.fragment), null, 0, (scope, continuation) -> DeleteSecondClickCoroutineKt.deleteSecondClick((DeleteDocumentsDialogFragment)this.fragment, continuation), 3, null);
        }
        else {
            FeatureModelKt.launch(LifecycleOwnerKt.getLifecycleScope((DeleteDocumentsDialogFragment)this.fragment), null, 0, (scope, continuation) -> DeleteClickCoroutineKt.deleteClick((DeleteDocumentsDialogFragment)this.fragment, continuation), 3, null);
        }
    }
}
