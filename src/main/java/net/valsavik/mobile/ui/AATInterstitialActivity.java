/*
 * Registers itself as the application's interListener, asks VideoInterstitialManager for an ad on
 * resume and shows it, and opens MainActivity when there is no ad, the ad closes, showing fails or
 * the splash deadline passes. Two handlers run in parallel. One polls every second against the
 * stored launch timestamp plus the SPLASH_TIMEOUT value. The other gives a not-yet-loaded ad four
 * seconds before one show attempt. onPause cancels both and stops auto reload.
 */
package net.valsavik.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.intentsoftware.addapptr.AATKit;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.commons.VideoInterstitialManager;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.listeners.ActionListener;

/**
 * Splash screen that tries to show a fullscreen ad from VideoInterstitialManager and then opens
 * MainActivity. Every exit path goes through openHome, which opens home at most once.
 */
public class AATInterstitialActivity extends BaseActivity implements ActionListener {
    private static String TAG = "FM-AATKit-Interstitial";

    // Empêche de lancer l'écran d'accueil plusieurs fois
    private boolean mLaunched = false;
    // Timestamp de lancement de l'application
    private long mLaunchTimestamp = -1;
    // Temps d'attente sur l'écran de Splash
    private int mMaxSplashWait = -1;

    private Handler mTimeoutHandler;
    private Handler mDelayHandler;
    /**
     * Once assigned it stays non-null, so onResume schedules the delayed show at most once per
     * instance.
     */
    private Runnable mFullscreenRunnable;
    /**
     * Set true at the end of onCreate and false by the first showFullscreen, so onResume and
     * onHaveAd together attempt at most one show.
     */
    private boolean mReadyToShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aatkit_interstitial);

        Log.d(TAG, "AATInterstitialActivity");

        mDelayHandler = new Handler();

        mTimeoutHandler = new Handler();

        // Reads 0 when the preference is absent, which disables the timeout polling below.
        mLaunchTimestamp = FmPreferences.getLong(this, "app_launch", 0);
        final AdvertisingValue value = AdvertisingValue
                .getByType(this, TypeAdvertising.SPLASH_TIMEOUT);
        if (value != null) {
            mMaxSplashWait = value.value;
        }
        Log.d(TAG, "mTimestampLaunch: " + mLaunchTimestamp + ", mMaxSplashWait: " + mMaxSplashWait);
        // Calling run directly performs the first check synchronously. For example, with launch
        // 10000, wait 3000 and now 14000, home opens before the ad logic starts.
        if (mLaunchTimestamp > 0 && mMaxSplashWait > 0) {
            mTimeoutRunnable.run();
        }

        ValsaVik app = (ValsaVik) getApplication();
        // Routes onHaveAd, onNoAd and onResumeAfterAd here; openHome clears it again.
        app.interListener = this;
        mReadyToShow = true;
    }

    @Override protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        AATKit.onActivityResume(this);

        // Either shows an ad that is already loaded or waits 4000 ms and then calls showFullscreen
        // anyway, which opens home if showInterstitial returns false.
        if (mReadyToShow && mFullscreenRunnable == null) {
            VideoInterstitialManager.initialize(this);
            if (VideoInterstitialManager.hasAd()) {
                Log.d(TAG, "showFullscreen from onResume");
                showFullscreen();
            } else {
                mFullscreenRunnable = new Runnable() {
                    public void run() {
                        Log.d(TAG, "showFullscreen from onResume runnable");
                        showFullscreen();
                    }
                };
                mDelayHandler.postDelayed(mFullscreenRunnable, 4000);
            }
        }

        VideoInterstitialManager.startAutoReload();
    }

    @Override protected void onPause() {
        Log.d(TAG, "onPause");
        VideoInterstitialManager.stopAutoReload();
        AATKit.onActivityPause(this);

        // The timeout is removed here and no lifecycle method posts it again.
        cancelTimeout();
        cancelFullscreenRunnable();

        super.onPause();
    }

    private void cancelTimeout() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    private void cancelFullscreenRunnable() {
        if (mFullscreenRunnable != null) {
            mDelayHandler.removeCallbacks(mFullscreenRunnable);
        }
    }

    /**
     * Clears the listener first, so later ad callbacks no longer reach this activity. mLaunched
     * makes repeat calls do nothing beyond that, and the splash intent's extras are forwarded to
     * MainActivity.
     */
    public void openHome() {
        ValsaVik app = (ValsaVik) getApplication();
        app.interListener = null;

        if (!mLaunched) {
            mLaunched = true;
            Log.d(TAG, "Launch Home from Inter");
            final Intent intentNotif = new Intent(this, MainActivity.class);
            intentNotif.putExtras(getIntent());
            intentNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intentNotif);
            finish();
        }
    }

    @Override
    public void onUserEarnedIncentive() {
        Log.d("AATKit_FM", "onEarnedIncentive");

    }

    @Override
    public void onHaveAd() {
        Log.d(TAG, "onAdLoaded");

        if (mReadyToShow) {
            Log.d(TAG, "showFullscreen from onAdLoaded");

            // Both timers are cancelled before showing, so neither can open home while the ad is
            // on screen.
            cancelTimeout();
            cancelFullscreenRunnable();

            showFullscreen();
        }
    }

    private void showFullscreen() {
        // Cleared before the show attempt, so an onHaveAd that arrives later does not show a
        // second ad.
        mReadyToShow = false;
        if (!VideoInterstitialManager.showInterstitial(this)) {
            Log.d(TAG, "displayHome from showFullscreen");

            openHome();
        }
    }

    @Override
    public void onNoAd() {
        Log.d(TAG, "noAd");

        Log.d(TAG, "displayHome from noAd");
        cancelFullscreenRunnable();
        cancelTimeout();
        openHome();
    }

    @Override
    public void onResumeAfterAd() {
        Log.d(TAG, "onAdClose");

        cancelTimeout();
        cancelFullscreenRunnable();

        Log.d(TAG, "displayHome from onAdClose");
        openHome();
    }

    /**
     * Compares wall-clock millis with launch + wait and re-posts itself every 1000 ms until the
     * deadline passes. For example, launch 10000 and wait 3000 poll until now reaches 13000.
     */
    Runnable mTimeoutRunnable = new Runnable() {
        public void run() {

            long now = System.currentTimeMillis();
            Log.d(TAG, now + " >= " + (mLaunchTimestamp) + " + " + mMaxSplashWait);
            Log.d(TAG, "res=" + (now >= (mLaunchTimestamp + mMaxSplashWait)));
            if (now >= (mLaunchTimestamp + mMaxSplashWait)) {
                Log.d(TAG, "displayHome (a cause du timer)");
                cancelTimeout();
                cancelFullscreenRunnable();
                openHome();
            } else {
                Log.d(TAG, "postDelayed");
                mTimeoutHandler.postDelayed(mTimeoutRunnable, 1000);
            }
        }
    };
}
