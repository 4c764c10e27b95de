package net.valsavik.mobile.ui.fragments;

/**
 * Calls syncState() on the fragment's actionBarToggle, which must be non-null when this runs.
 */
public final class MenuFragment$2 implements Runnable {
    final MenuFragment fragment;

    public MenuFragment$2(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.actionBarToggle.syncState();
    }
}
