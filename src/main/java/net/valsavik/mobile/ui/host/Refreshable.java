/*
 * Lets a child list notify its parent fragment, passing no data.
 */
package net.valsavik.mobile.ui.host;

/**
 * A parent fragment told that a row of its child list was chosen.
 */
public interface Refreshable {

    void onRowChosen();
}
