package com.renvodor.playscore.view.dialogs;

import android.view.View;

import app.export.DeleteClickCoroutine;
import app.export.DeleteSecondClickCoroutine;

import com.renvodor.playscore.model.FeatureModelKt;

import k.r.s;

/**
 * Shared click handler for both delete buttons. fragment must be a DeleteDocumentsDialogFragment,
 * or the cast fails.
 */
public final class DeleteButtonClickListener implements View.OnClickListener {
    public final int index;
    public final Object fragment;

    public DeleteButtonClickListener(final int index, final Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        final int index = this.index;
        // Index 0 launches DeleteClickCoroutine and index 1 launches DeleteSecondClickCoroutine.
        // Any other index throws NullPointerException.
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            FeatureModelKt.launch(s.a((DeleteDocumentsDialogFragment)this.fragment), null, 0, new DeleteSecondClickCoroutine((DeleteDocumentsDialogFragment)this.fragment, null), 3, null);
        }
        else {
            FeatureModelKt.launch(s.a((DeleteDocumentsDialogFragment)this.fragment), null, 0, new DeleteClickCoroutine((DeleteDocumentsDialogFragment)this.fragment, null), 3, null);
        }
    }
}
