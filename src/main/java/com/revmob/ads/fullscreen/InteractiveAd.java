/*
 * Routes URLs from ad content: one ending in "#close" or the skip suffix checked below dismisses
 * and returns true. Any other URL is stored as the ad's clicked URL, starts the click flow and
 * returns false.
 */
package com.revmob.ads.fullscreen;

import com.revmob.FullscreenActivity;
import com.revmob.internal.AdClickHandler;

public final class InteractiveAd extends DismissableAd implements AdClickHandler {
   @Override
   public final boolean handleUrl(String url) {
      boolean showing;
      if(!url.endsWith("#close") && !url.endsWith("inneractive-skip")) {
         this.activity.ad.clickedUrl = url;
         this.show();
         showing = false;
      } else {
         showing = this.dismiss();
      }

      return showing;
   }

   @Override
   public final void onPageLoaded() {
      this.activity.onContentReady();
   }

   public InteractiveAd(FullscreenActivity a) {
      super(a);
   }
}
