/*
 * Requests and displays a link ad in two passes. The first loadAd finds no ad, so it posts a
 * SessionStartTask to fetch one. onAdLoaded stores the result, marks it loaded and, because
 * loadPending was set, calls loadAd again; that call reports the ad shown to AdManager and posts a
 * LoadAdTask. The state field keeps one ad from being displayed twice.
 */
package com.revmob.ads.request;

import android.app.Activity;
import android.util.Log;

import com.revmob.RevMobListener;
import com.revmob.ads.base.AdLoaderCallback;
import com.revmob.ads.base.AdState;
import com.revmob.ads.request.anchor.AnchorAdParser;
import com.revmob.ads.request.anchor.LinkAd;
import com.revmob.network.Ad;
import com.revmob.network.AdManager;
import com.revmob.network.SessionStartTask;

public final class LinkAdRequester implements AdLoaderCallback {
   Activity activity;
   LinkAd ad;
   RevMobListener listener;
   private AnchorAdParser loader;
   private int state;
   private boolean loadPending = false;

   @Override
   public final void onAdLoaded(Ad ad) {
      this.state = AdState.LOADED;
      this.ad = (LinkAd)ad;
      Log.i("[RevMob]", "Link loaded - " + this.ad.format);
      if(this.listener != null) {
         this.listener.onRevMobAdReceived();
      }

      if(this.loadPending) {
         this.loadAd(null);
      }

   }

   /**
    * loadPending is set on every call and cleared nowhere here, so each later onAdLoaded displays
    * its ad right away.
    */
   public final void loadAd(String placementId) {
      this.loadPending = true;
      boolean isReady = this.ad != null;
      if(isReady && this.state != AdState.DISPLAYED) {
         this.state = AdState.DISPLAYED;
         AdManager.getInstance().onAdShown(this.ad);
         this.activity.runOnUiThread(new LoadAdTask(this));
      } else {
         this.loader = new AnchorAdParser(this, this.listener);
         AdManager sessionManager = AdManager.getInstance();
         Activity activity = this.activity;
         RevMobListener listener = this.listener;
         if(sessionManager.started) {
            AdManager.currentActivity = activity;
            AdManager.currentActivity.runOnUiThread(new SessionStartTask(sessionManager, placementId, listener));
         } else {
            // Without a started session nothing is requested and no listener callback fires.
            Log.w("[RevMob]", "You must call RevMobAds.start(activity, APP_ID).");
            return;
         }
      }

   }

   public LinkAdRequester(Activity activity, RevMobListener listener) {
      this.activity = activity;
      this.listener = listener;
      this.state = AdState.IDLE;
   }
}
