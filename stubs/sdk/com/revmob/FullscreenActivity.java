// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): the screen a fullscreen ad shows in.
package com.revmob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.revmob.ads.display.content.AdContent;

public class FullscreenActivity extends Activity {
    public RelativeLayout rootLayout;
    public View contentView;
    public View adView;
    public RevMobListener listener;
    public AdContent ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        rootLayout.setClickable(true);
        setContentView(rootLayout);
    }

    /** Called once, when the ad is clicked and before its link is opened. */
    public void onAdClicked() {
        Log.i("[RevMob]", "Ad clicked");
    }

    /** The ad's page has loaded, so its content is shown. */
    public void onContentReady() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
