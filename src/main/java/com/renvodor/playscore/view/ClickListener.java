/*
 * Routes clicks from the help screen's two controls to one of two actions, chosen by the mode
 * fixed at construction, and casts owner to HelpFragment in both. Mode 0 opens the help URL from
 * string resources in a browser and shows a toast when no activity can take the intent. Mode 1
 * passes a result back through the fragment's navController and leaves the screen.
 */
package com.renvodor.playscore.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import app.ui.tasks.HelpFragmentArgs;

/** Handles the help fragment's buttons: mode 0 opens the online help, mode 1 dismisses the fragment. */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Typed as Object so one class serves both modes; each case casts it.
     */
    public final Object owner;

    public ClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                HelpFragment fragment = (HelpFragment) this.owner;
                Uri uri = Uri.parse(fragment.getString(R.string.url_playscore_help));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(fragment.requireContext(), R.string.toast_no_web_browser, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                HelpFragment fragment = (HelpFragment) this.owner;
                String resultKey = ((HelpFragmentArgs) fragment.viewModel.getValue()).resultKey;
                if (resultKey != null) {
                    FeatureModelKt.setNavigationResult(fragment.navController, resultKey, HelpFragment.HelpState.INSTANCE);
                }

                // Pops only while this fragment's destination is current, so a tap after the
                // screen has already been left does not pop whatever screen is now on top.
                if (FeatureModelKt.isCurrentDestination(fragment.navController, fragment.destinationId)) {
                    fragment.navController.popBackStack();
                }
                break;
            }
            default:
                // Only modes 0 and 1 are created by HelpFragment; any other value throws here.
                throw new NullPointerException();
        }
    }
}
