/*
 * Parses the full detail of one match and spreads it over several local tables, then announces the
 * outcome with a local broadcast. Inside a single FmDatabase transaction, parseResponse works in
 * this order: it upserts the match row, inserts or removes its betting odds, upserts the optional
 * standings, upserts the match actions together with the players they name, and rebuilds the
 * match's player lineup rows. Any JSON or database exception rolls back everything written so far
 * and is returned as a Volley error. deliverResult broadcasts the success Bundle produced on the
 * success path.
 */
package net.valsavik.mobile.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.BetClickOdds;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.MatchAction;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PlayerAction;
import net.valsavik.mobile.objects.PlayerMatch;
import net.valsavik.mobile.objects.enums.TypeAction;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.objects.ranking.LiveRanking;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull a match
 */
public final class MatchRequest extends ApiCallback {
	public MatchRequest(Context pContext) {
		super(pContext);
	}

	@Override
	public final Response<Bundle> parseResponse(NetworkResponse pResponse) {
		Bundle result = new Bundle();
		String jsonData = new String(pResponse.data, org.apache.commons.io.Charsets.UTF_8);
		// bdd
		FmDatabase bdd = FmDatabase.getInstance(context);
		// Every write below, across the match, odds, ranking, action, player and lineup tables,
		// belongs to this one transaction and is undone together on any exception.
		bdd.beginTransaction();

		try {
			JSONObject json = new JSONObject(jsonData);
			JSONObject match = json.getJSONObject("match");

			// id, cr1, cr2, cy1 and cy2 are required, and a missing one fails the whole
			// response. The other fields default to 0 or "" when absent.
			long matchId = match.getInt("id");
			long championshipId = match.optLong("cha");
			int state = match.optInt("sta");
			String period = match.optString("per");
			long team1Id = match.optInt("te1");
			long team2Id = match.optLong("te2");
			int score1 = match.optInt("sc1");
			int score2 = match.optInt("sc2");
			int scorePenalty1 = match.optInt("sp1");
			int scorePenalty2 = match.optInt("sp2");
			int withExtraTime = match.optInt("pro");
			int withPenalties = match.optInt("pen");
			// dt is scaled by 1000, so a dt of 90 is stored as 90000.
			long date = 1000L * match.optLong("dt");
			int minute = match.optInt("min");
			int minuteExtraTime = match.optInt("mex");
			int nbComment = match.optInt("nco");
			String url = match.optString("url");
			String goals1 = match.optString("dg1");
			String goals2 = match.optString("dg2");
			String roundLabel = match.optString("jou");
			// The cr values feed the red-card setters and the cy values feed the yellow-card
			// setters.
			int card1 = match.getInt("cr1");
			int card2 = match.getInt("cr2");
			int yellowCard1 = match.getInt("cy1");
			int yellowCard2 = match.getInt("cy2");
			String stadium = match.optString("stn");
			JSONObject betClick = match.optJSONObject("bet");

			Match matchDb = Match.getById(context, matchId);
			// The update branch overwrites the listed fields and keeps the rest of the stored row.
			// The insert branch passes the yellow counts before the red ones in the constructor's
			// last four arguments, and fills the unlisted arguments with 0 or "".
			if (matchDb != null) {
				// update
				matchDb.setChampionshipId(championshipId);
				matchDb.setState(state);
				matchDb.setPeriod(period);
				matchDb.setTeam1Id(team1Id);
				matchDb.setTeam2Id(team2Id);
				matchDb.setScore1(score1);
				matchDb.setScore2(score2);
				matchDb.setPenaltyScore1(scorePenalty1);
				matchDb.setPenaltyScore2(scorePenalty2);
				matchDb.setWithProlongation(withExtraTime);
				matchDb.setWithPenalty(withPenalties);
				matchDb.setDate(date);
				matchDb.setMinute(minute);
				matchDb.setMinuteExtra(minuteExtraTime);
				matchDb.setNbComments(nbComment);
				matchDb.setUrl(url);
				matchDb.setDisplayGoals1(goals1);
				matchDb.setDisplayGoals2(goals2);
				matchDb.setRed1(card1);
				matchDb.setRed2(card2);
				matchDb.setYellow1(yellowCard1);
				matchDb.setYellow2(yellowCard2);
				matchDb.setStadium(stadium);
				matchDb.setRoundLabel(roundLabel);
				matchDb.update(context);
			} else {
				// insert
				new Match(matchId, championshipId, state, period, team1Id,
						team2Id, score1, score2, scorePenalty1, scorePenalty2,
						withExtraTime, withPenalties, date, minute,
						minuteExtraTime, roundLabel, 0, "", nbComment, url,
						goals1, goals2, 0, 0, "", stadium, yellowCard1,
						yellowCard2, card1, card2).insert(context);
			}

			// When the match has a bet object, a new odds row is written for the match.
			if (betClick != null) {
				// A missing odd comes back from optDouble as NaN, not 0.
				double ct1 = betClick.optDouble("ct1");
				double ctN = betClick.optDouble("ctN");
				double ct2 = betClick.optDouble("ct2");
				String urlBet = betClick.optString("url");
				BetClickOdds betClickOdds = new BetClickOdds(matchId, urlBet,
						ct1, ct2, ctN);
				if (FmDatabase.getInstance(context) != null) {
					ContentValues values = new ContentValues();
					values.put("`url`", betClickOdds.url);
					values.put("`odd_1`", Double.valueOf(betClickOdds.odd1));
					values.put("`odd_n`", Double.valueOf(betClickOdds.oddN));
					values.put("`odd_2`", Double.valueOf(betClickOdds.odd2));
					values.put("`match_id`", Long.valueOf(betClickOdds.matchId));
					bdd.insert("betclick_odds", values);
				}
			} else {
				// Without a bet object, the match's odds rows are deleted, but only when
				// findByMatchId returns a row.
				BetClickOdds betClickOdds = BetClickOdds.findByMatchId(context,
						matchId);
				if (betClickOdds != null
						&& FmDatabase.getInstance(context) != null) {
					bdd.delete("betclick_odds", "`match_id`="
							+ betClickOdds.matchId);
				}
			}

			// Standings are optional as a block, but each entry needs every field read with get*,
			// or the whole response fails. Each row takes the championship id of the match.
			JSONArray rankings = match.optJSONArray("std");
			if (rankings != null) {
				for (int i = 0; i < rankings.length(); i++) {
					JSONObject jRanking = rankings.getJSONObject(i);
					long id = jRanking.getLong("id");
					long teamId = jRanking.getLong("tea");
					String group = jRanking.getString("grp");
					int rank = jRanking.getInt("rnk");
					int points = jRanking.getInt("pts");
					int played = jRanking.getInt("j");
					int wins = jRanking.getInt("v");
					int draws = jRanking.getInt("n");
					int defeats = jRanking.getInt("d");
					int diff = jRanking.getInt("dif");

					LiveRanking liveRanking = LiveRanking.find(context, id);
					if (liveRanking == null) {
						// The constructor takes wins, defeats, draws in that order, while the JSON
						// keys come as v, n, d, so defeats is d and draws is n.
						LiveRanking lr = new LiveRanking(id, championshipId,
								teamId, group, rank, points, played,
								wins, defeats, draws, diff);
						if (FmDatabase.getInstance(context) != null) {
							// The id read from JSON is replaced by the value the insert returns.
							lr.id = bdd.insert("live_ranking",
									lr.toContentValues());
						}

					} else {
						// The existing row is overwritten field by field and written back under
						// its stored id.
						liveRanking.championshipId = championshipId;
						liveRanking.teamId = teamId;
						liveRanking.groupLabel = group;
						liveRanking.rank = rank;
						liveRanking.points = points;
						liveRanking.played = played;
						liveRanking.wins = wins;
						liveRanking.defeats = defeats;
						liveRanking.draws = draws;
						liveRanking.goalDifference = diff;
						if (FmDatabase.getInstance(context) != null) {
							bdd.update("live_ranking", liveRanking.toContentValues(),
									"`id`=" + liveRanking.id);
						}
					}

				}
			}

			// actions
			JSONArray actions = match.optJSONArray("act");
			// The null check in the loop condition makes a missing act array run zero iterations.
			for (int i = 0; actions != null && i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				long id = action.getLong("id");
				int minuteAction = action.getInt("min");
				int minuteExtraTimeAction = action.getInt("mex");
				String type = action.getString("typ");
				String typeTxt = action.getString("txt");

				// Player ids stay 0 when pl1 or pl2 is absent, and that 0 is what the MatchAction
				// stores.
				long player1Id = 0;
				// player 1
				JSONObject player1 = action.optJSONObject("pl1");
				if (player1 != null) {
					player1Id = player1.getLong("id");
					String playerName = player1.getString("nam");
					long playerTeam = player1.getLong("tea");

					// The player named in the action is upserted into PlayerAction: created if
					// unknown, otherwise given the new name and team.
					PlayerAction playerAction = PlayerAction
							.getPlayerActionById(context, player1Id);
					if (playerAction == null) {
						// create
						new PlayerAction(player1Id, playerName, playerTeam)
								.save(context);
					} else {
						// update
						playerAction.name = playerName;
						playerAction.teamId = playerTeam;
						playerAction.update(context);
					}
				}

				long player2Id = 0;
				// player 2
				JSONObject player2 = action.optJSONObject("pl2");
				if (player2 != null) {
					player2Id = player2.getLong("id");
					String player2Name = player2.getString("nam");
					long player2Team = player2.getLong("tea");

					PlayerAction playerAction = PlayerAction
							.getPlayerActionById(context, player2Id);
					if (playerAction == null) {
						// create
						new PlayerAction(player2Id, player2Name, player2Team)
								.save(context);
					} else {
						// update
						playerAction.name = player2Name;
						playerAction.teamId = player2Team;
						playerAction.update(context);
					}
				}

				// An existing action gets a new minute, extra minute, type and label. Its match id
				// and player ids keep their stored values.
				MatchAction eventAction = MatchAction.getById(context, id);
				if (eventAction == null) {
					// insert it;
					new MatchAction(context.getResources(), id, matchId,
							minuteAction, minuteExtraTimeAction,
							TypeAction.getValue(type), typeTxt, player1Id,
							player2Id).insert(context);
				} else {
					// update
					eventAction.minute = minuteAction;
					eventAction.minuteExtra = minuteExtraTimeAction;
					eventAction.type = TypeAction.getValue(type);
					eventAction.label = typeTxt;
					eventAction.update(context);
				}

			}
			// players
			if (FmDatabase.getInstance(context) != null) {
				// All lineup rows of this match are removed first, so the inserts below rebuild
				// the lineup from this response alone.
				bdd.delete("player_match", "`id_match`=" + matchId);
			}
			JSONArray teams = match.optJSONArray("pla");

			for (int i = 0; i < teams.length(); i++) {
				JSONObject team = teams.getJSONObject(i);

				long teamId = team.getLong("tea");

				// substitutes
				JSONArray substitutes = team.optJSONArray("substitute");

				if (substitutes != null) {
					for (int j = 0; j < substitutes.length(); j++) {
						JSONObject players = substitutes.getJSONObject(j);
						// pos applies to every player in the group and sets their position below.
						int typePosition = players.getInt("pos");

						JSONArray aPlayers = players.optJSONArray("pla");
						for (int k = 0; k < aPlayers.length(); k++) {
							JSONObject player = aPlayers.getJSONObject(k);
							long playerId = player.getLong("id");
							String playerName = player.getString("nam");
							int age = player.getInt("age");
							int nbMatch = player.optInt("nma");
							int nbGoals = player.optInt("ngo");
							int number = player.optInt("num");
							String image = player.optString("img");
							// A pos of 0 maps to GOAL, 1 to DEFENSE, 2 to MIDDLE and 3 to ATTACK.
							// Any other value, such as 5, leaves OTHER.
							TypePlayer position = TypePlayer.OTHER;
							if (typePosition == 0) {
								position = TypePlayer.GOAL;
							} else if (typePosition == 1) {
								position = TypePlayer.DEFENSE;
							} else if (typePosition == 2) {
								position = TypePlayer.MIDDLE;
							} else if (typePosition == 3) {
								position = TypePlayer.ATTACK;
							}

							// Updating an existing player rewrites name, age, counts, number,
							// position and team, but not the image, which only a new insert
							// stores.
							Player playerInDB = Player.getPlayerById(context,
									playerId);
							if (playerInDB == null) {
								// insert player
								new Player(playerId, position, playerName,
										image, age, nbMatch, nbGoals, number,
										teamId, 0, "", "", 0, 0, 0, "", "")
										.save(context);
							} else {
								// update player
								playerInDB.name = playerName;
								playerInDB.age = age;
								playerInDB.nbMatch = nbMatch;
								playerInDB.nbGoals = nbGoals;
								playerInDB.number = number;
								playerInDB.position = position;
								playerInDB.teamId = teamId;
								playerInDB.update(context);
							}

							// The last argument marks the lineup role: 0 for players in the
							// substitute groups, 1 for players in the titular groups.
							PlayerMatch playerMatch = new PlayerMatch(playerId,
									matchId, teamId, 0);
							playerMatch.insert(context);

						}
					}
				}

				// starters
				JSONArray titulars = team.optJSONArray("titular");
				// Starters go through the same parsing, position mapping and player upsert as
				// substitutes, and differ only in the role flag of their lineup rows.
				if (titulars != null) {
					for (int j = 0; j < titulars.length(); j++) {
						JSONObject players = titulars.getJSONObject(j);
						int typePosition = players.getInt("pos");

						JSONArray aPlayers = players.optJSONArray("pla");
						for (int k = 0; k < aPlayers.length(); k++) {
							JSONObject player = aPlayers.getJSONObject(k);
							long playerId = player.getLong("id");
							String playerName = player.getString("nam");
							int age = player.getInt("age");
							int nbMatch = player.optInt("nma");
							int nbGoals = player.optInt("ngo");
							int number = player.optInt("num");
							String image = player.optString("img");
							TypePlayer position = TypePlayer.OTHER;
							if (typePosition == 0) {
								position = TypePlayer.GOAL;
							} else if (typePosition == 1) {
								position = TypePlayer.DEFENSE;
							} else if (typePosition == 2) {
								position = TypePlayer.MIDDLE;
							} else if (typePosition == 3) {
								position = TypePlayer.ATTACK;
							}

							Player playerInDB = Player.getPlayerById(context,
									playerId);
							if (playerInDB == null) {
								// insert player
								new Player(playerId, position, playerName,
										image, age, nbMatch, nbGoals, number,
										teamId, 0, "", "", 0, 0, 0, "", "")
										.save(context);
							} else {
								// update player
								playerInDB.name = playerName;
								playerInDB.age = age;
								playerInDB.nbMatch = nbMatch;
								playerInDB.nbGoals = nbGoals;
								playerInDB.number = number;
								playerInDB.position = position;
								playerInDB.teamId = teamId;
								playerInDB.update(context);
							}

							PlayerMatch playerMatch = new PlayerMatch(playerId,
									matchId, teamId, 1);
							playerMatch.insert(context);

						}
					}
				}
			}

			// Committing here makes all of the writes above visible together.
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
		Intent localIntent = new Intent("net.valsavik.mobile.ACTION_GET_MATCH");
		localIntent.addCategory(context.getPackageName());
		localIntent.putExtras(pData);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}
}
