/*
 * Parses a JSON response whose "anchor" object holds format, cache and skippable flags plus a
 * "links" array that supplies URL, text and title. It builds a LinkAd from these values, copies
 * format and origin from the pending request and hands the ad to the callback.
 */
package com.revmob.ads.request.anchor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.revmob.RevMobListener;
import com.revmob.ads.base.AdLoaderCallback;
import com.revmob.ads.base.AdParser;

public final class AnchorAdParser extends AdParser {
	@Override
	public final void parse(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// getJSONObject and getJSONArray throw JSONException when the key is absent, so no ad
		// reaches the callback.
		JSONObject anchor = jsonObject.getJSONObject("anchor");
		String adFormat = parseFormat(anchor);
		boolean shouldCache = parseCache(anchor);
		JSONArray links = anchor.getJSONArray("links");
		String url =  parseUrl(links);
		boolean skippable = parseSkippable(anchor);
		String text = parseText(links);
		String title = parseTitle(links);
		LinkAd ad = new LinkAd(title, text, url, skippable, adFormat, shouldCache);
		ad.format = adRequest.format;
		ad.origin = adRequest.origin;
		callback.onAdLoaded(ad);
	}

	public AnchorAdParser(AdLoaderCallback callback, RevMobListener listener) {
		super(callback, listener);
	}

}
