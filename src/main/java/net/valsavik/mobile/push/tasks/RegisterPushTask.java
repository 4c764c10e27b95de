/*
 * Registers the device on a background thread for one kind of push notification about one item,
 * then records that subscription locally. It reuses the token saved under push_project_id and asks
 * Google Cloud Messaging for a new one only when none is stored and Play services are available.
 * It then sends a GET with the app fields, token, type and item id. If the JSON reply has success
 * true, it flags a team or player PushSetting, or adds a PushConfig row for a match or playlist.
 * Errors are printed, and an unknown host also shows a toast.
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
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

import org.json.JSONObject;

public class RegisterPushTask extends AsyncTask {

	private Context context;
	private String itemId;
	TypeRegisterPush type;

	public RegisterPushTask() {
	}

	/**
	 * The context must be a FragmentActivity for the error toast to be shown. For NEWS, LIVE and
	 * PLAYER the itemId must parse as a long, or Long.valueOf throws and the local update is
	 * skipped.
	 */
	public RegisterPushTask(Context context, TypeRegisterPush type, String itemId) {
		this.context = context;
		this.type = type;
		this.itemId = itemId;
	}

	@Override
	protected Object doInBackground(Object... params) {

		// register always returns null, so the task's result carries no information.
		return register();
	}

	private Void register() {
		try {
			String pushToken = FmPreferences.getString(context,
					"push_project_id", null);

			// A token is requested from GCM only when none is stored, so later registrations reuse
			// the saved one.
			if (pushToken == null) {

				// Google play service available ?
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {

					// Request registered to google for push key
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);

					// gcm.register blocks on the network, which is acceptable here because
					// doInBackground runs off the main thread.
					pushToken = gcm.register(context
							.getString(R.string.push_sender_id));

                    if(pushToken != null) {
					    // retrieve request id and save it
					    FmPreferences.putString(context, "push_project_id",
					    		pushToken);
                    }
				}
			}

			Log.d("push_token", pushToken);

			Uri.Builder buildUpon = Uri.parse(
					"https://api.example/api/RegisterPush")
					.buildUpon();
			buildUpon.appendQueryParameter("auth",
					context.getResources().getString(R.string.app_auth));
			buildUpon.appendQueryParameter("os",
					context.getResources().getString(R.string.app_os));
			buildUpon.appendQueryParameter("appid", context.getResources()
					.getString(R.string.app_id));
			buildUpon.appendQueryParameter("appver",
					AppUtils.getAppVersionName(context));
			// The token is read back from preferences rather than from pushToken, so the
			// server gets whatever was stored, even if GCM was skipped or returned nothing.
			buildUpon.appendQueryParameter("token", FmPreferences.getString(
					context, "push_project_id", null));
			buildUpon.appendQueryParameter("type", this.type.toString());
			buildUpon.appendQueryParameter("id", this.itemId);

			// These are JVM system properties, so they apply to every later HttpURLConnection in
			// the process, not just this one.
			System.setProperty("http.keepAlive", "false");
			System.setProperty("http.agent", AppUtils.getUserAgent(context));

			URL url = new URL(buildUpon.build().toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 30 seconds, and the timeout exception lands in
			// the catch below.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);

			Log.d("url register push", url.toString());

			// For Get
			InputStream inputStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line = null;
			StringBuilder response = new StringBuilder();
			// Lines are joined without separators, which is harmless for JSON because line breaks
			// there are only whitespace.
			while ((line = reader.readLine()) != null) {
				response.append(line);

			}

			JSONObject object = new JSONObject(response.toString());
			// getBoolean throws when success is missing or not a boolean, so such a reply is
			// handled like any other error.
			if (object.getBoolean("success")) {
				if (TypeRegisterPush.NEWS.equals(this.type)) {
					// NEWS and LIVE look the id up as a team. If no local setting exists, nothing
					// is created.
					long idLong = Long.valueOf(itemId);
					PushSetting objectById = PushSetting.getTeamById(context, idLong);
					if (objectById != null) {
						objectById.pushNews = true;
						objectById.update(context);
					}

				} else if (TypeRegisterPush.LIVE.equals(this.type)) {
					long idLong = Long.valueOf(itemId);
					PushSetting objectById = PushSetting.getTeamById(context, idLong);
					if (objectById != null) {
						objectById.pushLive = true;
						objectById.update(context);
					}
				} else if (TypeRegisterPush.MATCH.equals(this.type)) {
					// MATCH and PLAYLIST insert a PushConfig only when none exists for this id and
					// type, so registering twice still leaves a single row.
					PushConfig respondPushByItemIdAndType = PushConfig
							.findByIdAndType(context, itemId, TypeRegisterPush.MATCH);
					if (respondPushByItemIdAndType == null) {
						PushConfig rpbc = new PushConfig(itemId,
								TypeRegisterPush.MATCH);
						rpbc.insert(context);
					}

				} else if(TypeRegisterPush.PLAYLIST.equals(this.type)) {
					PushConfig respondPushByItemIdAndType = PushConfig
							.findByIdAndType(context, itemId, TypeRegisterPush.PLAYLIST);
					if (respondPushByItemIdAndType == null) {
						PushConfig rpbc = new PushConfig(itemId,
								TypeRegisterPush.PLAYLIST);
						rpbc.insert(context);
					}
				} else if(TypeRegisterPush.PLAYER.equals(this.type)) {
                    // PLAYER looks the id up as a player and sets pushLive, the same flag that
                    // LIVE sets on teams.
                    long idLong = Long.valueOf(itemId);
                    PushSetting objectById = PushSetting.getPlayerById(context, idLong);
                    if (objectById != null) {
                        objectById.pushLive = true;
                        objectById.update(context);
                    }
                }

			}

		} catch (Exception e) {
			// Only unknown-host errors reach the user. Toasts must be shown on the UI thread,
			// hence runOnUiThread through the FragmentActivity cast.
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
