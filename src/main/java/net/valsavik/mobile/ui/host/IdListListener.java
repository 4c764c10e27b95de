/*
 * The one call a player page makes to open an article among ids.
 */
package net.valsavik.mobile.ui.host;

import java.util.ArrayList;

/**
 * Player page host: opens an article among the given article ids.
 */
public interface IdListListener {

    void openArticle(long articleId, ArrayList<Long> ids);
}
