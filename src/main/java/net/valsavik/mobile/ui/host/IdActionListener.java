/*
 * Calls a match page's fragments make on their host, each taking plain ids, with openRanking also
 * given the match id.
 */
package net.valsavik.mobile.ui.host;

/**
 * Match page host: shows a match, opens a team, the ranking, the compositions and the comments.
 */
public interface IdActionListener {

    void showMatch(long id);

    void openTeam(long id);

    void openRanking(long champId, long matchId);

    void openCompositions(long matchId);

    void openComments(long matchId);
}
