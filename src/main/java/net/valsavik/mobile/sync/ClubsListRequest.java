/*
 * Rebuilds the local list of championships, countries and clubs from one server response, and
 * tells the app whether that worked. parseResponse reads the base image URLs and three JSON
 * arrays. It empties the club and club–championship tables, then upserts championships and
 * countries and re-inserts each club with its championship links, all in one database transaction.
 * It stores the outcome as a boolean in a Bundle. deliverResult broadcasts that Bundle locally
 * and, on success, records the sync time that HomeContentRequest later compares with the server's
 * club-list timestamp.
 */
package net.valsavik.mobile.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.ranking.IdPair;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.commons.FmPreferences;

public final class ClubsListRequest extends ApiCallback {
	
	public ClubsListRequest(Context context){
		super(context);
	}

	@Override
	public Response<Bundle> parseResponse(NetworkResponse response) {

		// The body is decoded as UTF-8 whatever charset the response headers name.
		String jsonString = new String(response.data, org.apache.commons.io.Charsets.UTF_8);

		try {
			Bundle data = new Bundle();
			JSONObject resultObject = new JSONObject(jsonString);

			// Any missing key or malformed JSON up to the transaction throws to the outer catch,
			// which returns a Volley error and writes nothing.
			JSONObject baseurlObject = resultObject.getJSONObject("baseurl");

			String countryImgUrl = baseurlObject.getString("countryimg");
			String teamImgUrl = baseurlObject.getString("teamimg");
			baseurlObject.getString("teamimgtn");
			
			JSONArray championshipArray = resultObject.getJSONArray("championships");
			JSONArray countryArray = resultObject.getJSONArray("countries");
			JSONArray teamArray = resultObject.getJSONArray("teams");

			FmDatabase.getInstance(context);
			FmDatabase.beginTransaction();
			// Stays false unless every loop below finishes, so a rolled-back parse still returns a
			// success Response but with EXTRA_SUCCESS false.
			boolean parsed = false;

			try {
				if (FmDatabase.getInstance(context) != null) {
					// The tables are emptied before parsing. A failure partway through rolls
					// back, keeping the teams stored before.
					FmDatabase.delete("championship_team", null);
				}
				if (FmDatabase.getInstance(context) != null) {
					FmDatabase.delete("team", null);
				}
				
				for (int i = 0; i < championshipArray.length(); i++) {
					JSONObject championshipObject = championshipArray.getJSONObject(i);
					
					long id = championshipObject.getInt("id");
					int sort = championshipObject.getInt("ord");
					int inFm = championshipObject.getInt("dfm");
					long countryId = championshipObject.getLong("cou");
					String name = championshipObject.getString("nam");
					String type = championshipObject.getString("typ");
					String color = championshipObject.getString("col");
					int isTop = championshipObject.getInt("top");
					
					// An empty colour string leaves 0. A value such as "#FF0000" parses to
					// 0xFFFF0000; an unparsable one throws IllegalArgumentException, which rolls
					// back the whole transaction.
					int colorInt = 0;
					if (!color.isEmpty()) {
						colorInt = Color.parseColor(color);	
					}
					
					// Championships are upserted rather than cleared, so rows for ids absent from
					// this response stay in the table.
					Championship championshipFromBase = Championship.findById(context, id);
					if (championshipFromBase != null) {
						championshipFromBase.position = sort;
						championshipFromBase.inFm = inFm;
						championshipFromBase.idCountry = countryId;
						championshipFromBase.name = name;
						championshipFromBase.type = type;
						championshipFromBase.color = colorInt;
						championshipFromBase.top = isTop;
						championshipFromBase.update(context);
					} else {
						Championship champ = new Championship(id,sort, countryId, name, type, inFm, colorInt, isTop);
						champ.insert(context);
					}
				}

				for (int i = 0; i < countryArray.length(); i++) {
					JSONObject countryObject = countryArray.getJSONObject(i);

					long countryId = countryObject.getInt("id");
					String countryName = countryObject.getString("nam");
					String countryImgUrlRaw = countryObject.getString("img");
					int countrySort = countryObject.getInt("ord");

					Country countryFromBase = Country.findById(context, countryId);
					if (countryFromBase != null) {
						countryFromBase.name = countryName;
						// The stored image is the shared base plus the per-country file name, e.g.
						// base "…/c/" and "fr.png" give "…/c/fr.png".
						countryFromBase.image = countryImgUrl + countryImgUrlRaw;
						countryFromBase.sort = countrySort;
						if (FmDatabase.getInstance(context) != null) {
							FmDatabase.update("country", countryFromBase.toContentValues(), "`id`=" + countryFromBase.id);
						}
					} else {
						Country country = new Country(countryId, countryName, countrySort, countryImgUrl + countryImgUrlRaw);
						if (FmDatabase.getInstance(context) != null) {
							// The row id that insert returns replaces the id from the JSON on the
							// in-memory object only.
							country.id = FmDatabase.insert("country", country.toContentValues());
						}
					}
				}

				for (int i = 0; i < teamArray.length(); i++) {
					JSONObject teamObject = teamArray.getJSONObject(i);

					JSONArray championshipIdsArray = teamObject.getJSONArray("cha");

					long id = teamObject.getInt("id");
					String name = teamObject.getString("nam");
					String imgUrlRaw = teamObject.getString("img");

					Team teamFromBase = Team.findById(context, id);
					if (teamFromBase != null) {
						teamFromBase.name = name;
						// An empty img stores "" rather than the bare base URL, so no club points
						// at the image folder itself.
						if (!imgUrlRaw.isEmpty())
							teamFromBase.image = teamImgUrl + imgUrlRaw;
						else
							teamFromBase.image = "";
						teamFromBase.update(context);
					} else {
						Team team;
						if (!imgUrlRaw.isEmpty())
							team = new Team(id, name, teamImgUrl + imgUrlRaw, null, null, null, 0, 0, 0, null, null);
						else
							team = new Team(id, name, "", null, null, null, 0, 0, 0, null, null);
						team.insert(context);
					}

					// The link table was emptied above, so each id in "cha" inserts one row for
					// this club; a club listed in two championships gets two rows.
					for (int j = 0; j < championshipIdsArray.length(); j++) {
						long championshipId = championshipIdsArray.getLong(j);
						IdPair championship_team = new IdPair(id, championshipId);
						if (FmDatabase.getInstance(context) != null) {
							ContentValues values = new ContentValues();
							values.put("`team_id`", championship_team.first);
							values.put("`championship_id`", championship_team.second);
							FmDatabase.insert("championship_team", values);
						}
					}
				}
				parsed = true;

				FmDatabase.getInstance(context);
				FmDatabase.commitTransaction();
			} catch (Exception e) {
				// Rolls back the deletes too, so the earlier clubs and links come back.
				Log.d("FM-MOBILE", "Exception", e);
				FmDatabase.rollbackTransaction();
			}
			
			data.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", parsed);
			return Response.success(data, null);
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	public void deliverResult(Bundle data) {
		Intent i = new Intent("net.valsavik.mobile.GET_LIST_CLUBS");
		i.addCategory(context.getPackageName());
		i.putExtras(data);
		
		// Only a successful parse records the time in milliseconds, so a failed one makes
		// HomeContentRequest ask for the list again on its next run.
		if (data.getBoolean("net.valsavik.mobile.EXTRA_SUCCESS")) {
			FmPreferences.putLong(context, "last_listclub_update", System.currentTimeMillis());
		}
		
		// Receivers must register for this action and for the package-name category to get the
		// Bundle.
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
}
