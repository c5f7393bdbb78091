package com.renvodor.playscore.view;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lambda returning an Activity ViewModel Storage.
 */
public final class ActivityViewModelStoreProvider extends Lambda implements Function0 {

    /**
     * Fragment whose activity provides the view model store.
     */
    public final Fragment fragment;

    public ActivityViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // The store comes from the activity, so the view model outlives this fragment.
        // requireActivity throws if the fragment is not attached.
        Object n = this.fragment.requireActivity().getViewModelStore();
        return n;
    }
}
