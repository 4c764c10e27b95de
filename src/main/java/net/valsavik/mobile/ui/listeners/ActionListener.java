package net.valsavik.mobile.ui.listeners;

/**
 * Callbacks take no arguments, so implementers keep any state they need.
 */
public interface ActionListener {

    void onShow();

    void onHide();

    void onRefresh();

    void onCancel();
}
