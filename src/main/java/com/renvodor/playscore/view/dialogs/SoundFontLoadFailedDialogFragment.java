/*
 * Shows a one-button dialog built from the dialog_sound_font_load_failed layout, with its
 * destination id passed to ResultsFragment in the constructor. k0 first runs the superclass
 * version and then attaches a click handler to confirm_button that calls F0(false, false) on this
 * fragment.
 */
package com.renvodor.playscore.view.dialogs;

import android.os.Bundle;
import android.view.View;

import app.results.ResultsFragment;

import com.renvodor.playscore.R;

import n.r.c.v;

public final class SoundFontLoadFailedDialogFragment extends ResultsFragment {
    public SoundFontLoadFailedDialogFragment() {
        super(R.layout.dialog_sound_font_load_failed, R.id.destination_SoundFontLoadFailedDialogFragment);
    }

    @Override
    public void k0(final View view, final Bundle bundle) {
        super.k0(view, bundle);
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // The enclosing fragment is reached through SoundFontLoadFailedDialogFragment.this
                // because the listener is an anonymous inner class.
                SoundFontLoadFailedDialogFragment.this.F0(false, false);
            }
        });
    }

    static {
        ((n.r.c.e) v.a(SoundFontLoadFailedDialogFragment.class)).b();
    }
}
