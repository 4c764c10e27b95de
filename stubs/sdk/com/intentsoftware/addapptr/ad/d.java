// Stand-in for the AATKit SDK (not served): the native ad object (the app names it ad.d); a plain placeholder ad.
package com.intentsoftware.addapptr.ad;

import android.view.ViewGroup;

import com.intentsoftware.addapptr.AdNetwork;

public final class d implements NativeAd {
    public final String title;
    public final String description;
    public final String callToAction;
    public final AdNetwork network;
    public final Type type;
    /** The layout it was attached to by AATKit.attachNativeAdToLayout, or null. */
    public ViewGroup layout;

    public d(String title, String description, String callToAction, AdNetwork network, Type type) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.network = network;
        this.type = type;
    }

    /**
     * Always true here, and isExpired is always false; a real native ad can be not ready or
     * expired.
     */
    public boolean isReady() {
        return true;
    }

    public boolean isExpired() {
        return false;
    }

    public void detachFromLayout() {
        layout = null;
    }
}
