/*
 * Parses one player's detail response and writes the player, the articles about them, their
 * transfers and their season statistics to the local database, then broadcasts the resulting
 * bundle. parseResponse first reads the base URLs and every player field and maps the numeric
 * position to a TypePlayer. After opening a database transaction it inserts or updates the Player
 * row. A nested try then stores articles and replaces transfer and stats rows, committing on
 * success and rolling back on failure. deliverResult sends whatever bundle parseResponse produced
 * as a local broadcast.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Transfer;
import net.valsavik.mobile.objects.PlayerStats;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.objects.ranking.StatsChampionship;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single player data API callback
 */
public final class PlayerRequest extends ApiCallback {

    /**
     * Constructor
     * 
     * @param context
     *            The context
     */
    public PlayerRequest(final Context context) {
        super(context);
    }

    /**
     * Stores one player with their articles, transfers and per-season stats. A failure in the
     * outer block, covering the header and the player fields, yields a Volley error. A failure in
     * the inner block is logged and rolled back: the response is still a success, but the bundle
     * then lacks EXTRA_SUCCESS, so receivers should check that flag rather than rely on delivery.
     */
    @Override
    public Response<Bundle> parseResponse(
            NetworkResponse response) {
        Response<Bundle> result;

        final String json = new String(response.data, org.apache.commons.io.Charsets.UTF_8);

        try {
            final Bundle data = new Bundle();
            final JSONObject root = new JSONObject(json);
            final JSONObject baseUrlJson = root.getJSONObject("baseurl");

            // The team image base URLs are read and discarded, but getString still throws when
            // either key is missing, so such a response fails as a whole.
            baseUrlJson.getString("teamimg");
            baseUrlJson.getString("teamimgtn");

            final String basePlayerImageUrl = baseUrlJson
                    .getString("playerimg");
            final String baseArticleUrl = baseUrlJson.getString("articleurl");
            final String baseArticleImageUrl = baseUrlJson
                    .getString("articleimg");
            final String baseTnArticleImageUrl = baseUrlJson
                    .getString("articleimgtn");

            // Extract the player
            final JSONObject itemJson = root.getJSONObject("item");
            // The three arrays are fetched before any write, so a response missing "tra", "art" or
            // "yea" fails in the outer block before the transaction starts.
            final JSONArray transfers = itemJson.getJSONArray("tra");
            final JSONArray articles = itemJson.getJSONArray("art");
            final JSONArray years = itemJson.getJSONArray("yea");

            long id = itemJson.getLong("id");
            String name = itemJson.getString("nam");
            String firstname = itemJson.getString("naf");
            String lastname = itemJson.getString("nal");
            int age = itemJson.getInt("age");
            int nbGames = itemJson.getInt("nma");
            int nbGoals = itemJson.getInt("ngo");
            String imgUrl = itemJson.getString("img");
            int rank = itemJson.getInt("ord");
            int pos = itemJson.getInt("pos");
            int size = itemJson.getInt("siz");
            int weight = itemJson.getInt("wei");
            long country = itemJson.getLong("cou");
            String birthday = itemJson.getString("bir");
            String foot = itemJson.getString("pie");
            // The team id is optional: optLong returns 0 when "tea" is absent or not numeric, and
            // that 0 is stored as the player's team.
            long teamId = itemJson.optLong("tea");

            TypePlayer typePlayer;
            // Position codes 0 to 3 map to goal, defense, middle and attack; any other value, such
            // as 4 or -1, becomes OTHER.
            if (pos == 0) {
                typePlayer = TypePlayer.GOAL;
            } else if (pos == 1) {
                typePlayer = TypePlayer.DEFENSE;
            } else if (pos == 2) {
                typePlayer = TypePlayer.MIDDLE;
            } else if (pos == 3) {
                typePlayer = TypePlayer.ATTACK;
            } else {
                typePlayer = TypePlayer.OTHER;
            }

            FmDatabase.getInstance(context);
            // getInstance runs before the static transaction calls; every write from here to the
            // commit or rollback below belongs to this one transaction.
            FmDatabase.beginTransaction();

            // An existing row is updated in place rather than replaced; the image is rebuilt from
            // the base URL each time, so "img/" plus "7.png" stores "img/7.png".
            Player player = Player.getPlayerById(context, id);
            if (player == null) {
                player = new Player(id, typePlayer, name, basePlayerImageUrl
                        + imgUrl, age, nbGames, nbGoals, 0, teamId,
                        rank, firstname, lastname, size, weight, country,
                        birthday, foot);
                player.save(context);
            } else {
                player.name = name;
                player.age = age;
                player.nbMatch = nbGames;
                player.nbGoals = nbGoals;
                player.image = basePlayerImageUrl + imgUrl;
                player.position = typePlayer;
                player.firstName = firstname;
                player.lastName = lastname;
                player.size = size;
                player.weight = weight;
                player.countryId = country;
                player.birthday = birthday;
                player.teamId = teamId;
                player.foot = foot;
                player.order = rank;
                player.update(context);
            }

            // The player write above sits in the same transaction, so a failure anywhere in this
            // block also undoes the player insert or update.
            try {
                // Extract the articles
                ArrayList<Long> articleIds = new ArrayList<Long>();
                for (int i = 0; i < articles.length(); i++) {
                    final JSONObject articleJson = articles.getJSONObject(i);

                    // Each article goes through the same storage routine as the single-article
                    // request, with a top news id of 0.
                    AppUtils.parseAndStoreArticle(context, articleJson,
                            baseArticleUrl, baseTnArticleImageUrl,
                            baseArticleImageUrl, basePlayerImageUrl, 0);

                    // The id is read after the article has been stored, so an article without "id"
                    // is written and then aborts the whole block.
                    articleIds.add(articleJson.getLong("id"));
                }
                // The article ids keep the order of the "art" array and are stored under a key
                // taken from a string resource.
                data.putSerializable(context.getString(R.string.team_articles),
                        articleIds);

                // Extract the transfers
                if (FmDatabase.getInstance(context) != null) {
                    // All transfer rows of this player are deleted first, so transfers no longer
                    // present in the response disappear; the numeric id goes into the where clause
                    // unquoted.
                    FmDatabase.delete("transfer",
                            "`player_id`=" + id);
                }
                for (int i = 0; i < transfers.length(); i++) {
                    final JSONObject transferJson = transfers.getJSONObject(i);

                    String hash = transferJson.getString("hsh");
                    long team1 = transferJson.getLong("te1");
                    long team2 = transferJson.getLong("te2");
                    String type = transferJson.getString("typ");
                    int amount = transferJson.getInt("amo");
                    // The server sends seconds; multiplying by 1000 gives milliseconds, so 60
                    // becomes 60000.
                    long date = transferJson.getLong("dt") * 1000L;
                    // The currency is optional and becomes an empty string when absent.
                    String devise = transferJson.optString("dev");

                    // Transfers are matched by hash; a match updates amount, date, type, both
                    // teams and the player, while its stored currency stays as it was.
                    Transfer transfer = Transfer.findByHash(context, hash);
                    if (transfer == null) {
                        transfer = new Transfer(hash, team1, team2, type, amount, date, devise,
                                id);
                        if (FmDatabase.getInstance(context) != null) {
                            FmDatabase.insert("transfer",
                                    transfer.toContentValues());
                        }
                    } else {
                        transfer.amount = amount;
                        transfer.date = date;
                        transfer.type = type;
                        transfer.team1Id = team1;
                        transfer.team2Id = team2;
                        transfer.playerId = id;
                        if (FmDatabase.getInstance(context) != null) {
                            // The hash is a string placed straight into the where clause, so it is
                            // escaped with sqlEscapeString.
                            FmDatabase.update("transfer",
                                    transfer.toContentValues(), "`hsh`="
                                            + DatabaseUtils.sqlEscapeString(transfer.hsh));
                        }
                    }
                }


                // Extract the stats
                if (FmDatabase.getInstance(context) != null) {
                    // Only the "stats" rows of the player are deleted here; "stats_championship"
                    // rows stay and are matched by their own hash below.
                    FmDatabase.delete("stats",
                            "`player_id`=" + id);
                }
                for (int i = 0; i < years.length(); i++) {
                    final JSONObject statsJson = years.getJSONObject(i);

                    // Each entry of "yea" is one season; its hash links the competition rows below
                    // to the PlayerStats row written after them.
                    String hash = statsJson.getString("hsh");
                    Long teamId2 = statsJson.getLong("tea");
                    String name2 = statsJson.getString("nam");

                    final JSONArray competitions = statsJson
                            .getJSONArray("stq");
                    // Competition rows are upserted by their own hash; the yellow card count is
                    // optional and defaults to 0, while every other count is required.
                    for (int j = 0; j < competitions.length(); j++) {

                        final JSONObject competitionJson = competitions
                                .getJSONObject(j);
                        String stat_hash = competitionJson.getString("hsh");
                        long championshipId = competitionJson.optLong("cha");
                        String championSHipName = competitionJson.optString("nam");
                        int nbGoals2 = competitionJson.getInt("ngo");
                        int nbPenalties = competitionJson.getInt("pen");
                        int nbMatches = competitionJson.getInt("nma");
                        int nbSubIn = competitionJson.getInt("in");
                        int nbSubOut = competitionJson.getInt("out");
                        int nbYellowCards = competitionJson.optInt("cy");
                        int nbRedCards = competitionJson.getInt("cr");
                        int nbMinutes = competitionJson.getInt("min");
                        int lap = competitionJson.getInt("num");

                        StatsChampionship statsChampionship = StatsChampionship
                                .find(context, stat_hash);
                        if (statsChampionship == null) {
                            statsChampionship = new StatsChampionship(stat_hash, hash,
                                    championshipId, championSHipName, nbGoals2, nbPenalties,
                                    nbMatches, nbSubIn, nbSubOut, nbYellowCards,
                                    nbRedCards, nbMinutes, lap);
                            if (FmDatabase.getInstance(context) != null) {
                                FmDatabase.insert("stats_championship",
                                        statsChampionship.toContentValues());
                            }
                        } else {
                            statsChampionship.subsIn = nbSubIn;
                            statsChampionship.yearId = hash;
                            statsChampionship.championshipId = championshipId;
                            statsChampionship.championshipName = championSHipName;
                            statsChampionship.goals = nbGoals2;
                            statsChampionship.appearances = nbMatches;
                            statsChampionship.subsIn = nbSubIn;
                            statsChampionship.subsOut = nbSubOut;
                            statsChampionship.penalties = nbPenalties;
                            statsChampionship.yellowCards = nbYellowCards;
                            statsChampionship.redCards = nbRedCards;
                            statsChampionship.minutes = nbMinutes;
                            statsChampionship.number = lap;
                            if (FmDatabase.getInstance(context) != null) {
                                FmDatabase.update("stats_championship",
                                        statsChampionship.toContentValues(), "`hsh`="
                                                + DatabaseUtils.sqlEscapeString(statsChampionship.hash));
                            }
                        }
                    }

                    // The season row is written after its competitions, keyed by the season hash,
                    // and records the team and season name sent for that season.
                    PlayerStats playerStats = PlayerStats.findByHash(context,
                            hash);
                    if (playerStats == null) {
                        playerStats = new PlayerStats(hash, teamId2, id, name2);
                        if (FmDatabase.getInstance(context) != null) {
                            FmDatabase.insert("stats", playerStats.toContentValues());
                        }
                    } else {
                        playerStats.playerId = id;
                        playerStats.year = name2;
                        playerStats.teamId = teamId2;
                        if (FmDatabase.getInstance(context) != null) {
                            FmDatabase.update("stats", playerStats.toContentValues(),
                                    "`hsh`=" + DatabaseUtils.sqlEscapeString(playerStats.hsh));
                        }
                    }
                }

                data.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);

                FmDatabase.getInstance(context);
                // The commit ends the transaction opened before the player write, so player,
                // articles, transfers and stats are written together.
                FmDatabase.commitTransaction();
            } catch (Exception e) {
                Log.d("FM-MOBILE", "Exception", e);
                // After rollback the bundle keeps whatever was put into it before the failure,
                // such as the article ids.
                FmDatabase.rollbackTransaction();
            }
            result = Response.success(data, null);
        } catch (final Exception e) {
            // Failures in the outer block, such as a missing base URL or player field, surface as
            // a Volley error wrapping the original exception.
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    @Override
    public void deliverResult(Bundle data) {
        Intent intent = new Intent(
                "net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER");
        // Only receivers whose filter lists both this action and the package name as a category
        // get the intent.
        intent.addCategory(context.getPackageName());
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
