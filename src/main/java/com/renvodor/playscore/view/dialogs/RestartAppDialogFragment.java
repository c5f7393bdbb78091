/*
 * Asks the user to confirm an app restart and returns the answer as a RestartAppResult under the
 * resultKey taken from its navigation args. onViewCreated wires reject_button to listener index 0
 * and confirm_button to index 1, and it turns off cancelling on outside touches. The listener
 * posts consented as true or false explicitly, while onDismiss posts consented=false through
 * setDefaultNavigationResult for any dismissal. The args are parsed lazily by navArgs and read
 * through getStateOwner.
 */
package com.renvodor.playscore.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavController;

import app.results.FragmentResult;
import app.results.ResultsFragment;
import app.export.RestartAppDialogFragmentArgs;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import com.renvodor.playscore.view.ArgumentsProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class RestartAppDialogFragment extends ResultsFragment {
    public static final int REQUEST_CODE;
    public final NavArgsLazy<RestartAppDialogFragmentArgs> navArgs;

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.reject_button).setOnClickListener(new RestartAppButtonClickListener(0, this));
        view.findViewById(R.id.confirm_button).setOnClickListener(new RestartAppButtonClickListener(1, this));
        this.requireDialog().setCanceledOnTouchOutside(false);
    }

    public RestartAppDialogFragment() {
        super(R.layout.dialog_restart_app, R.id.destination_RestartAppDialogFragment);
        // The args are parsed on the first getValue call, which comes through getStateOwner, not
        // at this point.
        this.navArgs = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(RestartAppDialogFragmentArgs.class), new ArgumentsProvider(this));
    }

    @Override
    public RestartAppDialogFragmentArgs getStateOwner() {
        return (RestartAppDialogFragmentArgs)this.navArgs.getValue();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        final NavController controller = this.navController;
        // checkNotNull throws NullPointerException if navController is null when the dialog is
        // dismissed.
        Intrinsics.checkNotNull(controller);
        // This is posted on every dismissal through the default-result call, which is kept
        // separate from the setNavigationResult call that the buttons use.
        FeatureModelKt.setDefaultNavigationResult(controller, this.getStateOwner().resultKey, new RestartAppResult(false));
    }

    static {
        REQUEST_CODE = 0;
        Reflection.getOrCreateKotlinClass(RestartAppDialogFragment.class).getSimpleName();
    }

    /**
     * consented is stored as one int, 1 or 0, and read back as true for any nonzero value. equals
     * and hashCode use only this flag.
     */
    public static final class RestartAppResult extends FragmentResult {
        public static final Parcelable.Creator<RestartAppResult> CREATOR;

        public final boolean consented;

        public RestartAppResult(final boolean consented) {
            this.consented = consented;
        }

        public void writeToParcel(final Parcel parcel, final int n) {
            parcel.writeInt((int)(this.consented ? 1 : 0));
        }

        public boolean equals(final Object o) {
            return this == o || (o instanceof RestartAppResult && this.consented == ((RestartAppResult)o).consented);
        }

        @Override
        public int hashCode() {
            // The result is 1 for true and 0 for false; the assignment inside the if leaves the
            // value as it was.
            boolean consented;
            if ((consented = this.consented)) {
                consented = true;
            }
            return consented ? 1 : 0;
        }

        @Override
        public String toString() {
            // Produces, for example, Results(consented=true).
            return "Results(consented=" + this.consented + ')';
        }

        static {
            final class ResultCreator implements Parcelable.Creator {
                @Override
                public Object createFromParcel(final Parcel parcel) {
                    return new RestartAppResult(parcel.readInt() != 0);
                }

                @Override
                public Object[] newArray(final int size) {
                    return new RestartAppResult[size];
                }
            }
            CREATOR = new ResultCreator();
        }
    }
}
