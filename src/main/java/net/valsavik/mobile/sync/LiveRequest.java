/*
 * Parses a live-scores response grouped by championship, mirrors it into the local database, and
 * announces the outcome with a local broadcast. parseResponse does all its writes inside one
 * FmDatabase transaction: it clears the stored matches, then for each match under each
 * championship it rebuilds that match's menu rows and updates or inserts the match. Any parse or
 * database exception rolls the transaction back and becomes a Volley error. On success,
 * deliverResult broadcasts a Bundle carrying the success flag.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.menu.MatchMenu;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveRequest extends ApiCallback {

	public LiveRequest(Context pContext) {
		super(pContext);
	}

	@Override
	public final Response<Bundle> parseResponse(NetworkResponse pResponse) {
		Bundle result = new Bundle();
		String jsonData = new String(pResponse.data, org.apache.commons.io.Charsets.UTF_8);
		FmDatabase bdd = FmDatabase.getInstance(context);
		// The transaction opens before the JSON is parsed, so a malformed body and a failed write
		// both end in the rollback in the catch block.
		bdd.beginTransaction();

		try {
			JSONObject json = new JSONObject(jsonData);
			JSONArray championships = json.getJSONArray("items");

			// Matches are cleared only after the top-level items array has been read, and before
			// any match row is written.
			Match.deleteAll(context);

			Log.d("apilive", "apilive");

			for (int i = 0; i < championships.length(); i++) {
				JSONObject currentChampionships = championships
						.getJSONObject(i);
				long championshipId = currentChampionships.getLong("cha");
				JSONArray matches = championships.getJSONObject(i)
						.getJSONArray("mat");

				for (int j = 0; j < matches.length(); j++) {
					JSONObject currentMatches = matches.getJSONObject(j);
					// id is required, and a missing one fails the whole response. The other
					// fields fall back to 0 or "" when absent.
					long matchId = currentMatches.getInt("id");
					int state = currentMatches.optInt("sta");
					String period = currentMatches.optString("per");
					long team1Id = currentMatches.optInt("te1");
					long team2Id = currentMatches.optLong("te2");
					int score1 = currentMatches.optInt("sc1");
					int score2 = currentMatches.optInt("sc2");
					int scorePenalty1 = currentMatches.optInt("sp1");
					int scorePenalty2 = currentMatches.optInt("sp2");
					int withExtraTime = currentMatches.optInt("pro");
					int withPenalties = currentMatches.optInt("pen");
					// dt is scaled by 1000 before it is stored, so a dt of 90 becomes 90000, and a
					// missing dt stays 0.
					long date = currentMatches.optLong("dt") * 1000;
					int minute = currentMatches.optInt("min");
					int minuteExtraTime = currentMatches.optInt("mex");
					JSONArray menus = currentMatches.optJSONArray("men");

					// The match's menu rows are deleted before re-insertion, so they end up
					// matching this response's men list, and a match without men is left with
					// none. An entry that is not an Integer fails the cast, and with it the whole
					// response.
					MatchMenu.deleteByMatch(context, matchId);
					if (menus != null) {
						for (int k = 0; k < menus.length(); k++) {
							new MatchMenu((Integer) menus.get(k), matchId)
									.insert(context);
						}
					}

					// An existing row has only these live fields overwritten. A new row gets these
					// fields plus 0 or "" for every other constructor argument.
					Match match = Match.getById(context, matchId);
					if (match != null) {
						// update
						match.setChampionshipId(championshipId);
						match.setState(state);
						match.setPeriod(period);
						match.setTeam1Id(team1Id);
						match.setTeam2Id(team2Id);
						match.setScore1(score1);
						match.setScore2(score2);
						match.setPenaltyScore1(scorePenalty1);
						match.setPenaltyScore2(scorePenalty2);
						match.setWithProlongation(withExtraTime);
						match.setWithPenalty(withPenalties);
						match.setDate(date);
						match.setMinute(minute);
						match.setMinuteExtra(minuteExtraTime);
						match.update(context);
					} else {
						// insert
						new Match(matchId, championshipId, state, period,
								team1Id, team2Id, score1, score2, scorePenalty1,
								scorePenalty2, withExtraTime, withPenalties,
								date, minute, minuteExtraTime, "", 0, "", 0, "",
								"", "", 0, 0, "", "", 0, 0, 0, 0)
								.insert(context);
					}

				}
			}

			FmDatabase.getInstance(context).commitTransaction();
			result.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
			return Response.success(result, null);
		} catch (Exception e) {
			FmDatabase.rollbackTransaction();
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	public final void deliverResult(Bundle pData) {
		// Receivers must filter on both this action and the app's package category to get the
		// Bundle.
		Intent localIntent = new Intent("net.valsavik.mobile.ACTION_GET_LIVES");
		localIntent.addCategory(context.getPackageName());
		localIntent.putExtras(pData);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}
}
