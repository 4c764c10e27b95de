// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): told when a parser has an ad.
package com.revmob.ads.base;

import com.revmob.network.Ad;

public interface AdLoaderCallback {
    void onAdLoaded(Ad ad);
}
