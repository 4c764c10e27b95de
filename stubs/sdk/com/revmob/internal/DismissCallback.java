// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): told when an ad's link was handled.
package com.revmob.internal;

public interface DismissCallback {
    void onComplete();
}
