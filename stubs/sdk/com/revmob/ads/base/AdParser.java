// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): base of the ad response parsers.
package com.revmob.ads.base;

import com.revmob.RevMobListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad object reads like {"format": "link", "cache": true, "skippable": false, "links": [{"rel":
 * "url", "href": "..."}, {"rel": "text", "href": "..."}, {"rel": "title", "href": "..."}]}.
 */
public abstract class AdParser {

    /** What was asked for: the requested format and where the request came from. */
    public static final class AdRequest {
        public String format;
        public String origin;
    }

    protected final AdLoaderCallback callback;
    protected final RevMobListener listener;
    protected final AdRequest adRequest = new AdRequest();

    public AdParser(AdLoaderCallback callback, RevMobListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    public abstract void parse(String json) throws JSONException;

    protected String parseFormat(JSONObject ad) {
        return ad.optString("format", null);
    }

    protected boolean parseCache(JSONObject ad) {
        return ad.optBoolean("cache", false);
    }

    protected boolean parseSkippable(JSONObject ad) {
        return ad.optBoolean("skippable", false);
    }

    protected String parseUrl(JSONArray links) throws JSONException {
        return link(links, "url");
    }

    protected String parseText(JSONArray links) throws JSONException {
        return link(links, "text");
    }

    protected String parseTitle(JSONArray links) throws JSONException {
        return link(links, "title");
    }

    /** The href of the first link with the given rel, or null. */
    private static String link(JSONArray links, String rel) throws JSONException {
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (rel.equals(link.optString("rel"))) {
                return link.optString("href", null);
            }
        }
        return null;
    }
}
