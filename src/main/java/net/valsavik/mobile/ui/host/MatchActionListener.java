package net.valsavik.mobile.ui.host;

/**
 * Screens that MainActivity opens for its fragments and adapters: drawer rows, home tabs, results,
 * help, infos, search, team, player, championship, video, article and match details, tutorials
 * and the My FM settings.
 */
public interface MatchActionListener {

    void setFooter(String title);

    void showTitle(String title);

    void setAllVisible(boolean fromNotification);

    void hideEmpty();

    void showEmpty();

    void scrollToTop();

    void setItemVisible(long idTeam, boolean first);

    void setItemEnabled(long idPlayer, boolean first);

    void hideItem(long idChampionship);

    void hideItem(String idVideo);

    void reloadItems();

    void setAllEnabled(boolean fromHelp);

    void stopPushReceiver();

    void showItemAt(long idArticle, int newsType, int category, int newsRubric);

    void showItem(long idMatch);
}
