/*
 * Parses the server's JSON for one team and writes its articles, article-to-team links, players,
 * championship matches and the team row into the local database inside one transaction.
 * parseResponse builds a Bundle from this data: the list of article ids, a map from championship
 * id to its match ids, and the team's "std" championship id. deliverResult takes such a Bundle and
 * sends it as a local broadcast with the GET_SINGLE_TEAM action and the app's package name as
 * category. Both methods, and every database call, use the context field inherited from
 * ApiCallback.
 */
package net.valsavik.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.objects.article.ArticleTeam;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback after a request to get a single team has received a server response.
 * This class will be in charge of interpreting server data
 * and storing the articles, players, matches and the team in the database.
 */
public final class TeamRequest extends ApiCallback {

    /**
     * @param context Context
     */
    public TeamRequest(Context context) {
        // The context passed here becomes the inherited context field that both methods below
        // read.
        super(context);
    }
    /** {@inheritDoc} */
    @Override
    public final Response<Bundle> parseResponse(com.android.volley.NetworkResponse response) {
        // Convert byte to string
        String responseString = new String(response.data, org.apache.commons.io.Charsets.UTF_8);
        Response<Bundle> result;
        try {
            Bundle bundle = new Bundle();
            // A malformed body, or a missing required key before the transaction starts, throws
            // here or just below and reaches the outer catch; no database work has been done at
            // that point.
            JSONObject root = new JSONObject(responseString);
            // Get base url used for all images in this response
            JSONObject baseUrls = root.getJSONObject("baseurl");
            // Each base URL is later prefixed to a relative path from the items; when an optional
            // image key is absent, optString gives an empty string and the stored URL is just the
            // bare base.
            String teamImgTnUrl = baseUrls.getString("teamimgtn");
            String playerImgUrl = baseUrls.getString("playerimg");
            String articleUrl = baseUrls.getString("articleurl");
            String articleImgUrl = baseUrls.getString("articleimg");
            String articleImgTnUrl = baseUrls.getString("articleimgtn");
            // Get the root of this resource
            JSONObject teamContent = root.getJSONObject("item");
            /* Insert the players, the articles and the championships */
            JSONArray players = teamContent.getJSONArray("pla");
            JSONArray articles = teamContent.getJSONArray("art");
            // The team id is read before any writes because every player and the Team row are tied
            // to it.
            long teamId = teamContent.getLong("id");

            // Next operations on the DB need to be grouped
            FmDatabase.getInstance(context);
            // Like the commit further down, the static transaction call is preceded by
            // getInstance(context); every insert and update below belongs to this transaction
            // until the commit or the rollback in the inner catch.
            FmDatabase.beginTransaction();

            // Failures from here on are logged and rolled back. The response still succeeds, but the
            // bundle then lacks EXTRA_SUCCESS, so receivers must check that flag rather than rely
            // on success alone.
            try {

                // Holds the id of each article in response order, whether it was updated or
                // inserted; it is returned in the bundle under team_articles.
                ArrayList<Long> articlesId = new ArrayList<>();
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject articleJson = articles.getJSONObject(i);
                    JSONArray teamsId = articleJson.getJSONArray("tea");
                    long articleId = articleJson.getInt("id");
                    String newsType = articleJson.getString("typ");
                    // Server times are in seconds, and multiplying by 1000L gives milliseconds, so
                    // 1500000000 becomes 1500000000000; the L suffix keeps the product in long
                    // arithmetic.
                    long date = articleJson.getLong("dt") * 1000L;
                    String title = articleJson.getString("tit");
                    String subtitle = articleJson.optString("sub");
                    String content = articleJson.optString("con");
                    String author = articleJson.optString("aut");
                    String url = articleJson.getString("url");
                    String image = articleJson.optString("img");
                    String imageLabel = articleJson.optString("cap");
                    int commentsCount = articleJson.optInt("nco");
                    long championshipId = articleJson.optLong("rub");
                    long pictoId = articleJson.optLong("pic");
                    // Any nonzero red value counts as true; a missing key or 0 gives false.
                    boolean redirect = articleJson.optInt("red", 0) != 0;

                    // Looks up the article by id so a known one is updated in place through
                    // setters rather than inserted again.
                    Article alreadyExist = Article.getById(context, articleId);
                    if (alreadyExist != null) {
                        // Only the exact string of TypeNews.NEWS selects NEWS; any other typ
                        // value, including an unknown one, is stored as FLASH.
                        if (newsType.equals(TypeNews.NEWS.toString())) {
                            alreadyExist.setNewsType(TypeNews.NEWS);
                        } else {
                            alreadyExist.setNewsType(TypeNews.FLASH);
                        }
                        alreadyExist.setDate(date);
                        alreadyExist.setTitle(title);
                        alreadyExist.setSubtitle(subtitle);
                        alreadyExist.setContent(content);
                        alreadyExist.setAuthor(author);
                        alreadyExist.setUrl(articleUrl + url);
                        alreadyExist.setImageUrl(articleImgUrl + image);
                        alreadyExist.setImageThumbUrl(articleImgTnUrl + image);
                        alreadyExist.setImageLabel(imageLabel);
                        alreadyExist.setCommentsCount(commentsCount);
                        alreadyExist.setPictoId(pictoId);
                        alreadyExist.setChampionshipId(championshipId);
                        alreadyExist.setRedirect(redirect);
                        articlesId.add(alreadyExist.getId());
                        alreadyExist.update(context);
                    } else {
                        Article article;
                        if (newsType.equals(TypeNews.NEWS.toString())) {
                            // The constructor argument passed as 0 after championshipId has no
                            // matching setter in the update branch, so an existing article keeps
                            // its stored value for it.
                            article = new Article(articleId, TypeNews.NEWS, date, title, subtitle, content, author,
                                    articleUrl + url, articleImgUrl + image, articleImgTnUrl + image, imageLabel,
                                    commentsCount, championshipId, 0, pictoId, redirect);
                        } else {
                            article = new Article(articleId, TypeNews.FLASH, date, title, subtitle, content, author,
                                    articleUrl + url, articleImgUrl + image, articleImgTnUrl + image, imageLabel,
                                    commentsCount, championshipId, 0, pictoId, redirect);
                        }
                        articlesId.add(article.getId());
                        article.insert(context);
                    }

                    // Keeps a record of which team is linked to this article
                    for (int j = 0; j < teamsId.length(); j++) {
                        long id = teamsId.getLong(j);
                        new ArticleTeam(id, articleId, "team").insert(context);
                    }
                }
                // Return the list of articles for the team
                bundle.putSerializable(context.getString(R.string.team_articles), articlesId);

                // Players are grouped by position
                for (int i = 0; i < players.length(); i++) {
                    JSONObject group = players.getJSONObject(i);
                    // optJSONArray returns null when pla is missing or not an array, and the check
                    // below skips such a group.
                    JSONArray groupPlayers = group.optJSONArray("pla");
                    // A missing pos defaults to 0, which the mapping below turns into GOAL.
                    int position = group.optInt("pos");
                    // A group may come without any player
                    if (groupPlayers == null) {
                        continue;
                    }
                    for (int j = 0; j < groupPlayers.length(); j++) {
                        JSONObject playerJson = groupPlayers.getJSONObject(j);
                        long playerId = playerJson.getLong("id");
                        String name = playerJson.getString("nam");
                        int age = playerJson.optInt("age");
                        int nbMatch = playerJson.optInt("nma");
                        int nbGoals = playerJson.optInt("ngo");
                        int number = playerJson.optInt("num");
                        String playerImage = playerJson.optString("img");
                        // Map the position index of the group to the player type
                        TypePlayer playerType;
                        // Indexes 0 to 3 map to GOAL, DEFENSE, MIDDLE and ATTACK; any other value,
                        // such as 4 or -1, gives OTHER.
                        if (position == 0) {
                            playerType = TypePlayer.GOAL;
                        } else if (position == 1) {
                            playerType = TypePlayer.DEFENSE;
                        } else if (position == 2) {
                            playerType = TypePlayer.MIDDLE;
                        } else if (position == 3) {
                            playerType = TypePlayer.ATTACK;
                        } else {
                            playerType = TypePlayer.OTHER;
                        }
                        // The image should have the base path
                        String image = playerImgUrl + playerImage;
                        // An existing player gets each parsed field overwritten, and assigning
                        // teamId moves the player to this team; a new player is saved with zero or
                        // empty values for the remaining constructor arguments.
                        Player alreadyExist = Player.getPlayerById(context, playerId);
                        if (alreadyExist != null) {
                            alreadyExist.name = name;
                            alreadyExist.age = age;
                            alreadyExist.nbMatch = nbMatch;
                            alreadyExist.nbGoals = nbGoals;
                            alreadyExist.number = number;
                            alreadyExist.image = image;
                            alreadyExist.position = playerType;
                            alreadyExist.teamId = teamId;
                            alreadyExist.update(context);
                        } else {
                            new Player(playerId, playerType, name, image, age, nbMatch, nbGoals, number, teamId,
                                    0, "", "", 0, 0, 0L, "", "").save(context);
                        }
                    }
                }

                // Juste after, deal with the championships
                JSONArray championships = teamContent.getJSONArray("chr");
                // Maps each championship id to its match ids in response order; if the same
                // championship id appears twice in chr, put keeps only the later list.
                HashMap<Long, ArrayList<Long>> championshipsId = new HashMap<>();
                // Get the matches of each championship in which the team is playing in
                for (int i = 0; i < championships.length(); i++) {
                    JSONObject championship = championships.getJSONObject(i);
                    long championshipId = championship.getLong("id");
                    JSONArray matches = championship.getJSONArray("mat");
                    // Keep the id of matches to return them
                    ArrayList<Long> matchesId = new ArrayList<>();
                    for (int j = 0; j < matches.length(); j++) {
                        JSONObject matchJson = matches.getJSONObject(j);
                        long matchId = matchJson.getInt("id");
                        long matchChampionshipId = matchJson.optLong("cha");
                        int state = matchJson.optInt("sta");
                        String period = matchJson.optString("per");
                        long team1Id = matchJson.optInt("te1");
                        long team2Id = matchJson.optLong("te2");
                        int score1 = matchJson.optInt("sc1");
                        int score2 = matchJson.optInt("sc2");
                        int penaltyScore1 = matchJson.optInt("sp1");
                        int penaltyScore2 = matchJson.optInt("sp2");
                        int withProlongation = matchJson.optInt("pro");
                        int withPenalty = matchJson.optInt("pen");
                        // A missing dt gives 0, so the match is stored with a date of 0
                        // milliseconds.
                        long date = matchJson.optLong("dt") * 1000L;
                        int minute = matchJson.optInt("min");
                        int minuteExtra = matchJson.optInt("mex");
                        String roundLabel = matchJson.optString("jou");
                        // The id is recorded before the database write, so it is returned whether
                        // the match is updated or inserted.
                        matchesId.add(matchId);
                        // Same lookup-then-write pattern as for articles and players: an existing
                        // match gets every parsed field through setters, while a new one fills the
                        // remaining constructor arguments with zeros and empty strings.
                        Match alreadyExist = Match.getById(context, matchId);
                        if (alreadyExist != null) {
                            alreadyExist.setChampionshipId(matchChampionshipId);
                            alreadyExist.setState(state);
                            alreadyExist.setPeriod(period);
                            alreadyExist.setTeam1Id(team1Id);
                            alreadyExist.setTeam2Id(team2Id);
                            alreadyExist.setScore1(score1);
                            alreadyExist.setScore2(score2);
                            alreadyExist.setPenaltyScore1(penaltyScore1);
                            alreadyExist.setPenaltyScore2(penaltyScore2);
                            alreadyExist.setWithProlongation(withProlongation);
                            alreadyExist.setWithPenalty(withPenalty);
                            alreadyExist.setDate(date);
                            alreadyExist.setMinute(minute);
                            alreadyExist.setMinuteExtra(minuteExtra);
                            alreadyExist.setRoundLabel(roundLabel);
                            alreadyExist.update(context);
                        } else {
                            new Match(matchId, matchChampionshipId, state, period, team1Id, team2Id, score1, score2,
                                    penaltyScore1, penaltyScore2, withProlongation, withPenalty, date, minute,
                                    minuteExtra, roundLabel, 0L, "", 0, "", "", "", 0L, 0L, "", "", 0, 0, 0,
                                    0).insert(context);
                        }
                    }
                    championshipsId.put(championshipId, matchesId);
                }

                // For the following steps, check if the object already exists in the DB
                // If not, simply insert it. Otherwise, jus update the fields that could have changed
                JSONArray palmares = teamContent.optJSONArray("pal");
                // findById decides whether the stored team is updated or a new Team is inserted.
                Team teamObject = Team.findById(context, teamId);

                // Every team field is optional: absent strings become "" and absent numbers 0.
                String president = teamContent.optString("pre");
                String manager = teamContent.optString("coa");
                int since = teamContent.optInt("yea");
                String stadium = teamContent.optString("stn");
                int capacity = teamContent.optInt("stc");
                int averageSpectators = teamContent.optInt("stv");
                String website = teamContent.optString("url");
                String teamName = teamContent.optString("nam");
                String teamImage = teamContent.optString("img");

                // palmares is only overwritten when pal is present, so an update without it keeps
                // the JSON text stored earlier.
                if (teamObject != null) {
                    teamObject.coachName = manager;
                    teamObject.presidentName = president;
                    teamObject.year = since;
                    teamObject.stadiumName = stadium;
                    teamObject.avAffluence = averageSpectators;
                    teamObject.capacity = capacity;
                    // palmares can be null
                    if (palmares != null) {
                        teamObject.palmares = palmares.toString();
                    }
                    teamObject.name = teamName;
                    // The image could be empty if it doesn't exists on the server
                    if (teamImage.isEmpty()) {
                        teamObject.image = "";
                    } else {
                        // Note that the image is stored with the completed path
                        // that corresponds to the thumbnail, not with the original size
                        teamObject.image = teamImgTnUrl + teamImage;
                    }
                    teamObject.website = website;
                    teamObject.update(context);
                } else {
                    Team team;
                    // The four constructor calls cover pal present or absent and img empty or not;
                    // for example img "x.png" gives teamImgTnUrl + "x.png", while an empty img
                    // stores "" and not the bare thumbnail base.
                    if (palmares != null) {
                        // The image path should be mapped with the thumbnail path
                        team = teamImage.isEmpty() ?
                                new Team(teamId, teamName, "", president, manager, stadium,
                                        averageSpectators, since, capacity, palmares.toString(), website) :
                                new Team(teamId, teamName, teamImgTnUrl + teamImage,
                                        president, manager, stadium, averageSpectators, since,
                                        capacity, palmares.toString(), website);
                    } else {
                        team = teamImage.isEmpty() ?
                                new Team(teamId, teamName, "", president, manager, stadium,
                                        averageSpectators, since, capacity, null, website) :
                                new Team(teamId, teamName, teamImgTnUrl + teamImage,
                                        president, manager, stadium, averageSpectators, since,
                                        capacity, null, website);
                    }
                    team.insert(context);
                }

                // std defaults to 0 when absent and is returned next to the match map.
                long championshipId = teamContent.optLong("std");
                bundle.putLong(context.getString(R.string.championship_id), championshipId);
                bundle.putSerializable(context.getString(R.string.results), championshipsId);
                bundle.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);

                FmDatabase.getInstance(context);
                // The commit is the last step, so all writes above are applied together; any
                // exception before it jumps to the rollback.
                FmDatabase.commitTransaction();
            } catch (Exception e) {
                // The exception is logged at debug level under the tag APP-MOBILE and is not
                // rethrown.
                Log.d("APP-MOBILE", "Exception", e);
                FmDatabase.rollbackTransaction();
            }

            // After a rollback the bundle may still hold extras such as team_articles that were
            // put in before the failure, although the writes behind them were undone.
            result = Response.success(bundle, null);
        } catch (Exception e) {
            // Failures before the transaction, such as a missing baseurl, item, pla, art or id
            // key, end here as a Volley error wrapping the exception; a missing chr instead
            // triggers the rollback above.
            result = Response.error(new VolleyError(e));
        }

        return result;
    }
    /** {@inheritDoc} */
    @Override
    public final void deliverResult(Bundle results) {
        // Prepare the intent carrying the results
        Intent intent = new Intent("net.valsavik.mobile.GET_SINGLE_TEAM");
        // Add supplied extras
        intent.addCategory(context.getPackageName());
        // Copies every extra from the given bundle, so receivers read the same keys that
        // parseResponse wrote.
        intent.putExtras(results);
        // Fire the broadcast with results
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
