/*
 * Turns a single-article API response into a stored article and reports the outcome inside the
 * app. parseResponse reads the shared base URLs and the top news id, hands the item to
 * AppUtils.parseAndStoreArticle and returns a bundle flagged EXTRA_SUCCESS. deliverResult then
 * broadcasts that bundle locally.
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
import net.valsavik.mobile.commons.AppUtils;

import org.json.JSONObject;

/**
 * Single article API callback
 */
public final class ArticleRequest extends ApiCallback {

    /**
     * Constructor
     * 
     * @param context
     *            The context
     */
    public ArticleRequest(final Context context) {
        super(context);
    }

    @Override
    public Response<Bundle> parseResponse(
            NetworkResponse response) {
        Response<Bundle> result;

        // The body is decoded as UTF-8 whatever charset the server declared.
        final String json = new String(response.data, org.apache.commons.io.Charsets.UTF_8);

        try {
            final Bundle data = new Bundle();
            final JSONObject root = new JSONObject(json);
            final JSONObject misc = root.getJSONObject("misc");
            // The top news id is read as an int and widened to long; like every get call here, a
            // missing key throws and the catch turns it into a Volley error.
            final long topNewsId = misc.getInt("top_news_id");
            final JSONObject baseUrlJson = root.getJSONObject("baseurl");

            final String baseArticleUrl = baseUrlJson.getString("articleurl");
            final String baseArticleImageUrl = baseUrlJson
                    .getString("articleimg");
            final String baseTnArticleImageUrl = baseUrlJson
                    .getString("articleimgtn");
            final String basePlayerImageUrl = baseUrlJson
                    .getString("playerimg");

            // Extract the article
            final JSONObject itemJson = root.optJSONObject("item");

            // optJSONObject gives null instead of throwing when "item" is absent, and that value
            // is passed on as is.
            AppUtils.parseAndStoreArticle(context, itemJson, baseArticleUrl,
                    baseArticleImageUrl, baseTnArticleImageUrl,
                    basePlayerImageUrl, topNewsId);

            data.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
            // A null cache entry means Volley keeps no cached copy of this parsed result.
            result = Response.success(data, null);
        } catch (final Exception e) {
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    @Override
    public void deliverResult(Bundle data) {
        Intent intent = new Intent("net.valsavik.mobile.GET_SINGLE_ARTICLE");
        // Only receivers whose filter lists both this action and the package name as a category
        // get the intent.
        intent.addCategory(context.getPackageName());
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
