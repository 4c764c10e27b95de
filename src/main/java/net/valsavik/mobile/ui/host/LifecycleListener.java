/*
 * Navigation calls the My FM settings screens make on their host, each taking at most a
 * championship id.
 */
package net.valsavik.mobile.ui.host;

/**
 * My FM settings host: shows the club selection, all championships, or the clubs of one
 * championship.
 */
public interface LifecycleListener {

    void showClubSelection();

    void showAllChampionships();

    void showChampionshipClubs(long idChamp);
}
