/*
 * Shows the analytics consent dialog and reports the user's choice to the caller as a
 * ConsentResult. Its navigation arguments are read lazily from the fragment's Bundle through
 * ConsentArgumentsProvider. Each button gets a ConsentClickListener, which sets true or false
 * under the arguments' result key and then dismisses the dialog. On every dismissal, whichever way
 * the dialog closed, onDismiss also hands a false ConsentResult to setDefaultResult under the same
 * key. ConsentResult is Parcelable, storing its flag as a single int.
 */
package com.renvodor.playscore.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavController;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import java.util.Objects;

import app.export.AnalyticsConsentDialogFragmentArgs;
import app.results.FragmentResult;
import app.results.ResultsFragment;

import kotlin.jvm.internal.Reflection;

/**
 * A dialog fragment which asks the user to consent (or not) to the use of analytics data.
 */
public final class AnalyticsConsentDialogFragment extends ResultsFragment {
    public static final int COMPANION;

    // ARGUMENTS
    public final NavArgsLazy viewModel = new NavArgsLazy(
            Reflection.getOrCreateKotlinClass(AnalyticsConsentDialogFragmentArgs.class),
            new ConsentArgumentsProvider(this));

    static {
        COMPANION = 0;
        Reflection.getOrCreateKotlinClass(AnalyticsConsentDialogFragment.class).getSimpleName();
    }

    /**
     * The layout and navigation destination ids go to ResultsFragment, which inflates the layout
     * and later checks the destination.
     */
    public AnalyticsConsentDialogFragment() {
        super(R.layout.dialog_analytics_consent, R.id.destination_AnalyticsConsentDialogFragment);
    }

    /**
     * NavArgsLazy parses the arguments on the first call and reuses them afterwards. If the
     * fragment has no argument Bundle, the provider throws IllegalStateException.
     */
    public AnalyticsConsentDialogFragmentArgs getViewModel() {
        return (AnalyticsConsentDialogFragmentArgs) viewModel.getValue();
    }

    // VIEW
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set a callback for when the reject button is pressed.
        ((Button) view.findViewById(R.id.reject_button))
                .setOnClickListener(new ConsentClickListener(0, this));
        // Set a callback for when the confirm button is pressed.
        ((Button) view.findViewById(R.id.confirm_button))
                .setOnClickListener(new ConsentClickListener(1, this));
        // Prevent from closing from outside.
        requireDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // navController is inherited from ResultsFragment. If it is still null here,
        // requireNonNull throws NullPointerException.
        NavController controller = navController;
        Objects.requireNonNull(controller);
        // This runs after a button listener has already set its own result, because the listener
        // sets the result before calling dismiss.
        FeatureModelKt.setDefaultResult(controller, getViewModel().resultKey, new ConsentResult(false));
    }

    /**
     * The object representing the results of this fragment.
     */
    public static final class ConsentResult extends FragmentResult {
        /**
         * Android requires a public static CREATOR to rebuild a Parcelable from a Parcel.
         */
        public static final Parcelable.Creator<ConsentResult> CREATOR;
        /** Whether the user agrees with the use of analytics data. */
        public final boolean consented;

        static {
            final class ResultCreator implements Parcelable.Creator {
                @Override
                public Object createFromParcel(Parcel parcel) {
                    // Reads back the single int written by writeToParcel; any non-zero value
                    // becomes true.
                    return new ConsentResult(parcel.readInt() != 0);
                }

                @Override
                public Object[] newArray(int size) {
                    return new ConsentResult[size];
                }
            }
            CREATOR = new ResultCreator();
        }

        public ConsentResult(boolean consented) {
            this.consented = consented;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ConsentResult)) {
                return false;
            }
            ConsentResult other = (ConsentResult) o;
            // Only the flag is compared, so two results holding the same choice are equal.
            return consented == other.consented;
        }

        @Override
        public int hashCode() {
            int consented = this.consented ? 1 : 0;
            // Gives 1 for true and 0 for false, which stays consistent with equals comparing only
            // consented.
            return consented != 0 ? 1 : consented;
        }

        @Override
        public String toString() {
            return "Results(consented=" + consented + ')';
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes true as 1 and false as 0, the one int that createFromParcel reads.
            out.writeInt(consented ? 1 : 0);
        }
    }
}
