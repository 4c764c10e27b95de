/*
 * Removes push subscriptions on a background thread: either one subscription for an item or,
 * through the context-only constructor, all subscriptions for this device. It obtains the token as
 * registration does, using the one stored under push_project_id or fetching and saving a new one
 * from Google Cloud Messaging. It then sends a GET to the UnregisterPush endpoint. On a success
 * reply, a single-item request clears the news or live flag on the team or player PushSetting
 * chosen by pushType, or deletes the match or playlist PushConfig. The delete-all request changes
 * nothing locally.
 */
package net.valsavik.mobile.push.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.PushConfig;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

import org.json.JSONObject;

public class UnregisterPushTask extends AsyncTask {

	private Context context;
	private String itemId;
	TypeRegisterPush type;
	/**
	 * When true, the request asks the server to drop every subscription, and type, itemId and
	 * pushType stay null.
	 */
	private boolean deleteAll;
    private TypePush pushType;

	@Override
	protected Object doInBackground(Object... params) {
		return unregister();
	}

	/**
	 * pushType decides whether NEWS and LIVE look the id up as a team or as a player.
	 */
	public UnregisterPushTask(Context context, TypeRegisterPush type,
			String itemId, TypePush pushType) {
		this.context = context;
		this.itemId = itemId;
		this.type = type;
        this.pushType = pushType;
		this.deleteAll = false;
	}

	/**
	 * Used for the delete-all request, which sends only the token and app fields.
	 */
	public UnregisterPushTask(Context context) {
		this.context = context;
		this.deleteAll = true;
	}

	private Void unregister() {
		try {
			// Google play service available ?
			String pushToken = FmPreferences.getString(context,
					"push_project_id", null);
			if (pushToken == null) {
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {

					// Request registered to google for push key
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);

					pushToken = gcm.register(context
							.getString(R.string.push_sender_id));

                    if(pushToken != null) {
                        // retrieve request id and save it
                        FmPreferences.putString(context, "push_project_id",
                                pushToken);
                    }
				}
			}

			Uri.Builder buildUpon = Uri.parse(
					"https://api.example/api/UnregisterPush")
					.buildUpon();
			buildUpon.appendQueryParameter("auth",
					context.getResources().getString(R.string.app_auth));
			buildUpon.appendQueryParameter("os",
					context.getResources().getString(R.string.app_os));
			buildUpon.appendQueryParameter("appid", context.getResources()
					.getString(R.string.app_id));
			buildUpon.appendQueryParameter("appver",
					AppUtils.getAppVersionName(context));
			buildUpon.appendQueryParameter("token", FmPreferences.getString(
					context, "push_project_id", null));
			// delete=1 is sent in place of type and id, so a full removal names no item.
			if (deleteAll) {
				buildUpon.appendQueryParameter("delete", "1");
			} else {
				buildUpon.appendQueryParameter("type", type.toString());
				buildUpon.appendQueryParameter("id", itemId);
			}
			// These system properties are process-wide and also affect every later connection in
			// the app.
			System.setProperty("http.agent", AppUtils.getUserAgent(context));
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(buildUpon.build().toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are 30 seconds, and a timeout is caught by the outer handler.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);

			// For Get
			InputStream inputStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line = null;
			StringBuilder response = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			// A reply that is not valid JSON throws here and is handled by the outer catch.
			JSONObject object = new JSONObject(response.toString());
			// A NullPointerException raised while updating local records is caught here and only
			// printed, so it never triggers the connection toast.
			try {
				// For delete-all, type is null and equals matches no branch, so nothing local
				// changes.
				if (object.getBoolean("success")) {
					if (TypeRegisterPush.NEWS.equals(this.type)) {
						long idLong = Long.valueOf(itemId);

						PushSetting objectById = null;

                        // Any pushType other than TEAM, including null, uses the player lookup.
                        if(pushType == TypePush.TEAM)
						    objectById = PushSetting.getTeamById(context, idLong);
                        else
                            objectById = PushSetting.getPlayerById(context, idLong);
						if (objectById != null) {
							// Only the news flag is cleared, and the live flag keeps its value.
							objectById.pushNews = false;
							objectById.update(context);
						}
                        Log.d("unregister NEWS " + objectById.itemId, objectById.type.toString());
					} else if (TypeRegisterPush.LIVE.equals(this.type)) {
						long idLong = Long.valueOf(itemId);
						PushSetting objectById = null;
                        if(pushType == TypePush.TEAM)
						    objectById = PushSetting.getTeamById(context, idLong);
                        else
                            objectById = PushSetting.getPlayerById(context, idLong);
						if (objectById != null) {
							// Only the live flag is cleared, and the news flag keeps its value.
							objectById.pushLive = false;
							objectById.update(context);
						}
						Log.d("unregister LIVE " + objectById.itemId, objectById.type.toString());
					} else if (TypeRegisterPush.MATCH.equals(this.type)) {
						// The stored row is deleted, undoing the insert made at registration.
						PushConfig objectById = PushConfig.findByIdAndType(
								context, itemId, TypeRegisterPush.MATCH);
						if (objectById != null) {
							objectById.delete(context);
						}
						Log.d("unregister MATCH " + objectById.id, "");
					}  else if(TypeRegisterPush.PLAYLIST.equals(this.type)){
                        PushConfig objectById = PushConfig.findByIdAndType(
                                context, itemId, TypeRegisterPush.PLAYLIST);
                        if (objectById != null) {
                            objectById.delete(context);
                        }
                        Log.d("unregister PLAYLIST " + objectById.id, "");
                    }
				}
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}

		} catch (Exception e) {
			// Only unknown-host errors show a toast, posted to the UI thread, which requires the
			// context to be a FragmentActivity.
			if (e instanceof UnknownHostException) {
				((FragmentActivity) this.context).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								context,
								context.getString(R.string.message_error_unable_connect),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			e.printStackTrace();
		}

		return null;
	}
}
