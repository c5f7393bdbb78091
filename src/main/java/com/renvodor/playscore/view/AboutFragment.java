package com.renvodor.playscore.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;

import app.results.FragmentResult;
import app.results.ResultRegistry;
import app.results.ResultsDialogFragment;
import app.results.ResultsHandler;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renvodor.playscore.MainActivity;
import com.renvodor.playscore.R;
import com.renvodor.playscore.view.dialogs.AnalyticsConsentDialogFragment;
import com.renvodor.playscore.view.dialogs.RestartAppDialogFragment;
import com.renvodor.playscore.viewmodel.MainActivityViewModel;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import uk.co.braredor.rscore.ReadScore;

/**
 * Fragment to show basic app information and link to sheet of Open Source Licenses.
 */
public final class AboutFragment extends ResultsDialogFragment {

    /**
     * Debugging tag used by the LOGCAT.
     */
    public static final String TAG = Reflection.getOrCreateKotlinClass(AboutFragment.class).getSimpleName();

    /**
     * Lazy initialized reference to activity's view model.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainActivityViewModel.class), new ActivityViewModelStoreProvider(this), new RequireActivityProvider(this));

    /**
     * AboutFragment is a dialog showing details about the Application
     */
    public AboutFragment() {
        super(R.layout.fragment_about, R.id.destination_AboutFragment);
    }

    /**
     * Returns the activity's view model of the given fragment.
     */
    public static final MainActivityViewModel getViewModel(AboutFragment fragment) {
        // The first call creates the model from the activity's store, so it is shared with the
        // activity. It must not be called before the fragment is attached.
        return (MainActivityViewModel) fragment.viewModel.getValue();
    }

    /**
     * Fills in the version texts and wires up the buttons and the consent switch.
     *
     * @param view               The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-created from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Click ids are 0 for share logs, 1 for the consent group and 2 for licenses. The switch
        // shows the preview-only flag, and its own clicks are off so that only the group handles
        // taps.
        super.onViewCreated(view, savedInstanceState);

        ((Button) getView().findViewById(R.id.share_logs)).setOnClickListener(new AboutClickListener(0, this));

        ((SwitchMaterial) getView().findViewById(R.id.consent_switch)).setChecked(((MainActivityViewModel) viewModel.getValue()).isPreviewOnlyEnabled());
        ((SwitchMaterial) getView().findViewById(R.id.consent_switch)).setClickable(false); // Click event handler is in the parent ConstraintLayout.
        ((ConstraintLayout) getView().findViewById(R.id.consent_group)).setOnClickListener(new AboutClickListener(1, this));

        ((TextView) getView().findViewById(R.id.app_version)).setText(requireContext().getString(R.string.fragment_about_app_name_and_version, requireContext().getString(R.string.app_name), "1.5.8"));
        ((TextView) getView().findViewById(R.id.midiplayer_text)).setText(requireContext().getString(R.string.fragment_about_midiplayer_version, requireContext().getString(R.string.app_name), "1.3.3"));

        // Library version text is formatted into the string resource and rendered as HTML.
        TextView readScoreText = (TextView) getView().findViewById(R.id.readscorelib_text);
        // requireContext throws if the fragment is detached.
        Context context = requireContext();
        Object[] args = {ReadScore.getVersion()};
        String format = context.getString(R.string.fragment_about_rsl_info_and_version);
        // The resource must hold exactly one placeholder, which receives the library version.
        String text = String.format(format, Arrays.copyOf(args, args.length));
        Spanned spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT);
        readScoreText.setText(spanned);
        ((TextView) getView().findViewById(R.id.readscorelib_text)).setMovementMethod(LinkMovementMethod.getInstance());

        ((Button) getView().findViewById(R.id.open_source_licenses_button)).setOnClickListener(new AboutClickListener(2, this));
    }

    /**
     * Handles the result of the restart app dialog.
     */
    public static final class RestartAppListener implements ResultsHandler {

        /**
         * Shared instance.
         */
        public static final RestartAppListener instance = new RestartAppListener();

        /**
         * Exits the process when the restart was accepted.
         */
        @Override
        public void onResult(ResultRegistry caller, FragmentResult results) {

            // A declined restart leaves the app running. An accepted one ends the process without
            // relaunching it.
            if (((RestartAppDialogFragment.RestartAppResult) results).consented) {
                System.exit(0);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The int written here is read and discarded in createFromParcel. The reads must stay
            // in step with the writes.
            out.writeInt(1);
        }

        public static final Parcelable.Creator<RestartAppListener> CREATOR = new InstanceCreator();

        private static final class InstanceCreator implements Parcelable.Creator {

            @Override
            public Object createFromParcel(Parcel parcel) {
                parcel.readInt();
                // Always returns the shared instance, so recreation after state restore keeps a
                // single handler that carries no state.
                return AboutFragment.RestartAppListener.instance;
            }

            @Override
            public Object[] newArray(int size) {
                return new AboutFragment.RestartAppListener[size];
            }
        }
    }

    /**
     * Handles the result of the analytics consent dialog.
     */
    public static final class AnalyticsConsentListener implements ResultsHandler {

        /**
         * Shared instance.
         */
        public static final AnalyticsConsentListener instance = new AnalyticsConsentListener();

        /**
         * Stores a granted consent and syncs the consent switch with the view model.
         */
        @Override
        public void onResult(ResultRegistry caller, FragmentResult results) {

            // Only a granted consent changes any state. In both outcomes the switch is then reset
            // from the view model, which undoes the early check made by the click listener when
            // the user declines.
            if (((AnalyticsConsentDialogFragment.ConsentResult) results).consented) {
                ((MainActivityViewModel) ((AboutFragment) caller).viewModel.getValue()).setPreviewOnlyFlag(true);
                ((MainActivity) ((AboutFragment) caller).requireActivity()).setAnalyticsConsent(true);
            }

            ((SwitchMaterial) ((AboutFragment) caller).getView().findViewById(R.id.consent_switch)).setChecked(((MainActivityViewModel) ((AboutFragment) caller).viewModel.getValue()).isPreviewOnlyEnabled());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The int written here is read and discarded in createFromParcel. The reads must stay
            // in step with the writes.
            out.writeInt(1);
        }

        public static final Parcelable.Creator<AnalyticsConsentListener> CREATOR = new InstanceCreator();

        private static final class InstanceCreator implements Parcelable.Creator {

            @Override
            public Object createFromParcel(Parcel parcel) {
                parcel.readInt();
                // Always returns the shared instance, so no state is carried through the parcel.
                return AboutFragment.AnalyticsConsentListener.instance;
            }

            @Override
            public Object[] newArray(int size) {
                return new AboutFragment.AnalyticsConsentListener[size];
            }
        }
    }
}
