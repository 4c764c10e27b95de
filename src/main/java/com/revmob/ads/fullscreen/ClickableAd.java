/*
 * Routes URLs from ad content: one ending in "#close" dismisses and one ending in "#click" starts
 * the click flow. Every URL is reported as handled because each branch returns true, and a page
 * load tells the activity its content is ready.
 */
package com.revmob.ads.fullscreen;

import com.revmob.FullscreenActivity;
import com.revmob.internal.AdClickHandler;

public final class ClickableAd extends DismissableAd implements AdClickHandler {
   @Override
   public final boolean handleUrl(String url) {
      return url.endsWith("#close")?this.dismiss():(url.endsWith("#click")?this.show():true);
   }

   @Override
   public final void onPageLoaded() {
      this.activity.onContentReady();
   }

   public ClickableAd(FullscreenActivity a) {
      super(a);
   }
}
