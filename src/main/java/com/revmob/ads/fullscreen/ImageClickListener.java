/*
 * Sends one image tap to the ad's click flow.
 */
package com.revmob.ads.fullscreen;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {
	private DismissableAd ad;
	private AdLayout layout;

	ImageClickListener(AdLayout layout, DismissableAd ad) {
		this.layout = layout;
		this.ad = ad;
	}

	@Override
	public final void onClick(View arg0) {
		// Removing the listener first stops further taps from calling show again.
		layout.imageView.setOnClickListener(null);
		ad.show();
	}
}
