/*
 * Navigation contract the main activity implements for anything that needs to change screen.
 * Fragments and adapters call these methods instead of starting activities or swapping fragments
 * themselves. Most calls take only an id, while openArticle also passes newsType, category and
 * newsRubric, and openVideo takes a string id.
 */
package net.valsavik.mobile.ui.host;

/**
 * Screens that MainActivity opens for its fragments and adapters: drawer rows, home tabs, results,
 * help, infos, search, team, player, championship, video, article and match details, tutorials
 * and the My FM settings.
 */
public interface MatchActionListener {

    /**
     * Takes a title string, not an id, to mark the matching drawer row.
     */
    void checkMenuItem(String title);

    void showHome(String title);

    void openResults(boolean fromNotification);

    void openHelp();

    void openInfos();

    void openSearch();

    void openTeam(long idTeam, boolean first);

    void openPlayer(long idPlayer, boolean first);

    void openChampionship(long idChampionship);

    void openVideo(String idVideo);

    void openWelcomeTutorial();

    void openMyFmTutorial(boolean fromHelp);

    void openMyFmSettings();

    void openArticle(long idArticle, int newsType, int category, int newsRubric);

    void openMatch(long idMatch);
}
