// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): an ad's states.
package com.revmob.ads.base;

public final class AdState {
    public static final int IDLE = 0;
    public static final int LOADED = 1;
    public static final int DISPLAYED = 2;

    private AdState() {
    }
}
