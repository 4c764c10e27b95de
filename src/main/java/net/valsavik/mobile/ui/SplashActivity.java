/*
 * Runs the launch screen: it migrates old push registrations, turns a view deep link into
 * push-type and id extras on its own intent, and then either opens MainActivity at once or starts
 * loading content. Loading goes through fetchStartContent, which on a first launch asks for the
 * app config first and the home content only after the config succeeds. handleNotificationIntent
 * picks the next screen from the home-content result: the tutorial on a first launch, otherwise an
 * interstitial activity or MainActivity. Each of those screens gets a copy of the intent's extras,
 * so the deep-link extras set in onCreate reach it.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.intentsoftware.addapptr.AATKit;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.push.tasks.UnregisterPushTask;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.commons.PushRegistrar;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {

	private static String logTag = "FM-Splash";

	/**
	 * Stays false unless the NATIVE_INMOBI setting exists with a non-zero value; with
	 * hasInterstitialAd it decides whether AATKit gets the resume and pause calls.
	 */
	private boolean hasNativeAd = false;
	private boolean hasInterstitialAd = false;
	private static boolean firstLaunch;
	/**
	 * True only while a first launch waits for the app config; a successful GET_APP_CONFIG result
	 * fetches the home content only when this is set.
	 */
	private boolean waitingForConfig;
	/**
	 * Read in the GET_HOME_CONTENT handler; either may be null when no setting of that type is
	 * stored.
	 */
	private AdvertisingValue interInmobiAd, interAdtechAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_splash);
		Log.d(logTag, "SplashScreen");
		// The stored version is overwritten with 3 just below, so the unregister step runs on one
		// launch only. A fresh install reads the default 0 but skips the unregister when no
		// push_project_id is stored.
		int versionCode = FmPreferences.getInt(this, "appver", 0);
		PushRegistrar.syncInstallationProperties(this);
		if (versionCode <= 2) {
			if (!FmPreferences.getString(this, "push_project_id", "").isEmpty()) {
				AppUtils.executeTask(new UnregisterPushTask(this), new Void[0]);
			}
		}
		FmPreferences.putInt(getApplicationContext(), "appver", 3);

		// parse the deep link to find the content type and id
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

			// Each pattern is a resource prefix, a type letter and "(.*)". matches() must cover
			// the whole URI, so the prefix has to match from the first character.
			Pattern articlePattern = Pattern.compile(getResources().getString(R.string.pattern_match) + "m(.*)", Pattern.CASE_INSENSITIVE);
			Pattern articlePattern2 = Pattern.compile(getResources().getString(R.string.pattern_article) + "(.*)", Pattern.CASE_INSENSITIVE);
			Pattern teamPattern = Pattern.compile(getResources().getString(R.string.pattern_team) + "c(.*)", Pattern.CASE_INSENSITIVE);
			Pattern playerPattern = Pattern.compile(getResources().getString(R.string.pattern_player) + "j(.*)", Pattern.CASE_INSENSITIVE);

			String articleId;
			String pushType = "";

			Uri data = getIntent().getData();
			if (null != data) {
				final String dataUri = data.toString();
				// App-scheme links are tested with contains() against each type name in turn, and
				// the first hit wins. An unknown type still stores empty push-type and id extras.
				if (dataUri.contains(getResources().getString(R.string.webview_link_app))) {
					String[] parts = dataUri.split("/");
					articleId = "";
					if (dataUri.contains(TypeRegisterPush.NEWS.toString())) {
						pushType = TypeRegisterPush.NEWS.toString();
						articleId = parts[parts.length - 1];
					} else if (dataUri.contains(TypeRegisterPush.FLASH.toString())) {
						pushType = TypeRegisterPush.FLASH.toString();
						articleId = parts[parts.length - 1];
					} else if (dataUri.contains(TypeRegisterPush.MATCH.toString())) {
						pushType = TypeRegisterPush.MATCH.toString();
						articleId = parts[parts.length - 1];
					} else if (dataUri.contains(TypeRegisterPush.PLAYER.toString())) {
						pushType = TypeRegisterPush.PLAYER.toString();
						articleId = parts[parts.length - 1];
					} else if (dataUri.contains(TypeRegisterPush.VIDEO.toString())) {
						pushType = TypeRegisterPush.VIDEO.toString();
						articleId = parts[parts.length - 1];
					} else if (dataUri.contains(TypeRegisterPush.URL.toString())) {
						pushType = TypeRegisterPush.URL.toString();
						// For URL links the id is everything after prefix + URL + "/", so it may
						// hold slashes. Other types keep only the last path segment.
						articleId = dataUri.replace(getResources().getString(R.string.webview_link_app) + TypeRegisterPush.URL.toString() + "/", "");
					} else {
						articleId = "";
					}
					Log.d(logTag, "wonderpush pushType: " + pushType + ", pushId: " + articleId);
					getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", pushType);
					getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", articleId);
				} else {
					String matchId;
					String playerId;
					String teamId;
					String[] parts = dataUri.split("/");
					// Web links: the last path segment holds the id. The four patterns are tried
					// in order and only the first match counts.
					articleId = parts[parts.length - 1];

					if (articlePattern.matcher(dataUri).matches()) {
						matchId = idBeforeUnderscore(articleId, "m");
						if (!matchId.isEmpty()) {
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", TypeRegisterPush.MATCH.toString());
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", matchId);
							Log.d(logTag + " matchid", matchId);
						}
					} else if (playerPattern.matcher(dataUri).matches()) {
						playerId = idBeforeUnderscore(articleId, "j");
						if (!playerId.isEmpty()) {
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", TypeRegisterPush.PLAYER.toString());
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", playerId);
							Log.d(logTag + " playerid", playerId);
						}
					} else if (teamPattern.matcher(dataUri).matches()) {
						teamId = idBeforeUnderscore(articleId, "c");
						if (!teamId.isEmpty()) {
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", TypeRegisterPush.TEAM.toString());
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", teamId);
							Log.d(logTag + " teamId", teamId);
						}
					} else if (articlePattern2.matcher(dataUri).matches()) {
						// Keeps the text after the last underscore: "title_456" gives "456". With
						// no underscore, lastIndexOf returns -1 and the whole segment is kept.
						articleId = articleId.substring(articleId.lastIndexOf("_") + 1, articleId.length());
						if (!articleId.isEmpty()) {
							// The segment before the id picks FLASH or NEWS. A case-insensitive
							// match with flash_web_param gives FLASH.
							String typeNews = parts[parts.length - 2];
							if(typeNews.equalsIgnoreCase(getString(R.string.flash_web_param))){
								getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", TypeRegisterPush.FLASH.toString());
							}else{
								getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", TypeRegisterPush.NEWS.toString());
							}
							getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", articleId);
							Log.d(logTag + " articleId", articleId);
						}
					}
				}
			}
		}
		boolean forceAds = getIntent().getBooleanExtra("net.valsavik.mobile.EXTRA_FORCE_ADS", false);
		// The interstitial branch runs when shouldShowInterstitial is true or the caller forces
		// ads. Otherwise MainActivity opens at once, nothing is fetched, and the launch intent's
		// extras go with it.
		if (!AppUtils.shouldShowInterstitial(this) && !forceAds) {
			FmPreferences.putLong(this, "last_pause", System.currentTimeMillis());
			Intent myFmIntent = new Intent(SplashActivity.this, MainActivity.class);
			myFmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			myFmIntent.putExtras(getIntent());
			// This extra is removed from the copy on every path that opens the next screen.
			myFmIntent.removeExtra("wonderpushReceivedPushNotification");
			startActivity(myFmIntent);
		} else {
			FmPreferences.putLong(this, "last_pause", System.currentTimeMillis());
			// Static, and set only on this branch. fetchStartContent and the GET_HOME_CONTENT
			// handler read it later.
			firstLaunch = FmPreferences.getBoolean(getApplicationContext(), "first_launch", true);
			// Offline on a first launch shows the no-internet message and finishes.
			if (firstLaunch && !AppUtils.isNetworkAvailable(this)) {
				Toast.makeText(SplashActivity.this, getString(R.string.no_internet_first_access), Toast.LENGTH_LONG).show();
				finish();
			}
			// Stores a timestamp only when none is stored yet (0), so later launches keep the
			// first value.
			if (FmPreferences.getLong(this, "timestapm_rate_dialog", 0L) == 0) {
				FmPreferences.putLong(this, "timestapm_rate_dialog", System.currentTimeMillis());
			}
			fetchStartContent();
		}

		// These flags are set after the fetch has started but before onResume, which reads them.
		AdvertisingValue adInmobiNat = AdvertisingValue.getByType(this, TypeAdvertising.NATIVE_INMOBI);
		if (null != adInmobiNat) {
			hasNativeAd = adInmobiNat.value != 0;
		}
		AdvertisingValue adInmobiInter = AdvertisingValue.getByType(this, TypeAdvertising.INTER_INMOBI);
		if (null != adInmobiInter) {
			// Only a value of exactly 1 counts; a missing setting or any other value leaves
			// interstitials off.
			hasInterstitialAd = adInmobiInter.value == 1;
		} else {
			hasInterstitialAd = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent() keeps returning the launching intent.
		super.onNewIntent(intent);
	}

	/**
	 * Returns the text between the first occurrence of prefix and the first underscore: ("m123_x",
	 * "m") gives "123". With no underscore, end is -1, which is below start, so the result is "".
	 * If prefix is missing, start is 0 and the whole text before the underscore comes back.
	 */
	private static String idBeforeUnderscore(String segment, String prefix) {
		int start = segment.indexOf(prefix) + 1;
		int end = segment.indexOf("_");
		return end >= start ? segment.substring(start, end) : "";
	}

	/**
	 * Called from onCreate and again after push registration completes, so the config or home
	 * request can be issued more than once.
	 */
	private void fetchStartContent() {

		if (firstLaunch) {
			// get the app config before displaying the tutorial
			waitingForConfig = true;
			ApiCalls.fetchAppConfig(this, 0L);
		} else {
			waitingForConfig = false;
			ApiCalls.fetchHomeContent(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flags are set only in onCreate, so this resume call and the pause call in onPause
		// are always made under the same condition and stay paired.
		if (hasNativeAd || hasInterstitialAd) {
			AATKit.onActivityResume(this);
			if (hasNativeAd) {
				// Starts filling the three native ad pools held on the application object, so ads
				// are ready before the later screens need them.
				ValsaVik valsavik = (ValsaVik) getApplication();
				valsavik.nativeMyFmPool.fillPlacements();
				valsavik.nativeRubricPool.fillPlacements();
				valsavik.nativeHomePool.fillPlacements();
			}
		}
	}

	@Override
	protected void onPause() {
		if (hasNativeAd || hasInterstitialAd) {
			AATKit.onActivityPause(this);
		}
		super.onPause();
	}

	@Override
	public final void handleNotificationIntent(Context context, Intent intent) {
		// The action name of each incoming intent selects the step: config loaded, home content
		// loaded, or push registration done. Any other action goes to the base class.
		String intentAction = intent.getAction();
		intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_APP_CONFIG".equals(intentAction)) {
			if (success) {
				if (waitingForConfig) {
					ApiCalls.fetchHomeContent(this);
				}
			} else {
				Toast.makeText(SplashActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(intentAction)) {

			if (success) {
				// delete old articles in dao
				Calendar minDateNews = Calendar.getInstance();
				// The cutoff is now minus one day: at 10:00, each returned article dated before
				// 10:00 yesterday is deleted.
				minDateNews.add(Calendar.DATE, -1);
				long delta = minDateNews.getTimeInMillis();
				List<Article> list = Article.getAll(this, 150);
				for (Article article : list) {
					if (article.getDate() < delta) {
						article.delete(this);
					}
				}
				// reinitialize number of news max in homepage and watchlist
				int nbPagesMyFm = intent.getIntExtra("nb_pages_myfm", 0);
				if (nbPagesMyFm != 0) {
					FmPreferences.putInt(this, "nb_pages_myfm", nbPagesMyFm);
				}
				int maxPagesMyFm = intent.getIntExtra("max_pages_myfm", 0);
				if (maxPagesMyFm != 0) {
					FmPreferences.putInt(this, "max_pages_myfm", maxPagesMyFm);
				}
				int nbItemsMyFm = intent.getIntExtra("nb_items_myfm", 0);
				if (nbItemsMyFm != 0) {
					FmPreferences.putInt(this, "nb_items_myfm", nbItemsMyFm);
				}
				int nbPagesHome = intent.getIntExtra("nb_pages_home", 0);
				if (nbPagesHome != 0) {
					FmPreferences.putInt(this, "nb_pages_home", nbPagesHome);
				}
				int maxPagesHome = intent.getIntExtra("max_pages_home", 0);
				if (maxPagesHome != 0) {
					FmPreferences.putInt(this, "max_pages_home", maxPagesHome);
				}
				int nbItemsHome = intent.getIntExtra("nb_items_home", 0);
				if (nbItemsHome != 0) {
					FmPreferences.putInt(this, "nb_items_home", nbItemsHome);
				}
			}

			// This runs whether or not the home request succeeded, so a failed load still moves on
			// to the next screen.
			if (firstLaunch) {
				// start the tutorial
				Intent tutorialIntent = new Intent(this, TutorialActivity.class);
				tutorialIntent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial");
				tutorialIntent.putExtra("from_help", false);
				startActivity(tutorialIntent);
			} else {
				//get ads to know which one to display
				interInmobiAd = AdvertisingValue.getByType(SplashActivity.this, TypeAdvertising.INTER_INMOBI);
				interAdtechAd = AdvertisingValue.getByType(SplashActivity.this, TypeAdvertising.INTER_ADTECH);
				// Written only here, on a launch that is not the first one and reached this
				// handler.
				FmPreferences.putLong(this, "app_launch", System.currentTimeMillis());
				// With no interstitial setting of either type stored, MainActivity opens directly.
				if (null == interInmobiAd && null == interAdtechAd) {
					Intent myFmIntent = new Intent(SplashActivity.this, MainActivity.class);
					myFmIntent.putExtras(getIntent());
					myFmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					myFmIntent.removeExtra("wonderpushReceivedPushNotification");
					startActivity(myFmIntent);
				} else {
					// AdTech takes precedence over InMobi when both are 1. The AdTech path
					// finishes the splash itself; on the others noHistory ends it.
					if (null != interAdtechAd && interAdtechAd.value == 1) {
						Log.d(logTag, "adtech requested");
						Intent interAdIntent = new Intent(this, ATInterstitialActivity.class);
						interAdIntent.putExtras(getIntent());
						interAdIntent.removeExtra("wonderpushReceivedPushNotification");
						interAdIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(interAdIntent);
						finish();
					} else if (null != interInmobiAd && interInmobiAd.value == 1) {
						Log.d(logTag, "aatkit requested");
						Intent interAdIntent = new Intent(this, AATInterstitialActivity.class);
						interAdIntent.putExtras(getIntent());
						interAdIntent.removeExtra("wonderpushReceivedPushNotification");
						interAdIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(interAdIntent);
					} else {
						Log.d(logTag, "nothing requested");
						Intent myFmIntent = new Intent(SplashActivity.this, MainActivity.class);
						myFmIntent.putExtras(getIntent());
						myFmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						myFmIntent.removeExtra("wonderpushReceivedPushNotification");
						startActivity(myFmIntent);
					}
				}
			}
		} else if ("net.valsavik.mobile.REGISTER_PUSH".equals(intentAction)) {
			// push registration is done, load the app config or the home content
			fetchStartContent();
		} else {
			super.handleNotificationIntent(context, intent);
		}
	}

}
