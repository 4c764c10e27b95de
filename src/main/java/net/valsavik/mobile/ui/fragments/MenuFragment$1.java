package net.valsavik.mobile.ui.fragments;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.a;
import android.support.v7.widget.Toolbar;
import android.view.View;

public final class MenuFragment$1 extends a {
    final MenuFragment fragment;

    public MenuFragment$1(MenuFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar);
        this.fragment = fragment;
    }

    @Override
    public final void b(View view) {
        super.b(view);
        // getActivity() is null while the fragment is not added, so the options menu is
        // invalidated only when it is attached. The same applies to the override below.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void a(View view) {
        super.a(view);
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
