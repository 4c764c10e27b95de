/*
 * Loads an ADTECH interstitial into the layout's ad view and leaves the splash through its
 * callbacks. When a failure occurs or signal 4 arrives and the INTER_INMOBI value is nonzero, it
 * hands off to AATInterstitialActivity with the same extras; otherwise it goes to MainActivity.
 * Timeout polling against the stored launch time and SPLASH_TIMEOUT also opens home, and any ad
 * callback that fires cancels that polling. mAdClosed makes failure and dismiss handling happen
 * once and lets onResume open home after the user left through the ad.
 */
package net.valsavik.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.adtech.mobilesdk.publisher.BaseConfiguration;
import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.LocationReportingMode;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.model.PlacementType;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialViewCallback;
import com.facebook.FacebookSdk;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.ui.base.BaseActivity;

public class ATInterstitialActivity extends BaseActivity {
    private static String TAG = "FM-Adtech-Interstitial";

    private Handler mHandler;
    private AdtechInterstitialView adView;
    /**
     * Set by either failure callback, onAdLeave and onAdDismiss. Once true, later failure and
     * dismiss callbacks skip navigation, and the next onResume opens home.
     */
    private boolean mAdClosed = false;

    // Timestamp de lancement de l'application
    private long mLaunchTimestamp = -1;
    // Temps d'attente sur l'écran de Splash
    private int mMaxSplashWait = -1;
    /**
     * Records whether the latest onAdSuccessWithSignal saw a 4. onAdDismiss then skips openHome
     * because that callback already navigated.
     */
    private boolean mHasSignal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adtech_interstitial);

        FacebookSdk.sdkInitialize(getApplicationContext());

        mHandler = new Handler();

        mLaunchTimestamp = FmPreferences.getLong(this, "app_launch", 0);
        final AdvertisingValue value = AdvertisingValue
                .getByType(this, TypeAdvertising.SPLASH_TIMEOUT);
        if (value != null) {
            mMaxSplashWait = value.value;
        }
        Log.d(TAG, "mTimestampLaunch: " + mLaunchTimestamp + ", mMaxSplashWait: " + mMaxSplashWait);
        // Same synchronous first check as the other splash: if launch + wait has already passed,
        // home opens before the ad view is configured.
        if (mLaunchTimestamp > 0 && mMaxSplashWait > 0) {
            mTimeoutRunnable.run();
        }

        adView = (AdtechInterstitialView) findViewById(R.id.adtech_test);
        BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
        AdtechAdConfiguration partnerAdConfiguration = new AdtechAdConfiguration(getString(R.string.app_name));
        partnerAdConfiguration.setAlias(getString(R.string.adtech_tag_interstitial));
        partnerAdConfiguration.setDomain("a.adtech.de");
        partnerAdConfiguration.setNetworkId(1640);
        partnerAdConfiguration.setSubnetworkId(1);
        partnerAdConfiguration.setPlacementType(PlacementType.INTERSTITIAL);
        partnerAdConfiguration.setSchema("http");
        // set the hide interval
        partnerAdConfiguration.setHideAfterRefreshInterval(false);

        //Set the ad configration to the view
        adView.setAdConfiguration(partnerAdConfiguration);
        // The configuration and callback are attached before load(), so the load result is
        // delivered to mAdCallback.
        adView.setViewCallback(mAdCallback);
        adView.setHardwareAccelerationEnabledForCurrentAd(true);

        adView.load();
    }

    @Override protected void onResume() {
        Log.d(TAG, "adtech vue");
        // Checked before super.onResume. Returning after onAdLeave (mAdClosed true) goes straight
        // to home.
        if (mAdClosed) {
            openHome();
        }
        super.onResume();

    }

    @Override protected void onPause() {
        Log.d(TAG, "removeCallbacks (onPause) + adtech.stop()");
        // Stops the ad and removes the timeout; nothing posts the timeout again on resume.
        adView.stop();

        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        super.onPause();
    }

    private AdtechInterstitialViewCallback mAdCallback = new AdtechInterstitialViewCallback() {
        @Override
        public void onAdSuccess() {
            if (mHandler != null) {
                // A loaded ad cancels the splash deadline, so the timer cannot skip an ad that is
                // being shown.
                mHandler.removeCallbacks(mTimeoutRunnable);
            }

            adView.setVisibility(View.VISIBLE);
            Log.d(TAG, "adtech onAdSuccess");
        }

        @Override
        public void onAdSuccessWithSignal(int... signals) {
            Log.d(TAG, "adtech onAdSuccessWithSignal");
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }

            // Reset on each call so a previous result does not carry over.
            mHasSignal = false;
            if (signals != null && signals.length > 0) {
                // Stops at the first 4. Any other values leave the ad visible in the branch below.
                for (int i : signals) {
                    Log.d(TAG, "signal: " + i);
                    if (i == 4) {
                        mHasSignal = true;
                        adView.setVisibility(View.GONE);
                        break;
                    }
                }

                if (mHasSignal) {
                    Log.d(TAG, "hasSignal = 4");
                    final AdvertisingValue interNtp = AdvertisingValue
                            .getByType(getApplicationContext(), TypeAdvertising.INTER_INMOBI);
                    // The handoff needs a stored INTER_INMOBI record with a nonzero value; a
                    // missing record or 0 opens home instead.
                    if (interNtp != null && interNtp.value != 0) {
                        Log.d(TAG, "openAATKitInterstitial");
                        Intent i = new Intent(getApplicationContext(), AATInterstitialActivity.class);
                        i.putExtras(getIntent());
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();

                        ATInterstitialActivity.this.finish();
                    } else {
                        openHome();
                    }
                } else {
                    adView.bringToFront();
                    adView.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty or null signal list is treated as a plain success and the ad is shown.
                Log.d(TAG, "adtech signals.length = 0");
                adView.bringToFront();
                adView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onAdFailure(ErrorCause cause) {
            Log.d(TAG, "adtech ad failed -> " + cause.toString());

            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            // Only the first failure navigates; mAdClosed blocks a second failure or a later
            // dismiss from opening another screen.
            if (!mAdClosed) {
                mAdClosed = true;
                final AdvertisingValue interNtp = AdvertisingValue
                        .getByType(getApplicationContext(), TypeAdvertising.INTER_INMOBI);
                if (interNtp != null && interNtp.value != 0) {
                    Log.d(TAG, "openAATKitInterstitial");
                    Intent i = new Intent(getApplicationContext(), AATInterstitialActivity.class);
                    i.putExtras(getIntent());
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else {
                    openHome();
                }
            }
        }

        @Override
        public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            // Handled exactly like onAdFailure; the signals are logged nowhere and do not affect
            // the route.
            Log.d(TAG, "adtech onAdFailureWithSignal " + cause.toString());

            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            if (!mAdClosed) {
                mAdClosed = true;
                final AdvertisingValue interNtp = AdvertisingValue
                        .getByType(getApplicationContext(), TypeAdvertising.INTER_INMOBI);
                if (interNtp != null && interNtp.value != 0) {
                    Log.d(TAG, "openAATKitInterstitial");
                    Intent i = new Intent(getApplicationContext(), AATInterstitialActivity.class);
                    i.putExtras(getIntent());
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else {
                    openHome();
                }
            }
        }

        @Override
        public void onAdLeave() {
            Log.d(TAG, "adtech onAdLeave");
            // Only marks the ad closed without navigating; onResume opens home when the user comes
            // back.
            mAdClosed = true;
        }

        @Override
        public void onAdDismiss() {
            // When mHasSignal is true the handoff has already started, so dismissing opens
            // nothing.
            if (!mAdClosed) {
                mAdClosed = true;
                Log.d(TAG, "adtech onAdDismiss");

                if (!mHasSignal) {
                    openHome();
                }
            }
        }

        @Override
        public void onCustomMediation() {
            Log.d(TAG, "adtech custom Mediation");
        }
    };

    // Ouvre l'accueil une fois le temps d'attente du Splash écoulé
    Runnable mTimeoutRunnable = new Runnable() {
        // Polls every 1000 ms until now >= launch + wait. For example, launch 20000 and wait 5000
        // open home on the first check at or after 25000.
        public void run() {

            long now = System.currentTimeMillis();
            Log.d(TAG, now + " >= " + mLaunchTimestamp  + " + " + mMaxSplashWait);
            Log.d(TAG, "res=" + (now >= (mLaunchTimestamp + mMaxSplashWait)));
            if (now >= (mLaunchTimestamp + mMaxSplashWait)) {
                Log.d(TAG, "removeCallbacks");
                mHandler.removeCallbacks(mTimeoutRunnable);
                openHome();
            } else {
                Log.d(TAG, "postDelayed");
                mHandler.postDelayed(mTimeoutRunnable, 1000);
            }
        }
    };

    /**
     * There is no once-only flag here, so each call starts MainActivity with the splash extras and
     * finishes this activity.
     */
    private void openHome() {
        Log.d(TAG, "openHome");
        final Intent intentNotif = new Intent(getApplicationContext(), MainActivity.class);
        intentNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentNotif.putExtras(getIntent());
        startActivity(intentNotif);
        finish();
    }
}
