/*
 * Ad view that only forwards construction to BaseAdView; its refreshLayout does nothing, so a
 * refresh request leaves it unchanged.
 */
package com.revmob.ads.fullscreen;

import android.content.Context;

import com.revmob.internal.AdConfig;
import com.revmob.internal.BaseAdView;

public final class AdView extends BaseAdView implements Refreshable {
   public AdView(Context context, AdConfig config) {
      super(context, config);
   }

   public AdView(Context context, String kind, String adFormat, AdConfig configuration) {
      super(context, kind, adFormat, configuration);
   }

   @Override
   public final void refreshLayout() {
   }
}
