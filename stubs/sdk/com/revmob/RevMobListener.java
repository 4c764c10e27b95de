// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): ad and session callbacks.
package com.revmob;

public interface RevMobListener {
    void onRevMobAdReceived();

    void onRevMobAdDismissed();

    void onRevMobSessionStarted();

    void onRevMobSessionIsStarted();
}
