package com.renvodor.playscore.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvodor.playscore.R;
import com.renvodor.playscore.viewmodel.MainActivityViewModel;

import app.results.ResultsFragment;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

/**
 * A dialog fragment which signals the user that the play store could not be reached.
 */
public final class CannotContactPlayStoreDialogFragment extends ResultsFragment {
    /**
     * The instance of the main activity view model, scoped to the activity.
     */
    public final Lazy viewModel = k.j.b.e.u(this, Reflection.getOrCreateKotlinClass(MainActivityViewModel.class),
            new ActivityViewModelStoreProvider(this), new RequireActivityProvider(this));

    static {
        Reflection.getOrCreateKotlinClass(CannotContactPlayStoreDialogFragment.class).getSimpleName();
    }

    public CannotContactPlayStoreDialogFragment() {
        super(R.layout.dialog_cannot_contact_play_store,
                R.id.destination_CannotContactPlayStoreDialogFragment);
    }

    // VIEW
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set a callback for when the confirm button is pressed.
        ((Button) view.findViewById(R.id.confirm_button))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only dismisses. The flag is written in onDismiss, so closing by any other means
                // records it too.
                CannotContactPlayStoreDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * The view model is scoped to the activity, so the TRUE written here outlives this dialog.
     * Other fragments of the same activity see it. It is written however the dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The first access resolves the view model and needs an attached activity.
        super.onDismiss(dialog);
        ((MainActivityViewModel) viewModel.getValue()).preferences.repository.setValue(Boolean.TRUE);
    }
}
