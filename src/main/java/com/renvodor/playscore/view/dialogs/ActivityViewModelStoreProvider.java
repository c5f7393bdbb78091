/*
 * Wraps the fragment as a zero-argument function that returns the ViewModelStore of its host
 * activity, so view models kept in that store are shared at activity scope.
 */
package com.renvodor.playscore.view.dialogs;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        // Throws IllegalStateException through requireActivity if the fragment has no activity.
        return fragment.requireActivity().getViewModelStore();
    }

    public ActivityViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
