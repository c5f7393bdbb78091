/*
 * Shows a dialog that offers to delete either every document passed in through navigation
 * arguments or only those not marked locked. The args are read lazily through navArgs and exposed
 * by getStateOwner. Two lazy lists built by DocumentListProvider derive from them, and
 * onViewCreated uses their sizes to label the buttons and decide whether the first one is shown.
 * Clicks go to DeleteButtonClickListener, which launches the delete coroutines, and every
 * dismissal posts a default result with deleted=false under the caller's resultKey.
 */
package com.renvodor.playscore.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavController;

import app.results.FragmentResult;
import app.results.ResultsFragment;
import app.export.DeleteDocumentsDialogFragmentArgs;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.viewmodel.MainActivityViewModel;

import java.util.List;

import com.renvodor.playscore.view.ActivityViewModelStoreProvider;
import com.renvodor.playscore.view.ArgumentsProvider;
import com.renvodor.playscore.view.RequireActivityProvider;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class DeleteDocumentsDialogFragment extends ResultsFragment {
    public static final int REQUEST_CODE;
    /**
     * The args object is built on the first getValue call rather than at construction, so the
     * fragment's arguments must be set before getStateOwner is first used.
     */
    public final NavArgsLazy<DeleteDocumentsDialogFragmentArgs> navArgs = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(DeleteDocumentsDialogFragmentArgs.class), new ArgumentsProvider(this));
    /**
     * The model is created on the first getValue, from the store and factory that the two provider
     * objects return.
     */
    public final Lazy<MainActivityViewModel> viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainActivityViewModel.class), new ActivityViewModelStoreProvider(this), new RequireActivityProvider(this));
    /**
     * Index 0 yields every id in documentIds, and index 1 yields the ids not listed in
     * lockedDocumentIds.
     */
    private final Lazy<List<String>> allDocuments = FeatureModelKt.lazy(new DocumentListProvider(0, this));
    private final Lazy<List<String>> unlockedDocuments = FeatureModelKt.lazy(new DocumentListProvider(1, this));

    public DeleteDocumentsDialogFragment() {
        super(R.layout.dialog_delete_documents, R.id.destination_DeleteDocumentsDialogFragment);
    }

    public final List<String> getAllDocuments() {
        return (List) this.allDocuments.getValue();
    }

    /**
     * Holds the ids that are not locked; the filtering is done in DocumentListProvider index 1.
     */
    public final List<String> getUnlockedDocuments() {
        return (List) this.unlockedDocuments.getValue();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final TextView textView = (TextView) view.findViewById(R.id.title);
        final Button button = (Button) view.findViewById(R.id.delete_ignoring);
        final Button button2 = (Button) view.findViewById(R.id.delete_all);
        // Hides delete_ignoring (8 is View.GONE) when no id is unlocked or when the unlocked list
        // covers every document, because then it offers nothing different from delete_all.
        // Example: all=[a,b,c] with locked=[b] gives unlocked=[a,c], size 2, and the button stays
        // visible; with locked=[] unlocked equals all, so it is hidden.
        if (this.getUnlockedDocuments().size() == 0 || this.getUnlockedDocuments().containsAll(this.getAllDocuments())) {
            button.setVisibility(8);
        }
        textView.setText((CharSequence)this.getString(R.string.dialog_delete_documents_title));
        // Each count is passed twice: once to choose the plural form and once as the format
        // argument inserted into the text.
        button.setText((CharSequence)this.getResources().getQuantityString(R.plurals.dialog_delete_documents_unlocked, this.getUnlockedDocuments().size(), this.getUnlockedDocuments().size()));
        button2.setText((CharSequence)this.getResources().getQuantityString(R.plurals.dialog_delete_documents_all, this.getAllDocuments().size(), this.getAllDocuments().size()));
        // These indices select the branch taken in DeleteButtonClickListener.onClick.
        button.setOnClickListener(new DeleteButtonClickListener(0, this));
        button2.setOnClickListener(new DeleteButtonClickListener(1, this));
    }

    @Override
    public DeleteDocumentsDialogFragmentArgs getStateOwner() {
        return (DeleteDocumentsDialogFragmentArgs)this.navArgs.getValue();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // checkNotNull throws NullPointerException when the fragment has no navController at
        // dismissal, and in that case no result is posted.
        final NavController controller = this.navController;
        Intrinsics.checkNotNull(controller);
        // Every dismissal posts deleted=false through the default-result call, whichever button
        // led to it.
        FeatureModelKt.setDefaultNavigationResult(controller, this.getStateOwner().resultKey, new DeleteDocumentsResult(false));
    }

    static {
        REQUEST_CODE = 0;
        Reflection.getOrCreateKotlinClass(DeleteDocumentsDialogFragment.class).getSimpleName();
    }

    /**
     * Parcelable result: deleted is written as one int, 1 or 0, and read back as true for any
     * nonzero value. equals and hashCode depend on that flag alone.
     */
    public static final class DeleteDocumentsResult extends FragmentResult {
        public static final Parcelable.Creator<DeleteDocumentsResult> CREATOR;

        public final boolean deleted;

        public DeleteDocumentsResult(final boolean deleted) {
            this.deleted = deleted;
        }

        public void writeToParcel(final Parcel parcel, final int n) {
            parcel.writeInt((int)(this.deleted ? 1 : 0));
        }

        public boolean equals(final Object o) {
            return this == o || (o instanceof DeleteDocumentsResult && this.deleted == ((DeleteDocumentsResult)o).deleted);
        }

        @Override
        public int hashCode() {
            // Equal results share the same flag, so they share the same hash, 1 or 0, which keeps
            // hashCode consistent with equals.
            return this.deleted ? 1 : 0;
        }

        @Override
        public String toString() {
            return "Results(deleted=" + this.deleted + ')';
        }

        static {
            // Rebuilds a result from a Parcel. It must read fields in the order writeToParcel
            // writes them, which here is a single int.
            final class ResultCreator implements Parcelable.Creator {
                @Override
                public Object createFromParcel(final Parcel parcel) {
                    return new DeleteDocumentsResult(parcel.readInt() != 0);
                }

                @Override
                public Object[] newArray(final int size) {
                    return new DeleteDocumentsResult[size];
                }
            }
            CREATOR = new ResultCreator();
        }
    }
}
