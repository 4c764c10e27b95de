/*
 * Contract between a team page's tab fragments and their host. Tabs read the championship id and a
 * results map keyed by long ids, and ask the host to open articles, matches and players.
 */
package net.valsavik.mobile.ui.host;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Team page host: gives its tabs the championship id and the results, and opens articles,
 * matches and players.
 */
public interface ChildrenStore {

    long getChampionshipId();

    HashMap<Long, ArrayList<Long>> getResults();

    void openArticle(long articleId, ArrayList<Long> ids);

    void openMatch(long matchId);

    void openPlayer(long playerId);
}
