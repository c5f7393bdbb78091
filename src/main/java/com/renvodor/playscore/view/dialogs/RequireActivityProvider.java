/*
 * Wraps the fragment as a zero-argument function that returns the host activity's default view
 * model factory.
 */
package com.renvodor.playscore.view.dialogs;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the view model factory of the hosting activity.
 */
public final class RequireActivityProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        // requireActivity throws IllegalStateException when the fragment has no activity.
        return fragment.requireActivity().getDefaultViewModelProviderFactory();
    }

    public RequireActivityProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
