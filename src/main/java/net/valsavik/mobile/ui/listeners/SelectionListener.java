package net.valsavik.mobile.ui.listeners;

/**
 * Single callback taking an int position; implementers handle its range.
 */
public interface SelectionListener {

    void onItemSelected(final int position);
}
