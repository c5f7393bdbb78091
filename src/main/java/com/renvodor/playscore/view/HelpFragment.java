/*
 * Shows a local help page in a WebView and wires its two controls to ClickListener, reading
 * navigation arguments lazily through NavArgsLazy and ArgumentsProvider. The base class receives
 * the layout and destination id, and the arguments object serves as the state owner. Its resultKey
 * decides whether dismissing posts HelpState back to the caller. HelpState carries no data, so
 * every parcelled copy is restored as the one shared instance.
 */
package com.renvodor.playscore.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.navigation.NavArgs;
import androidx.navigation.NavArgsLazy;

import app.results.FragmentResult;
import app.results.ResultsDialogFragment;
import app.ui.tasks.HelpFragmentArgs;

import com.renvodor.playscore.R;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;

/** Shows in-app help. */
public final class HelpFragment extends ResultsDialogFragment {

	/**
	 * Built on first getValue from the fragment's Bundle; reading it before arguments are set
	 * throws from ArgumentsProvider.
	 */
	public final NavArgsLazy<HelpFragmentArgs> viewModel = new NavArgsLazy<HelpFragmentArgs>(
			Reflection.getOrCreateKotlinClass(HelpFragmentArgs.class), new ArgumentsProvider(this));

	static {
		((ClassReference) Reflection.getOrCreateKotlinClass(HelpFragment.class)).getSimpleName();
	}

	public HelpFragment() {
		super(R.layout.fragment_help, R.id.destination_HelpFragment);
	}

	@Override
	public NavArgs getStateOwner() {
		return viewModel.getValue();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The folder path comes from a string resource, so it can differ per locale while the file
		// name stays AppInfo.html.
		Uri uri = Uri.withAppendedPath(
				Uri.parse(getString(R.string.localizable_assets_folder)),
				"AppInfo.html");
		((WebView) getView().findViewById(R.id.web_view)).loadUrl(uri.toString());
		((Button) getView().findViewById(R.id.online_help_button)).setOnClickListener(new ClickListener(0, this));
		((ImageView) getView().findViewById(R.id.dismiss_help)).setOnClickListener(new ClickListener(1, this));
	}

	/**
	 * No state information is stored for this fragment.
	 */
	public static final class HelpState extends FragmentResult {
		public static final HelpState INSTANCE = new HelpState();

		public static final Parcelable.Creator<HelpState> CREATOR = new Parcelable.Creator<HelpState>() {
			@Override
			public HelpState createFromParcel(Parcel parcel) {
				// Consumes the single int that writeToParcel wrote, which keeps the parcel's read
				// position aligned; the value itself is ignored.
				parcel.readInt();
				return HelpState.INSTANCE;
			}

			@Override
			public HelpState[] newArray(int size) {
				return new HelpState[size];
			}
		};

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(1);
		}
	}
}
