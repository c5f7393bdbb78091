/*
 * On each e() call, hands back the Bundle stored in the fragment's t_2 field; when that field is
 * null it throws IllegalStateException with the message "Fragment <fragment> has null arguments".
 */
package com.renvodor.playscore.view.dialogs;

import android.os.Bundle;

import k.o.b.m_2;

import app.support.util.text.StringFormatter;

import n.r.b.a_2;
import n.r.c.l_2;

public final class RestartAppArgumentsProvider extends l_2 implements a_2 {
    public final m_2 fragment;

    public RestartAppArgumentsProvider(final m_2 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object e() {
        final Bundle arguments = this.fragment.t_2;
        if (arguments != null) {
            return arguments;
        }
        throw new IllegalStateException(StringFormatter.appendObjectAndString(StringFormatter.startBuilder("Fragment "), this.fragment, " has null arguments"));
    }
}
