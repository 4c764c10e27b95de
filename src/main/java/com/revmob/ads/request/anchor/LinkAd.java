/*
 * Ad subtype tagged with kind "link"; its constructor arguments pass straight through to Ad in the
 * same order.
 */
package com.revmob.ads.request.anchor;

import com.revmob.network.Ad;

public final class LinkAd extends Ad {
	public LinkAd(String url, String title, String target, boolean skippable,
			String label, boolean cacheable) {
		super(url, title, target, skippable, label, cacheable);
		kind = "link";
	}
}
