/*
 * Starts every server call the app makes. Each static method returns at once without doing
 * anything when the context is null. Otherwise it builds a URI from a fixed base path plus the
 * common auth, os, appid and appver query parameters and adds its own parameters. It wraps the URI
 * in an ApiRequest together with the matching ApiCallback subclass and adds it to the queue that
 * AppUtils hands out. Nothing is returned: the callback parses the reply and delivers the result
 * or the error Bundle later.
 */
package net.valsavik.mobile.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.sync.AppConfigRequest;
import net.valsavik.mobile.sync.ArticleRequest;
import net.valsavik.mobile.sync.ChampionshipContentRequest;
import net.valsavik.mobile.sync.HomeContentRequest;
import net.valsavik.mobile.sync.LiveRequest;
import net.valsavik.mobile.sync.MatchRequest;
import net.valsavik.mobile.sync.PlayerRequest;
import net.valsavik.mobile.sync.SearchResultsRequest;
import net.valsavik.mobile.sync.TeamRequest;
import net.valsavik.mobile.sync.VideoListRequest;
import net.valsavik.mobile.sync.VideoRequest;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.enums.TypePush;

public final class ApiCalls {
    
    /**
     * Sends only the four common parameters, with no page or filter. HomeContentRequest in
     * MODE_HOME decides what is done with the result.
     */
    public static void fetchHomeContent(Context context) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getHomeContent() - for service - gets last news every 15 minutes - for splash");
            
            // buildUpon keeps the base path and lets parameters be appended. appendQueryParameter
            // percent-encodes each value, so resource strings with spaces or symbols are sent
            // escaped.
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/HomeContent").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));

            // The callback object serves as both parser and error listener for this single
            // request, so a new one is created on every call.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new HomeContentRequest(context, HomeContentRequest.MODE_HOME));

            // Only enqueues the request, so the method finishes before any network work happens.
            AppUtils.getRequestQueue(context).add(request);

        }
    }
    
    /**
     * Uses the same HomeContent path as fetchHomeContent, narrowed by tag_id and page. The
     * caller's tabItemId goes to HomeContentRequest in place of a MODE_ constant.
     */
    public static void fetchRubricContent(Context context, int page, String tagId, long tabItemId) {
        if (context != null) {

            Log.d("FM-API_CALLER", "getRubricContent()");

            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/HomeContent").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("tag_id", tagId);
            // The page number is sent as its decimal text, for example page 2 becomes page=2.
            uriBuilder.appendQueryParameter("page", String.valueOf(page));

            // Every rubric page, whatever its number, gets a callback built from the same
            // tabItemId.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new HomeContentRequest(context, tabItemId));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Always requests page 1 of the content for the followed items. pushSettingList must not be
     * null, and neither may any element's type, because the loop iterates the list and calls
     * equals on each type.
     */
    public static void fetchMyFmContent(Context context, ArrayList<PushSetting> pushSettingList) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getMyFmContent() page 1");

            ArrayList<Long> teamIds = new ArrayList<Long>();
            ArrayList<Long> playerIds = new ArrayList<Long>();

            // Followed items are split into teams and players (everything that is not a team)
            for (PushSetting psetting : pushSettingList) {
                // Only TypePush.TEAM goes to teamIds. Every other TypePush value, with its itemId,
                // is treated as a player.
                if (psetting.type.equals(TypePush.TEAM)) {
                    teamIds.add(psetting.itemId);
                } else {
                    playerIds.add(psetting.itemId);
                }
            }
            
            // The empty default is replaced only when there are ids, so joinIds is never called
            // with an empty list.
            String strTeams = "";
            if (teamIds.size() > 0)
                strTeams = AppUtils.joinIds(teamIds);
            
            String strPlayers = "";
            if (playerIds.size() > 0)
                strPlayers = AppUtils.joinIds(playerIds);

            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/HomeContent").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            // Fixed at 1 here; later pages go through fetchMyFmContentPage.
            uriBuilder.appendQueryParameter("page", "1");
            
            // A list with no ids leaves its parameter out entirely rather than sending it empty.
            // With no settings at all, the request carries only the common parameters and page=1.
            if (teamIds.size() > 0)
                uriBuilder.appendQueryParameter("teams", strTeams);
            
            if (playerIds.size() > 0)
                uriBuilder.appendQueryParameter("players", strPlayers);
            
            // The auth value is masked so it never ends up in the log
            Log.d("url", uriBuilder.build().toString()
                    .replace(Uri.encode(context.getResources().getString(R.string.app_auth)), "***"));
            
            // Called with MODE_MYFM, unlike the home and rubric calls. The logged string is
            // discarded, and the request gets the unmasked URI built again.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new HomeContentRequest(context, HomeContentRequest.MODE_MYFM));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Builds the same request as fetchMyFmContent except that the page comes from the caller. With
     * page 1 the two methods produce identical URIs.
     */
    public static void fetchMyFmContentPage(Context context, int page, ArrayList<PushSetting> pushSettingList) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getMyFmContent() page" + page);

            ArrayList<Long> teamIds = new ArrayList<Long>();
            ArrayList<Long> playerIds = new ArrayList<Long>();

            // Splits the list with the same rule as fetchMyFmContent: TEAM ids go to teams, every
            // other type to players, and a null list or type throws.
            for (PushSetting psetting : pushSettingList) {
                if (psetting.type.equals(TypePush.TEAM)) {
                    teamIds.add(psetting.itemId);
                } else {
                    playerIds.add(psetting.itemId);
                }
            }
            
            String strTeams = "";
            if (teamIds.size() > 0)
                strTeams = AppUtils.joinIds(teamIds);
            
            String strPlayers = "";
            if (playerIds.size() > 0)
                strPlayers = AppUtils.joinIds(playerIds);

            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/HomeContent").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            // Any int is sent as is, including 0 or negative values.
            uriBuilder.appendQueryParameter("page", String.valueOf(page));
            
            if (teamIds.size() > 0)
                uriBuilder.appendQueryParameter("teams", strTeams);
            
            if (playerIds.size() > 0)
                uriBuilder.appendQueryParameter("players", strPlayers);

            // The URI holds the auth value in percent-encoded form, so the search text is encoded
            // with Uri.encode before every occurrence is replaced by three asterisks.
            Log.d("url", uriBuilder.build().toString()
                    .replace(Uri.encode(context.getResources().getString(R.string.app_auth)), "***"));
            
            // Unlike fetchVideos, the page number is not passed to the callback; every page uses
            // the same MODE_MYFM callback.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new HomeContentRequest(context, HomeContentRequest.MODE_MYFM));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Fetches app configuration. A lastCacheKey of 0 means none is known, and the cachekey
     * parameter is then left out.
     */
    public static void fetchAppConfig(Context context, long lastCacheKey) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getAppConfig()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/AppConfig").buildUpon();
            
            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            
            // Any non-zero key is sent, negative ones included. For example, 1234 adds
            // cachekey=1234.
            if (lastCacheKey != 0) {
                uriBuilder.appendQueryParameter("cachekey", String.valueOf(lastCacheKey));
            }
            
            ApiRequest apiRequest = new ApiRequest(uriBuilder.build().toString(), new AppConfigRequest(context));

            AppUtils.getRequestQueue(context).add(apiRequest);
            
        }
    }
    
    /**
     * Requests one page of the video list from the ListVideos path.
     */
    public static void fetchVideos(Context context, int page) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getVideos()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/ListVideos").buildUpon();
            
            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("page", String.valueOf(page));
            
            // The same page value goes both into the query and into VideoListRequest, so the
            // callback knows which page it parsed.
            ApiRequest apiRequest = new ApiRequest(uriBuilder.build().toString(), new VideoListRequest(context, page));

            AppUtils.getRequestQueue(context).add(apiRequest);
            
        }
    }
    
    /**
     * Requests a single match by numeric id from the Match path, with results parsed by
     * MatchRequest.
     */
    public static void fetchMatch(Context context, long matchId) {
        
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getMatchContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Match").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", String.valueOf(matchId));
            
            ApiRequest apiRequest = new ApiRequest(uriBuilder.build().toString(), new MatchRequest(context));

            AppUtils.getRequestQueue(context).add(apiRequest);
        
        }
    }
    
    /**
     * Requests live content. With a null day the date parameter is omitted; any other string is
     * sent as given, with no format check.
     */
    public static void fetchLiveContent(Context context, String day) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getLiveContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Live").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            
            if (day != null) {
                uriBuilder.appendQueryParameter("date", day);
            }
            
            // The chosen day is not passed to LiveRequest; only the server reply reaches it.
            ApiRequest apiRequest = new ApiRequest(uriBuilder.build().toString(), new LiveRequest(context));

            AppUtils.getRequestQueue(context).add(apiRequest);
            
        }
    }
    
    /**
     * Sends query and type unchanged and caps results with a fixed limit of 200. The query text
     * also appears in the debug log.
     */
    public static void fetchSearch(Context context, String query, String type) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getSearchContent() with type - " + query);
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Search").buildUpon();
            
            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("q", query);
            uriBuilder.appendQueryParameter("type", type);
            uriBuilder.appendQueryParameter("limit", "200");
            
            // SearchResultsRequest always receives false from this method.
            ApiRequest apiRequest = new ApiRequest(uriBuilder.build().toString(), new SearchResultsRequest(context, false));

            AppUtils.getRequestQueue(context).add(apiRequest);
            
        }
    }
    
    /**
     * Requests a single article by id. type must not be null, because equalsIgnoreCase is called
     * on it.
     */
    public static void fetchSingleArticle(Context context, long idArticle, String type) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getSingleArticleContent() " + type + " " + idArticle);
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Article").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            // The article id is a long sent as decimal text.
            uriBuilder.appendQueryParameter("id", String.valueOf(idArticle));
            // Top articles are requested as plain news
            uriBuilder.appendQueryParameter("type", 
                    (type.equalsIgnoreCase(TypeNews.TOP.toString())) ? TypeNews.NEWS.toString() : type
                    );
            
            // ArticleRequest receives only the context, so the id and type travel only in the URI.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new ArticleRequest(context));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Team data comes from the Club path, keyed by the team id.
     */
    public static void fetchSingleTeam(Context context, long teamId) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getSingleTeamContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Club").buildUpon();
            
            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", String.valueOf(teamId));
            
            // The reply is parsed and delivered by TeamRequest.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new TeamRequest(context));
            
            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Requests a single player by numeric id from the Player path.
     */
    public static void fetchSinglePlayer(Context context, long playerId) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getSinglePlayerContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Player").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", String.valueOf(playerId));
            
            // The reply is parsed and delivered by PlayerRequest.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new PlayerRequest(context));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Unlike the other single-item calls, the video id is a String and is appended as given.
     */
    public static void fetchSingleVideo(Context context, String videoId) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getSingleVideoContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/InfoVideo").buildUpon();
            
            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", videoId);
            
            // The reply is parsed and delivered by VideoRequest.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new VideoRequest(context));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Requests one round of a championship, sending both id and round_id.
     */
    public static void fetchChampionshipRound(Context context, long championshipId, long roundId) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getChampionshipContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Championship").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", String.valueOf(championshipId));
            uriBuilder.appendQueryParameter("round_id", String.valueOf(roundId));
            
            // Uses the same ChampionshipContentRequest as fetchChampionship, so both calls are
            // handled by one callback type.
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new ChampionshipContentRequest(context));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
    /**
     * Same request as fetchChampionshipRound but without round_id, so the round is left for the
     * server to choose.
     */
    public static void fetchChampionship(Context context, long championshipId) {
        if (context != null) {
            
            Log.d("FM-API_CALLER", "getChampionshipContent()");
            
            Uri.Builder uriBuilder = Uri.parse("http://app.sportnews.example/api/Championship").buildUpon();

            uriBuilder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", context.getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", context.getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
            uriBuilder.appendQueryParameter("id", String.valueOf(championshipId));
            
            ApiRequest request = new ApiRequest(uriBuilder.build().toString(), new ChampionshipContentRequest(context));

            AppUtils.getRequestQueue(context).add(request);
            
        }
    }
    
}
