/*
 * Builds a full-screen ad container holding one ImageView that shows the ad's bitmap for the
 * current screen orientation. The constructor creates the image view, which loads its bitmap at
 * once through refreshLayout and sends taps to the dismissable ad through ImageClickListener. In
 * fill-screen mode the image is sized to the display's pixel dimensions and onDraw shifts the
 * canvas by translateX and translateY; otherwise the image fills the layout.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.revmob.ads.display.content.AdContent;

public final class AdLayout extends RelativeLayout implements Refreshable {
   private AdContent ad;
   ImageView imageView;
   public boolean fillScreen = false;
   public int padding = 0;
   private int maxPadding = 28;
   public int originX = -999;
   public int originY = -999;
   public int translateY = 0;
   public int translateX = 0;
   private int screenWidth;
   private int screenHeight;

   @Override
   public final void refreshLayout() {
      if(this.imageView != null) {
         // The configuration's orientation value is what selects which bitmap the ad returns.
         int scale = this.getResources().getConfiguration().orientation;
         this.imageView.setImageBitmap(this.ad.getBitmap(scale));
         // CENTER_CROP keeps the aspect ratio and crops the overflow; FIT_XY stretches the bitmap
         // to the view bounds.
         if(!this.ad.shouldStretch() && this.ad.scaleMode != 1) {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         } else {
            this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
         }
      }

   }

   public AdLayout(Activity activity, AdContent ad, DismissableAd clickableAd, boolean fillScreen, int padding) {
      super(activity);
      this.ad = ad;
      this.fillScreen = fillScreen;
      // Padding is capped at maxPadding, so a request of 40 is stored as 28.
      if(padding > this.maxPadding) {
         padding = this.maxPadding;
      }

      this.padding = padding;
      LayoutParams imageParams;
      if(fillScreen) {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         this.screenWidth = displayMetrics.widthPixels;
         this.screenHeight = displayMetrics.heightPixels;
         this.translateX = 0;
         this.translateY = 0;
         // ViewGroups skip onDraw by default; clearing this flag lets the canvas translation in
         // onDraw take effect.
         this.setWillNotDraw(false);
         imageParams = new LayoutParams(this.screenWidth, this.screenHeight);
         this.setGravity(48);
         imageParams.leftMargin = 0;
         imageParams.topMargin = 0;
         this.addView(this.createImageView(clickableAd), imageParams);
      } else {
         imageParams = new LayoutParams(-1, -1);
         this.addView(this.createImageView(clickableAd), imageParams);
      }

   }

   private View createImageView(DismissableAd clickableAd) {
      this.imageView = new ImageView(this.getContext());
      // Runs after imageView is assigned, so the null guard in refreshLayout passes and the first
      // bitmap is set.
      this.refreshLayout();
      this.imageView.setOnClickListener(new ImageClickListener(this, clickableAd));
      return this.imageView;
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      if(this.fillScreen) {
         canvas.translate((float)this.translateX, (float)this.translateY);
      }

      super.onDraw(canvas);
   }

}
