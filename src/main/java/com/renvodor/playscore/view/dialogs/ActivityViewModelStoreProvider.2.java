/*
 * Supplies a value lazily: each call to e() passes the held fragment and two label strings to
 * StringFormatter.requireActivityViewModelStore and returns whatever that call gives back.
 */
package com.renvodor.playscore.view.dialogs;

import k.o.b.m_2;

import app.support.util.text.StringFormatter;

import n.r.b.a_2;
import n.r.c.l_2;

public final class ActivityViewModelStoreProvider extends l_2 implements a_2 {
    public final m_2 fragment;

    public ActivityViewModelStoreProvider(final m_2 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object e() {
        return StringFormatter.requireActivityViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}
