/*
 * Supplies a value lazily: each e() call hands the held fragment and the label "requireActivity()"
 * to StringFormatter.requireActivityDefaultFactory and returns that call's result unchanged.
 */
package com.renvodor.playscore.view.dialogs;

import k.o.b.m_2;

import app.support.util.text.StringFormatter;

import n.r.b.a_2;
import n.r.c.l_2;

public final class RequireActivityProvider extends l_2 implements a_2 {
    public final m_2 fragment;

    public RequireActivityProvider(final m_2 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object e() {
        return StringFormatter.requireActivityDefaultFactory(this.fragment, "requireActivity()");
    }
}
