package net.valsavik.mobile.ui.host;

/**
 * My FM settings host: shows the club selection, all championships, or the clubs of one
 * championship.
 */
public interface LifecycleListener {

    void stopPushReceiver();

    void onStop2();

    void onIdChanged(long idChamp);
}
