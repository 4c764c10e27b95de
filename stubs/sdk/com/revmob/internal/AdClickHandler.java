// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): handles URLs an ad page opens.
package com.revmob.internal;

public interface AdClickHandler {
    boolean handleUrl(String url);

    void onPageLoaded();
}
