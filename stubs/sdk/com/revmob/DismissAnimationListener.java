// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): closes the ad screen once its exit animation ends.
package com.revmob;

import android.view.animation.Animation;

public class DismissAnimationListener implements Animation.AnimationListener {
    private final FullscreenActivity activity;

    public DismissAnimationListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
