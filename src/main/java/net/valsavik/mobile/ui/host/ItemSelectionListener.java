/*
 * Callbacks a results fragment makes on its host, where replace is passed through and getRoundId
 * reads host state.
 */
package net.valsavik.mobile.ui.host;

/**
 * Results host: shows all championships or one, opens a match and gives the current round id.
 */
public interface ItemSelectionListener {

    void showAllChampionships(boolean replace);

    void showChampionship(long itemId, boolean replace);

    void openMatch(long id);

    long getRoundId();
}
