package net.valsavik.mobile.ui.host;

/**
 * Results host: shows all championships or one, opens a match and gives the current round id.
 */
public interface ItemSelectionListener {

    void setAllChecked(boolean replace);

    void setItemChecked(long itemId, boolean replace);

    void setItemSelected(long id);

    long getRoundId();
}
