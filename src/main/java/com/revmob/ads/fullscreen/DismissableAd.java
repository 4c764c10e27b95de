/*
 * Tracks one ad's outcome for a FullscreenActivity with a single flag, so whichever of a click or
 * a dismissal comes first wins and later calls do nothing. A click disables root-layout clicks,
 * notifies the activity and posts a ShowAdTask to the UI thread; a dismissal notifies the listener
 * and then either animates the ad view out or removes the views and finishes the activity.
 */
package com.revmob.ads.fullscreen;

import android.view.View;
import android.view.animation.Animation;

import com.revmob.DismissAnimationListener;
import com.revmob.FullscreenActivity;

public class DismissableAd {
	private boolean dismissed = false;
	protected String clickUrl = null;

	protected final FullscreenActivity activity;

	/**
	 * Returns false only on the first call, after claiming the flag; callers go ahead only on
	 * false.
	 */
	private boolean beginDismiss() {
		boolean showing = true;
		if (!dismissed) {
			dismissed = true;
			activity.rootLayout.setClickable(false);
			activity.onAdClicked();
			showing = false;
		}
		return showing;
	}

	public DismissableAd(FullscreenActivity activity) {
		this.activity = activity;
	}

	private void showOnUiThread() {
		activity.runOnUiThread(new ShowAdTask(this));
	}

	public final boolean show() {
		if (!beginDismiss()) {
			showOnUiThread();
		}
		return true;
	}

	public final boolean dismiss() {
		if (!dismissed) {
			dismissed = true;
			if (activity.listener != null) {
				activity.listener.onRevMobAdDismissed();
			}
			// Without HTML content the ad view is animated out; otherwise the activity closes at once
			if (activity.ad.html == null) {
				Animation animation = activity.ad.animationConfig.createExitAnimation();
				((View) activity.adView).setAnimation(animation);
				animation.setAnimationListener(new DismissAnimationListener(activity));
				((View) activity.adView).startAnimation(animation);
			} else {
				activity.rootLayout.removeView(activity.contentView);
				activity.rootLayout.removeAllViews();
				activity.finish();
			}
		}
		return true;
	}

	public final boolean showWithUrl(String url) {
		if (!beginDismiss()) {
			// clickUrl is set before posting, so ShowAdTask reads it when it runs.
			clickUrl = url;
			showOnUiThread();
		}
		return true;
	}

}
