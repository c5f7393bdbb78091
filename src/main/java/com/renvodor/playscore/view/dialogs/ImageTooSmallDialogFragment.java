/*
 * Presents a warning dialog whose two buttons report back to the caller through a navigation
 * result keyed by the resultKey navigation argument. onViewCreated wires continue_anyway_button to
 * listener index 0 and cancel_button to index 1, and it stops outside touches from cancelling the
 * dialog. The arguments are parsed lazily through navArgs and read via getStateOwner, which both
 * the listener and onDismiss use to find resultKey.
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
import app.export.ImageTooSmallDialogFragmentArgs;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import com.renvodor.playscore.view.ArgumentsProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Dialog about an image flagged as too small. Only the listener with index 1 posts discard=true;
 * every dismissal posts discard=false as a default.
 */
public final class ImageTooSmallDialogFragment extends ResultsFragment {
    public static final int REQUEST_CODE;
    public final NavArgsLazy<ImageTooSmallDialogFragmentArgs> navArgs;

    public ImageTooSmallDialogFragment() {
        super(R.layout.dialog_image_too_small, R.id.destination_ImageTooSmallDialogFragment);
        // The args are parsed on the first getValue call, that is, on the first getStateOwner
        // call, so the fragment's arguments must be in place by then.
        this.navArgs = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(ImageTooSmallDialogFragmentArgs.class), new ArgumentsProvider(this));
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.continue_anyway_button).setOnClickListener(new ImageTooSmallButtonClickListener(0, this));
        view.findViewById(R.id.cancel_button).setOnClickListener(new ImageTooSmallButtonClickListener(1, this));
        // A tap beside the dialog no longer cancels it, so such a tap triggers neither a dismissal
        // nor its default result.
        this.requireDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public ImageTooSmallDialogFragmentArgs getStateOwner() {
        return (ImageTooSmallDialogFragmentArgs)this.navArgs.getValue();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // checkNotNull throws NullPointerException if no navController is set when the dialog goes
        // away.
        final NavController controller = this.navController;
        Intrinsics.checkNotNull(controller);
        // Passes discard=false through the default-result call, while a listener posts its value
        // through setNavigationResult. Keep that split when adding buttons.
        FeatureModelKt.setDefaultNavigationResult(controller, this.getStateOwner().resultKey, new ImageTooSmallResult(false));
    }

    static {
        REQUEST_CODE = 0;
        Reflection.getOrCreateKotlinClass(ImageTooSmallDialogFragment.class).getSimpleName();
    }

    /**
     * Parcelable result. discard is written as 1 or 0 and read back as true for any nonzero value.
     */
    public static final class ImageTooSmallResult extends FragmentResult {
        public static final Parcelable.Creator<ImageTooSmallResult> CREATOR;

        public final boolean discard;

        public ImageTooSmallResult(final boolean discard) {
            this.discard = discard;
        }

        /**
         * Writes exactly one int, which is the single value createFromParcel reads back.
         */
        public void writeToParcel(final Parcel parcel, final int n) {
            parcel.writeInt((int)(this.discard ? 1 : 0));
        }

        static {
            final class ResultCreator implements Parcelable.Creator {
                @Override
                public Object createFromParcel(final Parcel parcel) {
                    return new ImageTooSmallResult(parcel.readInt() != 0);
                }

                @Override
                public Object[] newArray(final int size) {
                    // The new array has the requested length, and all of its elements start as
                    // null.
                    return new ImageTooSmallResult[size];
                }
            }
            CREATOR = new ResultCreator();
        }
    }
}
