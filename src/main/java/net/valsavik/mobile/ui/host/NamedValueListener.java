/*
 * Host calls of an article page, with comments addressed by URL and title and teams and players by
 * id.
 */
package net.valsavik.mobile.ui.host;

/**
 * Article page host: opens the comments of an article, a team or a player.
 */
public interface NamedValueListener {

    void openComments(String commentUrl, String commentTitle);

    void openTeam(long id);

    void openPlayer(long id);
}
