/*
 * Stores search results for players, teams and championships in the local database and broadcasts
 * the ids found. parseResponse opens one transaction and upserts each section present in the
 * response, recording the server's count and the ordered id list per section, then commits. Any
 * exception rolls everything back and yields a Volley error. The fromScratch flag given at
 * construction is echoed in the bundle for the receivers of deliverResult's broadcast.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypePlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results API callback
 */
public final class SearchResultsRequest extends ApiCallback {

    /**
     * Passed unchanged to the result bundle under "from_scratch"; parsing never reads it.
     */
    private boolean fromScratch;

    /**
     * Constructor
     * 
     * @param context
     *            The context
     */
    public SearchResultsRequest(final Context context, final boolean fromScratch) {
        super(context);
        this.fromScratch = fromScratch;
    }

    @Override
    public Response<Bundle> parseResponse(
            NetworkResponse response) {
        Response<Bundle> result;

        final Bundle data = new Bundle();
        final String json = new String(response.data, org.apache.commons.io.Charsets.UTF_8);

        FmDatabase.getInstance(context);
        // The transaction begins before the try so that the catch can roll it back whatever step
        // fails, including parsing the JSON body.
        FmDatabase.beginTransaction();

        try {
            final JSONObject root = new JSONObject(json);
            final JSONObject baseUrl = root.getJSONObject("baseurl");

            final String basePlayerImageUrl = baseUrl.getString("playerimg");
            final String baseTeamImageUrl = baseUrl.getString("teamimg");

            // Extract the players
            final JSONObject items = root.optJSONObject("players");
            // Each section is optional; an absent "players" object leaves both its count and its
            // id list out of the bundle, which a receiver can tell apart from an empty list.
            if (items != null) {
                final int count = items.getInt("count");
                final JSONArray jsonArray = items.getJSONArray("items");

                // The count is taken from the response as sent and not checked against the items,
                // so it can differ from the size of the id list.
                data.putInt("net.valsavik.mobile.EXTRA_COUNT_PLAYERS",
                        count);

                ArrayList<Long> playerIds = new ArrayList<Long>();
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    long id = jsonObject.getLong("id");
                    String name = jsonObject.getString("nam");
                    // Only id and name are required for a player; the other fields default to 0 or
                    // an empty string, so a missing image leaves just the base URL.
                    int age = jsonObject.optInt("age");
                    int matches = jsonObject.optInt("nma");
                    int goals = jsonObject.optInt("ngo");
                    int rank = jsonObject.optInt("ord");
                    String image = jsonObject.optString("img");

                    final Player player = Player.getPlayerById(context, id);
                    if (player == null) {
                        // A player first seen in a search is stored with type OTHER, team 0 and
                        // empty names and body data.
                        new Player(id, TypePlayer.OTHER, name, basePlayerImageUrl + image, age, matches, goals,
                                0, 0, rank, "", "", 0, 0, 0, "", "").save(context);
                    } else {
                        // Position, team and personal details stored by a player detail request
                        // are left as they are; only the search fields are refreshed.
                        player.name = name;
                        player.age = age;
                        player.nbMatch = matches;
                        player.nbGoals = goals;
                        player.image = basePlayerImageUrl + image;
                        player.update(context);
                        player.order = rank;
                    }

                    playerIds.add(id);
                }
                data.putSerializable("net.valsavik.mobile.EXTRA_PLAYERS",
                        playerIds);
            }

            // Extract the teams
            final JSONObject items2 = root.optJSONObject("teams");
            if (items2 != null) {
                final int count = items2.getInt("count");
                final JSONArray jsonArray = items2.getJSONArray("items");

                data.putInt("net.valsavik.mobile.EXTRA_COUNT_TEAMS",
                        count);

                ArrayList<Long> teamIds = new ArrayList<Long>();
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    long id = jsonObject.getLong("id");
                    String name = jsonObject.getString("nam");
                    String president = jsonObject.optString("pre");
                    String coach = jsonObject.optString("coa");
                    int year = jsonObject.optInt("yea");
                    String stadiumName = jsonObject.optString("stn");
                    int stadiumCapacity = jsonObject.optInt("stc");
                    int stadiumVAffluence = jsonObject.optInt("stv");
                    String webSite = jsonObject.optString("url");
                    String image = jsonObject.optString("img");
                    // "pal" is kept as raw JSON text; when absent, a new team gets null and an
                    // existing team keeps its stored value.
                    JSONArray historic = jsonObject.optJSONArray("pal");

                    Team team = Team.findById(context, id);
                    if (team == null) {
                        if (historic != null) {
                            team = new Team(id, name, baseTeamImageUrl + image, president, coach,
                                    stadiumName, stadiumVAffluence, year, stadiumCapacity,
                                    historic.toString(), webSite);
                        } else {
                            team = new Team(id, name, baseTeamImageUrl + image, president, coach,
                                    stadiumName, stadiumVAffluence, year, stadiumCapacity,
                                    null, webSite);
                        }
                        team.insert(context);
                    } else {
                        // The update touches name, president, coach, year, palmares and image
                        // only; stadium data and website are written only when the team is first
                        // inserted.
                        team.name = name;
                        team.presidentName = president;
                        team.coachName = coach;
                        team.year = year;
                        if (historic != null) {
                            team.palmares = historic.toString();
                        }
                        team.image = baseTeamImageUrl + image;
                        team.update(context);
                    }

                    teamIds.add(id);
                }
                data.putSerializable("net.valsavik.mobile.EXTRA_TEAMS", teamIds);
            }

            // Extract the championships
            final JSONObject items3 = root.optJSONObject("championships");
            if (items3 != null) {
                final int count = items3.getInt("count");
                final JSONArray jsonArray = items3.getJSONArray("items");

                data.putInt("net.valsavik.mobile.EXTRA_COUNT_CHAMPIONSHIPS",
                        count);

                ArrayList<Long> championshipIds = new ArrayList<Long>();
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // The championship id is read with getInt and widened to long.
                    long id = jsonObject.getInt("id");
                    int rank = jsonObject.getInt("ord");
                    int dfm = jsonObject.getInt("dfm");
                    long cou = jsonObject.getLong("cou");
                    String name = jsonObject.getString("nam");
                    String type = jsonObject.getString("typ");
                    String colorText = jsonObject.getString("col");
                    int top = jsonObject.getInt("top");

                    // An empty color string leaves 0; anything else goes through Color.parseColor,
                    // which throws on an unknown format and so rolls back the whole search.
                    int color = 0;
                    if (!colorText.isEmpty())
                        color = Color.parseColor(colorText);

                    // Championships are looked up by id and then either updated in every parsed
                    // field or inserted.
                    Championship c = Championship.findById(context, id);
                    if (c != null) {
                        c.position = rank;
                        c.inFm = dfm;
                        c.idCountry = cou;
                        c.name = name;
                        c.type = type;
                        c.color = color;
                        c.top = top;
                        c.update(context);
                    } else {
                        c = new Championship(id, rank, cou, name, type, dfm, color, top);
                        c.insert(context);
                    }

                    championshipIds.add(id);
                }
                data.putSerializable("net.valsavik.mobile.EXTRA_CHAMPIONSHIPS",
                        championshipIds);
            }

            // The commit covers all three sections, so a failure in a later section also undoes
            // the earlier ones.
            FmDatabase.getInstance(context);
            FmDatabase.commitTransaction();

            // The flag is added only after a successful commit, so an error result never carries
            // it.
            data.putBoolean("from_scratch", fromScratch);
            data.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
            result = Response.success(data, null);
        } catch (final Exception e) {
            FmDatabase.rollbackTransaction();
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    @Override
    public void deliverResult(Bundle data) {
        Intent intent = new Intent(
                "net.valsavik.mobile.GET_SEARCH_RESULTS");
        intent.addCategory(context.getPackageName());
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
