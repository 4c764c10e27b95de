/*
 * Parses a JSON app-configuration payload and mirrors it into the local database: menus with their
 * highlights, rubrics, pictograms, playlists, ad settings and partner screens. parseResponse
 * decodes the body, checks that every top-level section is present, and then writes all of them
 * inside one database transaction. The transaction is committed on success and rolled back on any
 * exception, and the exception then becomes a Volley error response. On success the response
 * carries a Bundle holding a success flag. deliverResult broadcasts a Bundle locally and, when the
 * flag is set, records the time of the last successful update.
 */
package net.valsavik.mobile.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Highlight;
import net.valsavik.mobile.objects.Partner;
import net.valsavik.mobile.objects.Pictogram;
import net.valsavik.mobile.objects.Playlist;
import net.valsavik.mobile.objects.Rubric;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHighlight;
import net.valsavik.mobile.objects.menu.IdPairAlt;
import net.valsavik.mobile.objects.menu.Menu2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request callback bound to a Context through its ApiCallback base. The inherited context field is
 * used for preferences, database access and broadcasts.
 */
public final class AppConfigRequest extends ApiCallback {

    public AppConfigRequest(Context context) {
        super(context);
    }

    /**
     * Runs the whole parse-and-store pass and reports the outcome through the Volley Response,
     * never by throwing. Any JSON or database exception, including one rethrown after a rollback,
     * lands in the outer catch and becomes Response.error.
     */
    @Override
    public final Response<Bundle> parseResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the HTTP headers declare.
        String data = new String(response.data, org.apache.commons.io.Charsets.UTF_8);
        try {
            Bundle extras = new Bundle();
            JSONObject json = new JSONObject(data);
            JSONObject baseurls = json.getJSONObject("baseurl");
            JSONObject misc = json.getJSONObject("misc");
            // This preference is written before the transaction begins, so it keeps the new value
            // even if the database pass later fails and rolls back.
            int updFrequency = misc.getInt("content_update_frequency");
            FmPreferences.putInt(this.context, "content_update_frequency", updFrequency);
            // Both base URLs are prefixed to relative image names further down. An empty "img"
            // therefore leaves just the base URL.
            String pictoBaseUrl = baseurls.getString("picto");
            String hightlightImgBaseUrl = baseurls.getString("highlightimg");
            // Every section is fetched with getX before any write, so a payload missing any of
            // them throws here and leaves the database untouched.
            JSONArray rubrics = json.getJSONArray("rubriques");
            JSONArray pictos = json.getJSONArray("pictos");
            JSONArray menus = json.getJSONArray("menus");
            JSONArray playlists = json.getJSONArray("playlists");
            JSONObject ads = json.getJSONObject("pubs");
            JSONObject partners = json.getJSONObject("partners");

            // All following inserts, updates and deletes through FmDatabase belong to this
            // transaction. It is closed either by commitTransaction after the try block or by
            // rollbackTransaction in its catch.
            FmDatabase.getInstance(this.context).beginTransaction();

            try {

                // Highlights, menus and playlists are emptied first, so only the entries in this
                // payload remain for those tables afterwards. Rubric and picto rows are never
                // deleted here, so ones absent from the payload persist.
                if (FmDatabase.getInstance(this.context) != null)
                    FmDatabase.getInstance(this.context).delete("highlight", null);
                if (FmDatabase.getInstance(this.context) != null)
                    FmDatabase.getInstance(this.context).delete("menu", null);
                if (FmDatabase.getInstance(this.context) != null)
                    FmDatabase.getInstance(this.context).delete("playlist", null);

                for (int i = 0; i < menus.length(); i++) {
                    JSONObject onemenu = menus.getJSONObject(i);
                    long idMenu = onemenu.getLong("id");
                    // optString returns an empty string for a missing key, so toLowerCase is
                    // always safe here. For example "cod" absent and "typ" "Live" gives codeMenu
                    // "live" after the fallback below.
                    String codeMenu = onemenu.optString("cod").toLowerCase();
                    String name = onemenu.getString("nam");
                    int order = onemenu.optInt("ord");
                    String type = onemenu.optString("typ").toLowerCase();
                    codeMenu = codeMenu.isEmpty() ? type : codeMenu;
                    String target = onemenu.optString("tar");

                    // Upsert by server id: a known menu gets every field overwritten, an unknown
                    // one is inserted. The value insert returns is kept as its id and later used
                    // in the update's where clause.
                    Menu2 menu = Menu2.findById(this.context, idMenu);
                    if (menu == null) {
                        menu = new Menu2(idMenu, codeMenu, name, order, type, target);
                        if (FmDatabase.getInstance(this.context) != null)
                            menu.id = FmDatabase.getInstance(this.context).insert("menu", menu.toContentValues());
                    } else {
                        menu.name = name;
                        menu.code = codeMenu;
                        menu.order = order;
                        menu.target = target;
                        menu.type = type;
                        if (FmDatabase.getInstance(this.context) != null)
                            FmDatabase.getInstance(this.context).update("menu", menu.toContentValues(), "`id`=" + menu.id);
                    }

                    // Only the links of menus present in this payload are cleared, and those links
                    // are rebuilt from the "hig" array below. Links belonging to menus not in the
                    // payload are left as they are.
                    if (FmDatabase.getInstance(this.context) != null)
                        FmDatabase.getInstance(this.context).delete("highlight_menu", "`id_menu`=" + idMenu);

                    // On parse les highlights du menu
                    JSONArray highlights = onemenu.optJSONArray("hig");
                    if (highlights != null) {
                        for (int j = 0; j < highlights.length(); j++) {
                            JSONObject onehighlight = highlights.getJSONObject(j);
                            long highlightId = onehighlight.getLong("id");
                            // Server timestamps are in seconds and are stored as milliseconds, so
                            // dts 1500000000 becomes 1500000000000. A missing "dts", "dte", "pos",
                            // "typ" or "tar" throws and aborts the whole pass.
                            long time_start = onehighlight.getLong("dts") * 1000;
                            long time_end = onehighlight.getLong("dte") * 1000;
                            int order2 = onehighlight.getInt("pos");
                            String type_h = onehighlight.getString("typ");
                            JSONObject target2 = onehighlight.getJSONObject("tar");
                            String code = target2.optString("cod");
                            long idTarget = target2.optLong("id");
                            String title = target2.optString("tit");
                            String subtitle = target2.optString("sub");
                            String url = target2.optString("url");
                            String image = target2.optString("img");
                            Highlight hig = Highlight.findById(this.context, highlightId);
                            if (hig == null) {
                                // TypeHighlight.getValue maps the raw "typ" string to the enum.
                                // The image URL is the highlight base URL joined with the relative
                                // name.
                                hig = new Highlight(highlightId, time_start, time_end, order2, TypeHighlight.getValue(type_h), code, idTarget, url, title, subtitle, hightlightImgBaseUrl + image);
                                if (FmDatabase.getInstance(this.context) != null)
                                    hig.id = FmDatabase.getInstance(this.context).insert("highlight", hig.toContentValues());
                            } else {
                                hig.dateStart = time_start;
                                hig.dateEnd = time_end;
                                hig.position = order2;
                                hig.type = TypeHighlight.getValue(type_h);
                                hig.code = code;
                                hig.title = title;
                                hig.subtitle = subtitle;
                                hig.url = url;
                                hig.image = hightlightImgBaseUrl + image;
                                hig.idTarget = idTarget;
                                if (FmDatabase.getInstance(this.context) != null)
                                    FmDatabase.getInstance(this.context).update("highlight", hig.toContentValues(), "`id`=" + hig.id);
                            }
                            // The link row pairs the menu id (first) with the highlight id
                            // (second). A highlight listed under two menus gets one link row for
                            // each.
                            IdPairAlt idPairAlt = new IdPairAlt(idMenu, highlightId);
                            if (FmDatabase.getInstance(this.context) != null) {
                                ContentValues cv = new ContentValues();
                                cv.put("`id_highlight`", idPairAlt.second);
                                cv.put("`id_menu`", idPairAlt.first);
                                FmDatabase.getInstance(this.context).insert("highlight_menu", cv);
                            }
                        }
                    }
                }

                for (int i = 0; i < rubrics.length(); i++) {
                    JSONObject onerubric = rubrics.getJSONObject(i);
                    // The id is read with getInt and widened to long, unlike the menu and picto
                    // ids, which are read with getLong.
                    long id = onerubric.getInt("id");
                    String name = onerubric.getString("nam");
                    String c = onerubric.getString("col");
                    // An empty "col" is stored as colour 0. Otherwise Color.parseColor converts
                    // it, for example "#FF0000" to 0xFFFF0000. A string it cannot parse throws
                    // IllegalArgumentException, which rolls back the pass.
                    int color = c.isEmpty() ? 0 : Color.parseColor(c);
                    Rubric rubric = Rubric.findById(this.context, id);
                    if (rubric == null) {
                        rubric = new Rubric(id, name, color);
                        if (FmDatabase.getInstance(this.context) != null)
                            rubric.id = FmDatabase.getInstance(this.context).insert("rubric", rubric.toContentValues());
                    } else {
                        rubric.color = color;
                        rubric.name = name;
                        if (FmDatabase.getInstance(this.context) != null)
                            FmDatabase.getInstance(this.context).update("rubric", rubric.toContentValues(), "`id`=" + rubric.id);
                    }
                }

                // Pictograms follow the same upsert-by-id rule as rubrics. The image is stored as
                // the picto base URL plus the relative name.
                for (int i = 0; i < pictos.length(); i++) {
                    JSONObject onepicto = pictos.getJSONObject(i);
                    long idPicto = onepicto.getLong("id");
                    long tag = onepicto.getLong("tag");
                    int order3 = onepicto.getInt("ord");
                    String image2 = onepicto.getString("img");
                    Pictogram picto = Pictogram.getPictogramById(this.context, idPicto);
                    if (picto == null) {
                        // The value insert returns is kept in pictoId, the column later used in
                        // the update's where clause.
                        picto = new Pictogram(idPicto, tag, order3, pictoBaseUrl + image2);
                        if (FmDatabase.getInstance(this.context) != null)
                            picto.pictoId = FmDatabase.getInstance(this.context).insert("picto", picto.toContentValues());
                    } else {
                        picto.tagId = tag;
                        picto.image = pictoBaseUrl + image2;
                        picto.order = order3;
                        if (FmDatabase.getInstance(this.context) != null)
                            FmDatabase.getInstance(this.context).update("picto", picto.toContentValues(), "`id`=" + picto.pictoId);
                    }
                }

                // Playlist ids are strings, so lookups go by string id. The update's where clause
                // escapes both values with sqlEscapeString before concatenating them into SQL.
                for (int i = 0; i < playlists.length(); i++) {
                    JSONObject oneplaylist = playlists.getJSONObject(i);
                    String idPlaylist = oneplaylist.getString("id");
                    String namePlaylist = oneplaylist.getString("nam");
                    Playlist playlist = Playlist.findById(this.context, idPlaylist);
                    if (playlist == null) {
                        playlist = new Playlist(idPlaylist, namePlaylist);
                        if (FmDatabase.getInstance(this.context) != null)
                            FmDatabase.getInstance(this.context).insert("playlist", playlist.toContentValues());
                    } else {
                        playlist.name = namePlaylist;
                        if (FmDatabase.getInstance(this.context) != null)
                            FmDatabase.getInstance(this.context).update("playlist",
                                    playlist.toContentValues(),
                                    "`id`=" + DatabaseUtils.sqlEscapeString(playlist.id)
                                            + " AND `name`=" + DatabaseUtils.sqlEscapeString(playlist.name));
                    }
                }
                /**
                 * Ads
                 */
                int intersFrequency = ads.optInt("interstitial_display_frequency");
                // Each ad setting is an upsert keyed by its TypeAdvertising constant. A stored row
                // has its value replaced. A missing row is created with the type that getValue
                // resolves from the constant's name. Missing JSON keys fall back to 0 via optInt.
                AdvertisingValue advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.INTER_DISPLAY_FREQUENCY);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.INTER_DISPLAY_FREQUENCY.toString()), intersFrequency).insert(context);
                } else {
                    advertisingValue.value = intersFrequency;
                    advertisingValue.update(context);
                }

                int intersAdtech = ads.optInt("interstitial_use_adtech");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.INTER_ADTECH);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.INTER_ADTECH.toString()), intersAdtech).insert(context);
                } else {
                    advertisingValue.value = intersAdtech;
                    advertisingValue.update(context);
                }

                int intersInmobi = ads.optInt("interstitial_use_inmobi");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.INTER_INMOBI);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.INTER_INMOBI.toString()), intersInmobi).insert(context);
                } else {
                    advertisingValue.value = intersInmobi;
                    advertisingValue.update(context);
                }

                int bannersAdtech = ads.optInt("banner_use_adtech");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.BANN_ADTECH);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.BANN_ADTECH.toString()), bannersAdtech).insert(context);
                } else {
                    advertisingValue.value = bannersAdtech;
                    advertisingValue.update(context);
                }

                int bannersInmobi = ads.optInt("banner_use_inmobi");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.BANN_INMOBI);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.BANN_INMOBI.toString()), bannersInmobi).insert(context);
                } else {
                    advertisingValue.value = bannersInmobi;
                    advertisingValue.update(context);
                }

                int nativeAdtech = ads.optInt("native_use_adtech");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.NATIVE_ADTECH);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.NATIVE_ADTECH.toString()), nativeAdtech).insert(context);
                } else {
                    advertisingValue.value = nativeAdtech;
                    advertisingValue.update(context);
                }

                int nativeInmobi = ads.optInt("native_use_inmobi");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.NATIVE_INMOBI);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.NATIVE_INMOBI.toString()), nativeInmobi).insert(context);
                } else {
                    advertisingValue.value = nativeInmobi;
                    advertisingValue.update(context);
                }

                // The two native positions are stored as the raw integers from the payload, with
                // no range check.
                int natifPosition1 = ads.optInt("native_position_1");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.NATIVE_POS_1);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.NATIVE_POS_1.toString()), natifPosition1).insert(context);
                } else {
                    advertisingValue.value = natifPosition1;
                    advertisingValue.update(context);
                }

                int natifPosition2 = ads.optInt("native_position_2");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.NATIVE_POS_2);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.NATIVE_POS_2.toString()), natifPosition2).insert(context);
                } else {
                    advertisingValue.value = natifPosition2;
                    advertisingValue.update(context);
                }

                // The video interstitial capping value is stored unchanged. Only the splash
                // timeout below is scaled.
                int videoDiffusion = ads.optInt("capping_inter_video");
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.CAPPING_VIDEO_INTER);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.CAPPING_VIDEO_INTER.toString()), videoDiffusion).insert(context);
                } else {
                    advertisingValue.value = videoDiffusion;
                    advertisingValue.update(context);
                }

                // The splash timeout comes in seconds and is stored in milliseconds, so 3 becomes
                // 3000 and a missing key becomes 0.
                int splashTimeout = ads.optInt("splash_timeout") * 1000;
                advertisingValue = AdvertisingValue.getByType(context, TypeAdvertising.SPLASH_TIMEOUT);
                if (advertisingValue == null) {
                    new AdvertisingValue(TypeAdvertising.getValue(TypeAdvertising.SPLASH_TIMEOUT.toString()), splashTimeout).insert(context);
                } else {
                    advertisingValue.value = splashTimeout;
                    advertisingValue.update(context);
                }

                /**
                 * Partners
                 */
                JSONObject jsonHome = partners.optJSONObject("home");
                // Partners are keyed by screen type: 0 for home, 1 for news, 2 for flash. Each
                // section is optional, but once present its "htm", "redirect", "start" and "end"
                // are all required. Start and end are converted from seconds to milliseconds.
                if (jsonHome != null) {
                    String html = jsonHome.getString("htm");
                    // Only exactly 1 enables redirect. Values 0, 2 or any other number give false.
                    boolean redirect = (jsonHome.getInt("redirect") == 1);
                    Partner partnerHome = Partner.getByScreenType(context, 0L, false);
                    long start = jsonHome.getLong("start") * 1000;
                    long end = jsonHome.getLong("end") * 1000;
                    // For the home screen, an empty html removes any stored partner instead of
                    // saving an empty one. A non-empty html is upserted.
                    if (html.isEmpty()) {
                        if (partnerHome != null) partnerHome.delete(context);
                    } else {
                        if (partnerHome == null) {
                            new Partner(html, 0L, redirect, start, end).insert(context);
                        } else {
                            partnerHome.setHtml(html);
                            partnerHome.setRedirect(redirect);
                            partnerHome.setStart(start);
                            partnerHome.setEnd(end);
                            partnerHome.update(context);
                        }
                    }
                }

                JSONObject jsonNews = partners.optJSONObject("news");
                if (jsonNews != null) {
                    String html = jsonNews.getString("htm");
                    boolean redirect = (jsonNews.getInt("redirect") == 1);
                    Partner partnerNews = Partner.getByScreenType(context, 1L, false);
                    long start = jsonNews.getLong("start") * 1000;
                    long end = jsonNews.getLong("end") * 1000;
                    // Unlike home, the news partner is upserted even when its html is empty.
                    if (partnerNews == null) {
                        new Partner(html, 1L, redirect, start, end).insert(context);
                    } else {
                        partnerNews.setHtml(html);
                        partnerNews.setRedirect(redirect);
                        partnerNews.setStart(start);
                        partnerNews.setEnd(end);
                        partnerNews.update(context);
                    }
                }

                JSONObject jsonFlash = partners.optJSONObject("flash");
                if (jsonFlash != null) {
                    String html = jsonFlash.getString("htm");
                    boolean redirect = (jsonFlash.getInt("redirect") == 1);
                    long start = jsonFlash.getLong("start") * 1000;
                    long end = jsonFlash.getLong("end") * 1000;

                    // The flash partner is looked up after its fields are read, but it follows the
                    // same upsert rule as news, with no empty-html removal.
                    Partner partnerFlash = Partner.getByScreenType(context, 2L, false);
                    if (partnerFlash == null) {
                        new Partner(html, 2L, redirect, start, end).insert(context);
                    } else {
                        partnerFlash.setHtml(html);
                        partnerFlash.setRedirect(redirect);
                        partnerFlash.setStart(start);
                        partnerFlash.setEnd(end);
                        partnerFlash.update(context);
                    }
                }
            } catch (Exception e) {
                // Covers failures from any section inside the transaction, whether JSON, colour
                // parsing or database errors.
                Log.d("FM-MOBILE", "Exception", e);
                // A section that fails drops the whole pass, so the stored configuration stays.
                FmDatabase.rollbackTransaction();
                // Rethrowing hands the error to the outer catch, so the caller receives
                // Response.error and not a success Bundle.
                throw e;
            }
            // Reached only when every section above finished without throwing.
            FmDatabase.getInstance(this.context).commitTransaction();

            // This flag is the only content of the Bundle. Receivers and deliverResult check it to
            // tell success apart.
            extras.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);

            // A null cache entry means Volley keeps nothing from this response in its cache, so
            // every request reparses fresh data.
            return Response.success(extras, null);

        } catch (Exception e) {
            // Wraps the cause so the error path still exposes the original exception, for example
            // a JSONException for a missing top-level key.
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * Turns a result Bundle into a local broadcast. getBoolean defaults to false, so a Bundle
     * without the success flag broadcasts without touching the last-update preference.
     */
    @Override
    public final void deliverResult(Bundle extras) {
        Intent intent = new Intent("net.valsavik.mobile.GET_APP_CONFIG");
        // The category is the app's own package name, so a receiver must register for both this
        // action and this category to get the broadcast.
        intent.addCategory(this.context.getPackageName());
        intent.putExtras(extras);
        // The timestamp is stored in milliseconds since the epoch, matching the scale used for the
        // other times stored by this pass.
        if (extras.getBoolean("net.valsavik.mobile.EXTRA_SUCCESS")) {
            FmPreferences.putLong(this.context, "last_appconfig_update", System.currentTimeMillis());
        }
        // LocalBroadcastManager delivers only inside this process. The intent never leaves the
        // app.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }


}
