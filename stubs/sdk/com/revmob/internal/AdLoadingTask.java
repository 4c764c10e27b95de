// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): opens an ad's link.
package com.revmob.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.revmob.RevMobListener;
import com.revmob.ads.display.content.AdContent;
import com.revmob.network.Ad;

public class AdLoadingTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final Ad ad;
    private final DismissCallback dismissCallback;
    private final String clickUrl;

    public AdLoadingTask(Activity activity, Ad ad, RevMobListener listener) {
        this(activity, ad, listener, null, null);
    }

    public AdLoadingTask(Activity activity, Ad ad, RevMobListener listener, DismissCallback dismissCallback,
            String clickUrl) {
        this.activity = activity;
        this.ad = ad;
        this.dismissCallback = dismissCallback;
        this.clickUrl = clickUrl;
    }

    /** The link to open: the clicked URL, else the URL the ad page asked for, else the ad's target. */
    @Override
    protected String doInBackground(Void... params) {
        if (clickUrl != null) {
            return clickUrl;
        }
        if (ad instanceof AdContent && ((AdContent) ad).clickedUrl != null) {
            return ((AdContent) ad).clickedUrl;
        }
        return ad == null ? null : ad.target;
    }

    /** Hands the link to whatever app views it, then tells the dismiss callback. */
    @Override
    protected void onPostExecute(String url) {
        if (activity != null && url != null && !url.isEmpty()) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("[RevMob]", "Nothing can open " + url);
            }
        }
        if (dismissCallback != null) {
            dismissCallback.onComplete();
        }
    }
}
