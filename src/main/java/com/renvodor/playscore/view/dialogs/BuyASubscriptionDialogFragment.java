/*
 * Shows the subscription prompt, choosing its message from the Reason carried in the navigation
 * arguments. The arguments are read lazily through SubscriptionArgumentsProvider. The proceed
 * button navigates by the clickStore action, but only while this dialog is the current
 * destination. The dismiss button closes the dialog. On every dismissal, if the arguments hold a
 * result key, the shared ProceedResult is set under it, so the caller gets the same result
 * whichever button was pressed.
 */
package com.renvodor.playscore.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavController;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import java.util.Objects;

import app.export.BuyASubscriptionDialogFragmentArgs;
import app.results.FragmentResult;
import app.results.ResultsFragment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Reflection;

/**
 * A dialog fragment which asks the user to buy a subscription.
 * Proceeding leads the user to the store.
 */
public final class BuyASubscriptionDialogFragment extends ResultsFragment {
    public static final int COMPANION;

    // ARGUMENTS
    public final NavArgsLazy viewModel = new NavArgsLazy(
            Reflection.getOrCreateKotlinClass(BuyASubscriptionDialogFragmentArgs.class),
            new SubscriptionArgumentsProvider(this));

    static {
        COMPANION = 0;
        Reflection.getOrCreateKotlinClass(BuyASubscriptionDialogFragment.class).getSimpleName();
    }

    /**
     * Passes the layout to inflate and this dialog's destination id. SubscriptionClickListener
     * later compares that destination against the current one.
     */
    public BuyASubscriptionDialogFragment() {
        super(R.layout.dialog_buy_a_subscription, R.id.destination_BuyASubscriptionDialogFragment);
    }

    /**
     * Parsed once by NavArgsLazy and then reused. A missing argument Bundle throws
     * IllegalStateException from the provider.
     */
    public BuyASubscriptionDialogFragmentArgs getViewModel() {
        return (BuyASubscriptionDialogFragmentArgs) viewModel.getValue();
    }

    // VIEW
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the text of the dialog from the reason why the user is prompted.
        TextView reasonView = (TextView) view.findViewById(R.id.reason);
        Button proceedView = (Button) view.findViewById(R.id.proceed_button);
        int text;
        // Switching on a null reason throws NullPointerException before any case is reached. For
        // example, ON_EXPORT_MIDI selects dialog_buy_a_subscription_on_export_midi.
        switch (getViewModel().reason) {
            case ON_BUILD_TOO_MANY_STAVES:
                text = R.string.dialog_buy_a_subscription_on_build_too_many_staves;
                break;
            case ON_IMPORT_PDF:
                text = R.string.dialog_buy_a_subscription_on_import_pdf;
                break;
            case ON_IMPORT_JPEG:
                text = R.string.dialog_buy_a_subscription_on_import_jpeg;
                break;
            case ON_UNLOCK_PDF:
                text = R.string.dialog_buy_a_subscription_on_unlock_pdf;
                break;
            case ON_UNLOCK_MULTI_PAGE:
                text = R.string.dialog_buy_a_subscription_on_unlock_multi_page;
                break;
            case ON_UNLOCK_TOO_MANY_STAVES:
                text = R.string.dialog_buy_a_subscription_on_unlock_too_many_staves;
                break;
            case ON_EXPORT_XML:
                text = R.string.dialog_buy_a_subscription_on_export_xml;
                break;
            case ON_EXPORT_MIDI:
                text = R.string.dialog_buy_a_subscription_on_export_midi;
                break;
            case ON_TRANSPOSE:
                text = R.string.dialog_buy_a_subscription_on_transpose;
                break;
            // Thrown for any Reason constant that has no case above.
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The string resource id is resolved to text by the TextView.
        reasonView.setText(text);
        // Set a callback for when the proceed button is pressed.
        proceedView.setOnClickListener(new SubscriptionClickListener(0, this));
        // Set a callback for when the dismiss button is pressed.
        ((Button) view.findViewById(R.id.dismiss_button))
                .setOnClickListener(new SubscriptionClickListener(1, this));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Return the result to the caller.
        super.onDismiss(dialog);
        String resultKey = getViewModel().resultKey;
        // With a null result key, no result is set and the dismissal reports nothing.
        if (resultKey != null) {
            NavController controller = navController;
            Objects.requireNonNull(controller);
            // The same singleton is sent after either button or any other dismissal, so it carries
            // no choice.
            FeatureModelKt.setResult(controller, resultKey, ProceedResult.INSTANCE);
        }
    }

    public static final class Companion {
        /**
         * The reason why the user is invited to buy a subscription.
         */
        public enum Reason {
            ON_BUILD_TOO_MANY_STAVES,
            ON_IMPORT_PDF,
            ON_IMPORT_JPEG,
            ON_UNLOCK_PDF,
            ON_UNLOCK_MULTI_PAGE,
            ON_UNLOCK_TOO_MANY_STAVES,
            ON_EXPORT_XML,
            ON_EXPORT_MIDI,
            ON_TRANSPOSE
        }
    }

    /** The object representing the outcomes of this fragment. */
    public static final class ProceedResult extends FragmentResult {
        /**
         * Holding a single shared instance works because the result has no fields.
         */
        public static final ProceedResult INSTANCE = new ProceedResult();
        public static final Parcelable.Creator<ProceedResult> CREATOR;

        static {
            final class ResultCreator implements Parcelable.Creator {
                @Override
                public Object createFromParcel(Parcel parcel) {
                    // Consumes the marker int so the parcel stays aligned, then returns the shared
                    // INSTANCE. As a result, unparcelled results are the same object.
                    parcel.readInt();
                    return ProceedResult.INSTANCE;
                }

                @Override
                public Object[] newArray(int size) {
                    return new ProceedResult[size];
                }
            }
            CREATOR = new ResultCreator();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The written value carries no data; it only marks the result's place in the parcel.
            out.writeInt(1);
        }
    }
}
