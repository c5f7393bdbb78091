package com.renvodor.playscore.view;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lambda returning the view model factory of the parent activity.
 */
public final class RequireActivityProvider extends Lambda implements Function0 {

    /**
     * Fragment whose activity provides the view model factory.
     */
    public final Fragment fragment;

    public RequireActivityProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // Uses the activity's factory to match the activity's store. It is only invoked on first
        // access, when the fragment must be attached.
        Object obj = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        return obj;
    }
}
