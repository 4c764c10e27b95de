package net.valsavik.mobile.ui.host;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Team page host: gives its tabs the championship id and the results, and opens articles,
 * matches and players.
 */
public interface ChildrenStore {

    long stopPushReceiver();

    HashMap<Long, ArrayList<Long>> getChildrenMap();

    void setChildIds(long parentId, ArrayList<Long> ids);

    void setParentId(long gameId);

    void removeParentId(long playerId);
}
