/*
 * Gives NavArgsLazy the Bundle it builds navigation arguments from by reading the fragment's
 * arguments when invoked, so a fragment must have arguments before its args are first read.
 */
package com.renvodor.playscore.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Supplies a fragment's arguments, failing when it has none. */
public final class ArgumentsProvider extends Lambda<Bundle> implements Function0<Bundle> {
    public final Fragment fragment;

    public ArgumentsProvider(Fragment fragment) {
        // Zero is the arity, matching the no-argument invoke of Function0.
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Bundle invoke() {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + fragment + " has null arguments");
        }
        return arguments;
    }
}
