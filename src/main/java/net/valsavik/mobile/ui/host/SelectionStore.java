/*
 * Host-held state for the search screens plus their navigation. Each kind, players, teams and
 * championships, has an id list and a separate count, read and written through paired getters and
 * setters. Nothing here ties a list to its count. The remaining calls open screens.
 */
package net.valsavik.mobile.ui.host;

import java.util.ArrayList;

/**
 * Keeps the latest search result ids and counts by kind, and opens the "more results" screen and
 * the player, team and championship pages.
 */
public interface SelectionStore {

    ArrayList<Long> getPlayerIds();

    void setPlayerIds(ArrayList<Long> ids);

    ArrayList<Long> getTeamIds();

    void setTeamIds(ArrayList<Long> ids);

    ArrayList<Long> getChampionshipIds();

    void setChampionshipIds(ArrayList<Long> ids);

    int getPlayerCount();

    void setPlayerCount(int count);

    int getTeamCount();

    void setTeamCount(int count);

    int getChampionshipCount();

    void setChampionshipCount(int count);

    void showMoreResults(String query);

    void openPlayer(long id);

    void openTeam(long id);

    void openChampionship(long id);
}
