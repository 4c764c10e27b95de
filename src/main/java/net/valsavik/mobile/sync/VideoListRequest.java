/*
 * Fetches one page of videos, stores the parsed items locally, and reports the pagination both in
 * the result Bundle and in preferences. parseResponse reads every item into memory first, then
 * optionally clears the stored videos, then inserts the new ones. deliverResult broadcasts the
 * Bundle.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class VideoListRequest extends ApiCallback {

	/**
	 * Only the value 1 clears the stored videos before the insert. Any other value appends this
	 * page to them.
	 */
	private int clearFirst;

	public VideoListRequest(Context pContext, final int pClearFirst) {
		super(pContext);
		clearFirst = pClearFirst;
	}

	@Override
	public final Response<Bundle> parseResponse(NetworkResponse pResponse) {
		String jsonData = new String(pResponse.data, org.apache.commons.io.Charsets.UTF_8);
		try {
			Bundle extras = new Bundle();
			JSONObject json = new JSONObject(jsonData);
			JSONObject parameters = json.getJSONObject("parameters");
			int pageSize = parameters.getInt("pagesize");
			int pageMax = parameters.getInt("pagemax");
			int pageNum = parameters.getInt("pagenum");

			JSONArray array = json.getJSONArray("videos");

			List<Video> videos = new ArrayList<Video>();
			// All items are parsed before any database call, so a malformed item returns an error
			// and leaves the stored videos untouched.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				String id = item.getString("id");
				// created_time is scaled by 1000, so 90 is stored as 90000.
				long created = item.getLong("created_time") * 1000;
				String title = item.getString("title");
				String description = item.optString("description");
				String thumbnailUrl = item.getString("thumbnail_240_url");
				long views_total = item.getLong("views_total");

				videos.add(new Video(id, created, title, thumbnailUrl, views_total,
						description));
			}

			if (clearFirst == 1) {
				Video.deleteAll(context);
			}

			FmDatabase bdd = FmDatabase.getInstance(context);
			bdd.beginTransaction();

			for (Video video : videos) {
				video.insert(context);
			}

			FmDatabase.getInstance(context).commitTransaction();
			extras.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
			extras.putInt("nb_pages_video", pageNum);
			extras.putInt("max_pages_video", pageMax);
			extras.putInt("nb_items_video", pageSize);

			// The preferences hold the same pagenum, pagemax and pagesize values as the extras,
			// under the same keys.
			FmPreferences.putInt(context, "nb_pages_video",
					pageNum);
			FmPreferences.putInt(context, "max_pages_video",
					pageMax);
			FmPreferences.putInt(context, "nb_items_video",
					pageSize);

			return Response.success(extras, null);
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	public final void deliverResult(Bundle pData) {
		// Receivers must filter on both this action and the app's package category to get the
		// Bundle.
		Intent localIntent = new Intent("net.valsavik.mobile.GET_VIDEOS");
		localIntent.addCategory(context.getPackageName());
		localIntent.putExtras(pData);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}
}
