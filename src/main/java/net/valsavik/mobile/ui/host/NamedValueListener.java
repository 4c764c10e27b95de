package net.valsavik.mobile.ui.host;

/**
 * Article page host: opens the comments of an article, a team or a player.
 */
public interface NamedValueListener {

    void putNamedValue(String commentUrl, String commentTitle);

    void addId(long id);

    void removeNamedId(long id);
}
