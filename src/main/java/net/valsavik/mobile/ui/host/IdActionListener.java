package net.valsavik.mobile.ui.host;

/**
 * Match page host: shows a match, opens a team, the ranking, the compositions and the comments.
 */
public interface IdActionListener {

    void selectId(long id);

    void removeId(long id);

    void moveId(long champId, long matchId);

    void expandId(long matchId);

    void collapseId(long matchId);
}
