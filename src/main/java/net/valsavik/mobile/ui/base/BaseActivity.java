/*
 * Base for the app's activities. It listens on the in-process LocalBroadcastManager for a fixed
 * set of app actions, records each pause time and starts Facebook app-event logging on each
 * resume. On resume it can also restart the app through SplashActivity with ads forced. onCreate
 * builds the filter and the receiver, onStart registers the receiver, and onStop or any
 * startActivity call unregisters it; receiverRegistered keeps the two sides paired. Received
 * intents go to handleNotificationIntent, which reopens MainActivity on the item named in a
 * notification's target URL.
 */
package net.valsavik.mobile.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * The receiver and the filter are built once in onCreate and reused for every register and
     * unregister cycle, so they exist before onStart needs them.
     */
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Whether the receiver is registered: onStart registers it, onStop and startActivity unregister it.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction("net.valsavik.mobile.REGISTER_PUSH");
        intentFilter.addAction("net.valsavik.mobile.GET_APP_CONFIG");
        intentFilter.addAction("tree_observer_complete");
        intentFilter.addAction("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED");
        intentFilter.addAction("net.valsavik.mobile.GET_LIST_CLUBS");
        intentFilter.addAction("net.valsavik.mobile.GET_HOME_CONTENT");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_ARTICLE");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_TEAM");
        intentFilter.addAction("net.valsavik.mobile.GET_VIDEOS");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_VIDEO");
        intentFilter.addAction("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT");
        intentFilter.addAction("net.valsavik.mobile.ACTION_PAGER_CHANGED");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_MATCH");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_LIVES");
        intentFilter.addAction("net.valsavik.mobile.GET_SEARCH_RESULTS");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER");
        intentFilter.addAction("net.valsavik.mobile.ACTION_ADD_TO_FM");
        intentFilter.addAction("wonderpushNotificationOpened");

        // With this category set, a broadcast that carries categories matches only if each of them
        // is the package name; a broadcast with no category still matches on its action alone.
        intentFilter.addCategory(getPackageName());

        // Calls with a null context or intent are dropped; all others go to
        // handleNotificationIntent, which subclasses may override.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (context != null && intent != null) {
                    handleNotificationIntent(context, intent);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause", "onPause");
        // The pause time is stored in milliseconds since the epoch under "last_pause", overwriting
        // the previous value on every pause.
        FmPreferences.putLong(this, "last_pause", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches end in activateApp with the fb_app_id string; the SDK is initialized first
        // only when it is not already.
        if (FacebookSdk.isInitialized()) {
            Log.d("Facebook", "activateApp");
            AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
        } else {
            Log.d("Facebook", "sdkInit + activateApp");
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
        }
        //If ads to show
        if (!(this instanceof SplashActivity) && AppUtils.shouldShowInterstitial(this)) {
            // SplashActivity is excluded so the splash never restarts itself; any other activity
            // finishes and relaunches the splash with EXTRA_FORCE_ADS set to true.
            finish();
            Log.d("FM-FM", "RESTART APP");

            Intent intent = new Intent(this, SplashActivity.class);

            // CLEAR_TASK combined with NEW_TASK clears the whole task, so the splash starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(
                    "net.valsavik.mobile.EXTRA_FORCE_ADS", true);
            intent.setAction(Intent.ACTION_MAIN);
            // This goes through the overridden startActivity, so the receiver is unregistered
            // before the launch.
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        try {
            // Registration happens before super.onStart. The flag stops a second registration of
            // the same receiver, and any Throwable is printed and swallowed so the activity still
            // starts.
            if (!receiverRegistered) {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                        receiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Every launch from this activity unregisters the receiver first; onStart registers it again.
     */
    @Override
    public void startActivity(final Intent intent) {
        stopPushReceiver();
        super.startActivity(intent);
    }

    @Override
    public void onStop() {
        stopPushReceiver();
        super.onStop();
    }

    /**
     * Unregisters only while the flag is set, so a second call from startActivity or onStop does
     * nothing. Failures are printed and ignored.
     */
    private void stopPushReceiver() {
        try {
            if (receiverRegistered) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(
                        receiver);
                receiverRegistered = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Acts only on the notification-opened action, compared without regard to case; every other
     * action in the filter has no effect here.
     */
    public void handleNotificationIntent(final Context context, final Intent intent) {
        if (intent.getAction().equalsIgnoreCase("wonderpushNotificationOpened")) {
            Log.d("WONDERPUSH", "INTENT_NOTIFICATION_OPENED");
            // The user-interaction extra defaults to true, so a notification without it is treated
            // as opened by the user.
            if (intent.getBooleanExtra("wonderpushFromUserInteraction", true)) {
                // The notification arrives as a nested Intent whose "_wp" extra holds JSON with a
                // "targetUrl" field. A missing field or bad JSON raises JSONException, which is
                // printed and ends the handling.
                Intent notificationReceivedIntent = intent.getParcelableExtra("wonderpushReceivedPushNotification");
                if (notificationReceivedIntent != null) {
                    String wpData = (String) notificationReceivedIntent.getExtras().get("_wp");
                    try {
                        JSONObject rObject = new JSONObject(wpData);
                        String targetUrl = rObject.getString("targetUrl");
                        // Only target URLs containing the webview_link_app string lead anywhere.
                        if (targetUrl.contains(getString(R.string.webview_link_app))) {
                            String type = "";

                            // The checks run in this order, and the first push type whose name
                            // occurs anywhere in the URL wins; if none occurs, the type stays
                            // empty.
                            if (targetUrl.contains(TypeRegisterPush.NEWS.toString())) {
                                type = TypeRegisterPush.NEWS.toString();
                            } else if (targetUrl.contains(TypeRegisterPush.FLASH.toString())) {
                                type = TypeRegisterPush.FLASH.toString();
                            } else if (targetUrl.contains(TypeRegisterPush.MATCH.toString())) {
                                type = TypeRegisterPush.MATCH.toString();
                            } else if (targetUrl.contains(TypeRegisterPush.PLAYER.toString())) {
                                type = TypeRegisterPush.PLAYER.toString();
                            } else if (targetUrl.contains(TypeRegisterPush.VIDEO.toString())) {
                                type = TypeRegisterPush.VIDEO.toString();
                            }
                            // The item id is the last path segment. "a/b/123" gives "123", and
                            // because split drops trailing empty strings, "a/b/123/" gives "123"
                            // as well.
                            String[] parts = targetUrl.split("/");
                            String itemId = parts[parts.length - 1];
                            Log.d("WONDERPUSH", "BaseActivity instance of: " + this.getLocalClassName());
                            // A running MainActivity finishes so that the new one, started in a
                            // cleared task, takes its place.
                            if (this instanceof MainActivity) {
                                finish();
                            }
                            Intent i = new Intent(this, MainActivity.class);
                            i.putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", type);
                            i.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", itemId);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                            );
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
