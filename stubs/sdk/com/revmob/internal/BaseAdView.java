// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): base of the ad views; shows nothing.
package com.revmob.internal;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {
    public BaseAdView(Context context, AdConfig config) {
        super(context);
    }

    public BaseAdView(Context context, String kind, String adFormat, AdConfig config) {
        super(context);
    }
}
