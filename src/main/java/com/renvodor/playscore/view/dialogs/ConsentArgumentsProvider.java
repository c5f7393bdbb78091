/*
 * Wraps the fragment as a zero-argument function that returns its argument Bundle, which
 * NavArgsLazy then parses into the consent dialog's arguments.
 */
package com.renvodor.playscore.view.dialogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConsentArgumentsProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        Bundle arguments = fragment.getArguments();
        // Missing arguments fail at once with IllegalStateException instead of handing null to the
        // parser.
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + fragment + " has null arguments");
        }
        return arguments;
    }

    public ConsentArgumentsProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
