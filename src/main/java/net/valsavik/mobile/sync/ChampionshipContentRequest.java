/*
 * Parses the JSON body of one championship response and mirrors it into the local database, then
 * broadcasts the outcome inside the app. parseResponse decodes the bytes and upserts the
 * championship row, then its matchdays, then each round's matches with their players and actions,
 * and finally the standings. Each row is looked up by id and updated, or inserted when absent.
 * Matchdays are written before rounds because each round reads its day's name back from the
 * database. On success a Bundle carrying a success flag and the last round id is returned, and
 * deliverResult sends it as a local broadcast.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.MatchAction;
import net.valsavik.mobile.objects.Matchday;
import net.valsavik.mobile.objects.PlayerAction;
import net.valsavik.mobile.objects.enums.TypeAction;
import net.valsavik.mobile.objects.ranking.Ranking;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a championship-content network response into local rows and reports the outcome to in-app
 * listeners.
 */
public final class ChampionshipContentRequest extends ApiCallback {

	public ChampionshipContentRequest(Context context) {
		super(context);
	}

	@Override
	public final Response<Bundle> parseResponse(NetworkResponse response) {
		Bundle extras = new Bundle();
		// The body is decoded as UTF-8 whatever charset the response headers declare.
		String individualDataStr = new String(response.data, org.apache.commons.io.Charsets.UTF_8);
        // Every championship, matchday, match, action and ranking write below belongs to this one
        // transaction. The commit runs only after all arrays are parsed; an exception jumps to the
        // error response, which ends the transaction without it, so nothing is kept.
        FmDatabase.getInstance(context).beginTransaction();
        try {
            JSONObject championship = new JSONObject(individualDataStr).getJSONObject("championship");
            // The id is read as an int and widened to long, so an id outside the int range is not
            // carried through intact.
            long championshipId = championship.getInt("id");
            int order = championship.getInt("ord");
            int displayFmRating = championship.getInt("dfm");
            long countryId = championship.getLong("cou");
            String name = championship.getString("nam");
            String type = championship.getString("typ");
            String color = championship.getString("col");
            int topIsUp = championship.getInt("top");
            // An empty colour string leaves the colour at 0. A non-empty string must be in a
            // format Color.parseColor accepts, otherwise it throws IllegalArgumentException and
            // the whole parse ends in the error response.
            int intColor = 0;
            if(!color.isEmpty()) {
                intColor = Color.parseColor(color);
            }

            // This is an upsert: an existing championship has every server field overwritten, and
            // an unknown id is inserted with the same values.
            Championship c = Championship.findById(context, championshipId);
            if(c != null) {
                c.position = order;
                c.inFm = displayFmRating;
                c.idCountry = countryId;
                c.name = name;
                c.type = type;
                c.color = intColor;
                c.top = topIsUp;
                c.update(context);
            } else {
                Championship ch = new Championship(championshipId, order, countryId, name, type,
                        displayFmRating, intColor, topIsUp);
                ch.insert(context);
            }

            JSONObject tempJSON;
            // On récupère les journées
            JSONArray daysArray = championship.getJSONArray("jou");
            for (int i = 0; i < daysArray.length(); i++) {
                tempJSON = daysArray.getJSONObject(i);
                long dayId = tempJSON.getLong("id");
                String label = tempJSON.getString("txt");
                // Matchdays are keyed by both championship and id, so the same day id under
                // another championship is a separate row.
                Matchday day = Matchday.findByChampionshipAndId(context, championshipId, dayId);
                if(day == null) {
                    day = new Matchday(dayId, label, championshipId);
                    if (FmDatabase.getInstance(context) != null) {
                        // The value returned by the insert replaces the id on the object. When the
                        // database instance is null, nothing is written and no error is raised.
                        day.id = FmDatabase.insert("day", day.toContentValues());
                    }
                } else {
                    day.name = label;
                    if (FmDatabase.getInstance(context) != null) {
                        // The where clause is built from the stored id, which is a number, so no
                        // quoting is involved.
                        FmDatabase.update("day", day.toContentValues(), "`id`=" + day.id);
                    }
                }
            }
            // On récupère les matches
            JSONArray roundsArray = championship.getJSONArray("res");
            String roundLabel;
            // These round values are declared outside the loop, so after it they hold the last
            // round's data. Rounds with jou 12 then 13 leave roundId at 13, which becomes
            // EXTRA_ROUND_ID. With an empty "res" array it stays 0.
            long roundId = 0;
            long roundDate=0;
            String roundDateLabel;
            for (int i = 0; i < roundsArray.length(); i++) {
                tempJSON = roundsArray.getJSONObject(i);
                roundId = tempJSON.getLong("jou");
                // Each round's "jou" must match a day saved by the loop above or already stored.
                // Otherwise day is null, the next line throws, and the whole parse falls into the
                // error response.
                Matchday day = Matchday.findByChampionshipAndId(context, championshipId, roundId);
                roundLabel = day.name;
                // Server times are in seconds and are multiplied to milliseconds. For example,
                // 3600 becomes 3,600,000.
                roundDate = tempJSON.getLong("dt") * 1000;
                roundDateLabel = tempJSON.getString("txt");
                JSONArray jsonMatches = tempJSON.getJSONArray("mat");
                for (int k = 0; k < jsonMatches.length(); k++) {
                    JSONObject jsonMatch = jsonMatches.getJSONObject(k);
                    // Only the match id is required, since getInt throws when it is missing. Every
                    // other match field uses opt* and falls back to 0 or an empty string when
                    // absent.
                    long matchId = jsonMatch.getInt("id");
                    long matchChampionshipId = jsonMatch.optLong("cha");
                    int state = jsonMatch.optInt("sta");
                    String period = jsonMatch.optString("per");
                    long team1Id = jsonMatch.optInt("te1");
                    long team2Id = jsonMatch.optLong("te2");
                    int score1 = jsonMatch.optInt("sc1");
                    int score2 = jsonMatch.optInt("sc2");
                    int penaltyScore1 = jsonMatch.optInt("sp1");
                    int penaltyScore2 = jsonMatch.optInt("sp2");
                    int withProlongation = jsonMatch.optInt("pro");
                    int withPenalty = jsonMatch.optInt("pen");
                    long date = jsonMatch.optLong("dt") * 1000;
                    int minute = jsonMatch.optInt("min");
                    int minuteExtra = jsonMatch.optInt("mex");

                    int nbComments = jsonMatch.optInt("nco");
                    String matchUrl = jsonMatch.optString("url");
                    String displayGoals1 = jsonMatch.optString("dg1");
                    String displayGoals2 = jsonMatch.optString("dg2");
                    // On update, only the fields read from the payload are changed. Fields the
                    // payload does not carry keep their stored values.
                    Match m = Match.getById(context, matchId);
                    if (m != null) {
                        m.setChampionshipId(matchChampionshipId);
                        m.setState(state);
                        m.setPeriod(period);
                        m.setTeam1Id(team1Id);
                        m.setTeam2Id(team2Id);
                        m.setScore1(score1);
                        m.setScore2(score2);
                        m.setPenaltyScore1(penaltyScore1);
                        m.setPenaltyScore2(penaltyScore2);
                        m.setWithProlongation(withProlongation);
                        m.setWithPenalty(withPenalty);
                        m.setDate(date);
                        m.setMinute(minute);
                        m.setMinuteExtra(minuteExtra);
                        m.setRoundLabel(roundLabel);
                        m.setNbComments(nbComments);
                        m.setUrl(matchUrl);
                        m.setDisplayGoals1(displayGoals1);
                        m.setDisplayGoals2(displayGoals2);
                        m.setRoundDate(roundDate);
                        m.setRoundDateLabel(roundDateLabel);
                        m.setRoundId(roundId);
                        m.update(context);
                    } else {
                        // A new match gets 0 or empty defaults for the constructor arguments the
                        // payload does not supply.
                        m = new Match(matchId, matchChampionshipId, state, period, team1Id, team2Id, score1, score2,
                                penaltyScore1, penaltyScore2, withProlongation, withPenalty, date, minute, minuteExtra,
                                roundLabel, 0, "", nbComments, matchUrl, displayGoals1, displayGoals2, roundId, roundDate,
                                roundDateLabel, "", 0, 0, 0, 0);
                        m.insert(context);
                    }
                    // Actions are optional. A missing "act" array yields null, and the loop
                    // condition then skips the loop entirely.
                    JSONArray actionsJson = jsonMatch.optJSONArray("act");
                    for (int j = 0; actionsJson != null && j < actionsJson.length(); j++) {
                        JSONObject actionJson = actionsJson.getJSONObject(j);
                        long actionId = actionJson.getLong("id");
                        int actionMinute = actionJson.getInt("min");
                        int actionMinuteExtra = actionJson.getInt("mex");
                        String actionTypeS = actionJson.getString("typ");
                        String actionLabel = actionJson.getString("txt");

                        // The scorer id stays 0 when the action has no "pl1" object, and 0 is what
                        // the action then stores.
                        long playerId = 0;
                        JSONObject playerJson = actionJson.optJSONObject("pl1");
                        if (playerJson != null) {
                            playerId = playerJson.getLong("id");
                            String playerName = playerJson.getString("nam");
                            long teamId = playerJson.getLong("tea");
                            // Players are upserted before the action that references them. If
                            // "pl1" is present, its id, name and team are all required.
                            PlayerAction playerAction = PlayerAction.getPlayerActionById(context, playerId);
                            if (playerAction == null) {
                                playerAction = new PlayerAction(playerId, playerName, teamId);
                                playerAction.save(context);
                            } else {
                                playerAction.name = playerName;
                                playerAction.teamId = teamId;
                                playerAction.update(context);
                            }
                        }

                        // The assist id likewise stays 0 when "pl2" is absent.
                        long assistId = 0;
                        playerJson = actionJson.optJSONObject("pl2");
                        if (playerJson != null) {
                            assistId = playerJson.getLong("id");
                            String playerName = playerJson.getString("nam");
                            long teamId = playerJson.getLong("tea");
                            PlayerAction playerAction = PlayerAction.getPlayerActionById(context, assistId);
                            if (playerAction == null) {
                                playerAction = new PlayerAction(assistId, playerName, teamId);
                                playerAction.save(context);
                            } else {
                                playerAction.name = playerName;
                                playerAction.teamId = teamId;
                                playerAction.update(context);
                            }
                        }


                        // Updating an existing action changes only its minute, extra minute, type
                        // and label. Its match and player ids keep their stored values.
                        MatchAction action = MatchAction.getById(context, actionId);
                        if (action == null) {
                            // The action type string is converted through TypeAction.getValue for
                            // both the insert and the update paths.
                            action = new MatchAction(context.getResources(), actionId, matchId, actionMinute,
                                    actionMinuteExtra, TypeAction.getValue(actionTypeS), actionLabel, playerId, assistId);
                            action.insert(context);
                        } else {
                            action.minute = actionMinute;
                            action.minuteExtra = actionMinuteExtra;
                            action.type = TypeAction.getValue(actionTypeS);
                            action.label = actionLabel;
                            action.update(context);
                        }
                    }
                }
            }

            // Every standings field is read with a get* call, so any missing key throws and rolls
            // back all the writes above.
            JSONArray rankingsJson = championship.getJSONArray("std");
            for (int i = 0; i < rankingsJson.length(); i++) {
                tempJSON = rankingsJson.getJSONObject(i);
                long rankingId = tempJSON.getLong("id");
                long teamId = tempJSON.getLong("tea");
                String group = tempJSON.getString("grp");
                int rank = tempJSON.getInt("rnk");
                int points = tempJSON.getInt("pts");
                int matchPlay = tempJSON.getInt("j");
                int matchWon = tempJSON.getInt("v");
                int matchDraw = tempJSON.getInt("n");
                int matchLost = tempJSON.getInt("d");
                int difference = tempJSON.getInt("dif");
                Ranking ranking = Ranking.findById(context, rankingId);
                if (ranking != null) {
                    ranking.championshipId = championshipId;
                    ranking.teamId = teamId;
                    ranking.groupLabel = group;
                    ranking.rank = rank;
                    ranking.points = points;
                    ranking.nbPlayed = matchPlay;
                    ranking.nbWin = matchWon;
                    ranking.nbNul = matchDraw;
                    ranking.nbDefeat = matchLost;
                    ranking.diffGoals = difference;
                    if (FmDatabase.getInstance(context) != null) {
                        // As with matchdays, the update is skipped without error when the database
                        // instance is null.
                        FmDatabase.update("ranking", ranking.toContentValues(), "`id`=" + ranking.id);
                    }
                } else {
                    ranking = new Ranking(rankingId, championshipId, teamId, group, rank, points,
                            matchPlay, matchWon, matchLost, matchDraw, difference);
                    if (FmDatabase.getInstance(context) != null) {
                        ranking.id = FmDatabase.insert("ranking", ranking.toContentValues());
                    }
                }
            }
            // The commit is reached only after all four sections have been parsed and written.
            FmDatabase.getInstance(context).commitTransaction();

            extras.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
            // The round id identifies the last round processed, not necessarily the current
            // matchday.
            extras.putLong("net.valsavik.mobile.EXTRA_ROUND_ID", roundId);
			// Passing a null cache entry means Volley does not cache this response.
			return Response.success(extras, null);
		} catch (Exception e) {
            // This catch handles any exception thrown above, including JSON, colour-parsing and
            // null-dereference errors.
            FmDatabase.rollbackTransaction();
            // The original exception is wrapped as the cause of the VolleyError.
            return Response.error(new VolleyError(e));
		}
	}

	@Override
	public final void deliverResult(Bundle result) {

        // Receivers must register for this action and for the app's package name as a category to
        // get the broadcast.
        final Intent intent = new Intent("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT");
        intent.addCategory(context.getPackageName());
        // The Bundle from parseResponse, holding the success flag and round id, is copied into the
        // intent's extras.
        intent.putExtras(result);
        Log.d("update championship", " ");
        // LocalBroadcastManager delivers the intent only to receivers within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
