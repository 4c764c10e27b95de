/*
 * Parses the server's answer for one video, inserts it into the local database and reports success
 * through a local broadcast. parseResponse reads the object under "video" and returns a Bundle
 * whose only extra is EXTRA_SUCCESS; deliverResult sends a Bundle with the GET_SINGLE_VIDEO action
 * and the app's package name as category.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.objects.Video;

import org.json.JSONObject;

/**
 * Callback after a request for a single video has received a server response.
 */
public final class VideoRequest extends ApiCallback {
    /**
     * @param context Context
     */
    public VideoRequest(Context context) {
        super(context);
    }
    /** {@inheritDoc} */
    @Override
    public final Response<Bundle> parseResponse(com.android.volley.NetworkResponse response) {
        String responseString = new String(response.data, org.apache.commons.io.Charsets.UTF_8);
        Response<Bundle> result;
        try {

            Bundle bundle = new Bundle();

            // A missing video object or any required key (id, created_time, title,
            // thumbnail_240_url, views_total) throws and is returned as a Volley error; only
            // description may be absent, and it then becomes an empty string.
            JSONObject videoJson = new JSONObject(responseString).getJSONObject("video");

            String videoId = videoJson.getString("id");
            // created_time is in seconds, so multiplying by 1000L gives milliseconds: 1600000000
            // becomes 1600000000000.
            long date = videoJson.getLong("created_time") * 1000L;
            String title = videoJson.getString("title");
            String description = videoJson.optString("description");
            String thumbnailUrl = videoJson.getString("thumbnail_240_url");
            long views = videoJson.getLong("views_total");

            Video newVideo = new Video(videoId, date, title, thumbnailUrl, views, description);
            // The video is inserted without first looking up an existing row, and no transaction
            // wraps the write.
            newVideo.insert(context);

            bundle.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);

            result = Response.success(bundle, null);
        } catch (Exception e) {
            result = Response.error(new VolleyError(e));
        }
        return result;
    }
    /** {@inheritDoc} */
    @Override
    public final void deliverResult(Bundle results) {
        // Prepare the intent carrying the results
        Intent intent = new Intent("net.valsavik.mobile.GET_SINGLE_VIDEO");
        // Add supplied extras
        intent.addCategory(context.getPackageName());
        // For a bundle built by parseResponse, EXTRA_SUCCESS is the only extra carried.
        intent.putExtras(results);
        // Fire the broadcast with results
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
}
