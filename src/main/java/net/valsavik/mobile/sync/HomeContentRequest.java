/*
 * Loads one page of home, personal or rubric content and stores it. parseResponse reads base URLs,
 * paging values and server timestamps, starts a club-list or app-config refresh when the server's
 * data is newer than the stored sync time, and saves the store version and popup interval. It then
 * writes articles, their club and player links, players, matches and match menus in one
 * transaction. After the commit it builds a Bundle whose paging keys depend on the screen mode; in
 * rubric mode it also rewrites the menu's article links. deliverResult broadcasts that Bundle.
 */
package net.valsavik.mobile.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCallback;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.api.ApiRequest;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.article.ArticleTeam;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.objects.menu.MatchMenu;
import net.valsavik.mobile.objects.menu.IdPair;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.commons.FmPreferences;

public final class HomeContentRequest extends ApiCallback {
	/**
	 * Chooses which paging keys go into the Bundle, whether article ids are collected for
	 * article_menu, and whether top-article handling runs.
	 */
	private int screenType;
	/**
	 * Used only in MODE_RUBRIC to suffix Bundle keys and select article_menu rows; it stays 0 when
	 * the int constructor is used, even with MODE_RUBRIC.
	 */
	private long menuId;
	/**
	 * screenType is compared with these three values, 0, 1 and 2.
	 */
	public static int MODE_HOME = 0;
	public static int MODE_MYFM = 1;
	public static int MODE_RUBRIC = 2;
	
	public HomeContentRequest(Context context, int screenType){
		super(context);
		this.screenType = screenType;
	}
	
	public HomeContentRequest(Context context, long menuId){
		super(context);
		this.screenType = MODE_RUBRIC;
		this.menuId = menuId;
	}
	
	@Override
	public Response<Bundle> parseResponse(NetworkResponse response) {

		Bundle data = new Bundle();

		String jsonString = new String(response.data, org.apache.commons.io.Charsets.UTF_8);
		
		try {
			JSONObject resultObject = new JSONObject(jsonString);

			JSONObject baseurlObject = resultObject.getJSONObject("baseurl");
			JSONObject paramsObject = resultObject.getJSONObject("parameters");

			String articleUrl = baseurlObject.getString("articleurl");
			String articleImgUrl = baseurlObject.getString("articleimg");
			String articleImgThumbUrl = baseurlObject.getString("articleimgtn");
			String playerImgUrl = baseurlObject.getString("playerimg");

			int pagesize = paramsObject.getInt("pagesize");
			int pagemax = paramsObject.getInt("pagemax");
			int pagenum = paramsObject.getInt("pagenum");

			long topArticleId = resultObject.getJSONObject("misc").getInt("top_news_id");
			
			// The server sends seconds and the preferences hold milliseconds, so both stamps are
			// scaled, e.g. 1200 becomes 1200000.
			long incomingUpdateAppConfig = resultObject.getJSONObject("misc").getLong("appconfig_last_update") * 1000;
			long incomingUpdateClubList = resultObject.getJSONObject("misc").getLong("listclubs_last_update") * 1000;
			long currentUpdateAppConfig = FmPreferences.getLong(context, "last_appconfig_update", 0);
			long currentUpdateClubList = FmPreferences.getLong(context, "last_listclub_update", 0);
			
			// Update if needed AppConfig
			if (currentUpdateAppConfig > 0 && currentUpdateAppConfig < incomingUpdateAppConfig){
				// Runs only when a config time is already stored (above 0) and is older. The
				// seconds value is passed back, so 1200000 ms becomes 1200.
				ApiCalls.fetchAppConfig(context, incomingUpdateAppConfig / 1000);
			}
			
			// Request the club list again when the server has a newer one
			if (currentUpdateClubList < incomingUpdateClubList){
				if (context != null) {
					Log.d("FM-API_CALLER", "getListClubs()");
					Uri.Builder builder = Uri.parse("https://appmobile.example/api/ListClubs").buildUpon();
					builder.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
					builder.appendQueryParameter("os", context.getString(R.string.app_os));
					builder.appendQueryParameter("appid", context.getString(R.string.app_id));
					builder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
					// The club-list request is only queued here; its outcome arrives later through
					// its own broadcast and does not affect this page.
					ApiRequest request = new ApiRequest(builder.build().toString(), new ClubsListRequest(context));
					AppUtils.getRequestQueue(context).add(request);
				}
			}
			
			String iVersion = resultObject.getJSONObject("misc").getString("current_android_app_version");
			String pFrequency = resultObject.getJSONObject("misc").getString("popup_update_frequency");
			
			FmPreferences.putString(context, "current_appversion_store", iVersion);
			// A non-numeric frequency throws NumberFormatException and fails the page. The
			// preference writes above it and the queued refresh remain, since they happen outside
			// the transaction.
			FmPreferences.putLong(context, "current_popup_interval", Long.valueOf(pFrequency) * 1000);

			JSONArray articlesArray = resultObject.getJSONArray("articles");
			JSONArray matchesArray = resultObject.getJSONArray("matches");
			
			FmDatabase.getInstance(context);
			// An exception in the loops below rolls back every write of this page, the match
			// delete included, and the outer catch returns an error.
			FmDatabase.beginTransaction();
			Match.deleteAll(context);

			boolean hasTopArticle = false;
			ArrayList<Long> listIdArticles = new ArrayList<Long>();
			ArrayList<Long> listIdMatches = new ArrayList<Long>();
			
			try {
				for (int i = 0; i < articlesArray.length(); i++) {
					Article obj;
					JSONObject jsonArticle = articlesArray.getJSONObject(i);
					
					JSONArray jsonArticleTeam = jsonArticle.optJSONArray("tea");
					JSONArray jsonArticlePlayer = jsonArticle.optJSONArray("pla");
	
					long articleId = jsonArticle.getLong("id");
					String type = jsonArticle.getString("typ");
					
					// Seconds to milliseconds, e.g. 60 becomes 60000.
					long dt = jsonArticle.getLong("dt") * 1000;
					
					String tit = jsonArticle.getString("tit");
					String sub = jsonArticle.optString("sub");
					String con = jsonArticle.optString("con");
					String aut = jsonArticle.optString("aut");
					String url = jsonArticle.getString("url");
					String img = jsonArticle.optString("img");
					String cap = jsonArticle.optString("cap");
					int nco = jsonArticle.optInt("nco");
					long rub = jsonArticle.optLong("rub");
					long pic = jsonArticle.optLong("pic");
					// Any non-zero "red" means true; a missing key counts as 0, so false.
					boolean red = (jsonArticle.optInt("red", 0) != 0) ? true : false;	
					
					// Absent optional fields come back as "" or 0 from optString and optLong, so a
					// missing img leaves both image URLs equal to their base.
					Article articleFromDb = Article.getById(context, articleId);
					if (articleFromDb == null){
						// For a new article, only a typ equal to NEWS's string can become NEWS or
						// TOP; every other typ is stored as FLASH.
						if (type.equals(TypeNews.NEWS.toString())){
							// Records that the top article came in this page, which decides below
							// whether old tops are demoted or the top is fetched separately.
							if (topArticleId == articleId){
								hasTopArticle = true;
								obj = new Article(articleId, TypeNews.TOP, dt, tit, sub, con, aut, articleUrl + url, articleImgUrl + img, articleImgThumbUrl + img, cap, nco, rub, 1, pic, red);
							} else {
								obj = new Article(articleId, TypeNews.NEWS, dt, tit, sub, con, aut, articleUrl + url, articleImgUrl + img, articleImgThumbUrl + img, cap, nco, rub, 0, pic, red);	
							}
						} else {
							obj = new Article(articleId, TypeNews.FLASH, dt, tit, sub, con, aut, articleUrl + url, articleImgUrl + img, articleImgThumbUrl + img, cap, nco, rub, 0, pic, red);
						}					
						obj.insert(context);
						articleFromDb = obj;
					} else {
						// A stored article accepts either NEWS or TOP text, and then its top flag
						// follows topArticleId, not the received typ.
						if (type.equals(TypeNews.NEWS.toString()) || type.equals(TypeNews.TOP.toString())) {
							if (topArticleId == articleId){
								hasTopArticle = true;
								articleFromDb.setNewsType(TypeNews.TOP);
								articleFromDb.setIsTop(1);
							} else {
								articleFromDb.setNewsType(TypeNews.NEWS);
								articleFromDb.setIsTop(0);
							}
						} else {
							articleFromDb.setNewsType(TypeNews.FLASH);
							articleFromDb.setIsTop(0);
						}
						articleFromDb.setDate(dt);
						articleFromDb.setTitle(tit);
						articleFromDb.setSubtitle(sub);
						articleFromDb.setContent(con);
						articleFromDb.setAuthor(aut);
						articleFromDb.setUrl(articleUrl + url);
						articleFromDb.setImageUrl(articleImgUrl + img);
						articleFromDb.setImageThumbUrl(articleImgThumbUrl + img);
						articleFromDb.setImageLabel(cap);
						articleFromDb.setCommentsCount(nco);
						articleFromDb.setPictoId(pic);
						articleFromDb.setChampionshipId(rub);
						articleFromDb.setRedirect(red);
						articleFromDb.update(context);
					}
					if (articleId == 161341) {
						Log.d("ARTICLE DATE: " + articleId, String.valueOf(dt));
						Log.d("ARTICLE FROM BASE: ", articleFromDb.getDate() + "");
					}					
					// Each article is expected to carry both "tea" and "pla" arrays. If one is
					// missing, length() throws and the whole page fails.
					for (int j = 0; j < jsonArticleTeam.length(); j++) {
						long teamId = jsonArticleTeam.getLong(j);
						// Club links and player links share one table and are told apart by the
						// third argument, "team" here and "player" below.
						ArticleTeam articleTeam = new ArticleTeam(teamId, articleId, "team");
						articleTeam.insert(context);
					}
	
					for (int j = 0; j < jsonArticlePlayer.length(); j++) {
						JSONObject objectPlayer = jsonArticlePlayer.getJSONObject(j);
	
						long playerId = objectPlayer.getLong("id");
						String playerName = objectPlayer.getString("nam");
						String playerLastName = objectPlayer.getString("nal");
						String playerFirstName = objectPlayer.getString("naf");
						int playerAge = objectPlayer.getInt("age");
						int playerMatchesNb = objectPlayer.getInt("nma");
						int playerGoalsNb = objectPlayer.getInt("ngo");
						String playerImgUrlRaw = objectPlayer.getString("img");
						int playerSort = objectPlayer.getInt("ord");
	
						Player player = Player.getPlayerById(context, playerId);
						// New players are stored with TypePlayer.OTHER; an existing player keeps
						// its type and other fields, and only the listed ones are overwritten.
						if (player == null)
							new Player(playerId, 
									TypePlayer.OTHER, 
									playerName, 
									playerImgUrl + playerImgUrlRaw, 
									playerAge, 
									playerMatchesNb, 
									playerGoalsNb, 0, 
									0L, 
									playerSort, 
									playerFirstName, 
									playerLastName, 0, 0, 0L, 
									", ", 
									"").save(context);
						else {
							player.name = playerName;
							player.image = playerImgUrl + playerImgUrlRaw;
							player.age = playerAge;
							player.nbMatch = playerMatchesNb;
							player.nbGoals = playerGoalsNb;
							player.firstName = playerFirstName;
							player.lastName = playerLastName;
							player.order = playerSort;
							player.update(context);
						}
	
						ArticleTeam articleTeam = new ArticleTeam(playerId, articleId, "player");
						articleTeam.insert(context);
					}
					
					// Ids are collected only for rubric pages, to be linked to menuId after the
					// commit.
					if (this.screenType == MODE_RUBRIC) {
						listIdArticles.add(jsonArticle.getLong("id"));
					}
				}
				
				// Only the first home page manages the top article. Later pages and the other
				// modes leave top flags as they are.
				if (this.screenType == MODE_HOME && pagenum == 1) {
					if (hasTopArticle) {
						// getOldTops receives the current top id, and each returned article is
						// turned back into a plain NEWS item.
						List<Article> listOldTopArticles = Article.getOldTops(context, topArticleId);
						for (Article obj : listOldTopArticles) {
							obj.setNewsType(TypeNews.NEWS);
							obj.setIsTop(0);
							obj.update(context);
						}
					} else {
						// Top article isn't in the list then we call API
						ApiCalls.fetchSingleArticle(context, topArticleId, TypeNews.NEWS.toString());
					}
				}
				
				// Matches stuff
				for (int i = 0; i < matchesArray.length(); i++) {
					JSONObject matchObject = matchesArray.getJSONObject(i);
					
					long mid = matchObject.getInt("id");
					long cid = matchObject.getLong("cha");
					int state = matchObject.getInt("sta");
					String period = matchObject.getString("per");
					long team1_id = matchObject.getInt("te1");
					long team2_id = matchObject.getLong("te2");
					int score1 = matchObject.getInt("sc1");
					int score2 = matchObject.getInt("sc2");
					int scores1_penalty = matchObject.getInt("sp1");
					int scores2_penalty = matchObject.getInt("sp2");
					int prolongation = matchObject.getInt("pro");
					int penalty = matchObject.getInt("pen");
					long date = matchObject.getLong("dt") * 1000;
					int minute = matchObject.getInt("min");
					int minuteExtra = matchObject.getInt("mex");
					long last_action = 0;
					// The last-action time stays 0 unless "dta" is present and non-zero; then it
					// is scaled from seconds to milliseconds.
					if(matchObject.optLong("dta") != 0)
						last_action = matchObject.optLong("dta") * 1000;
					JSONArray jsonArrayMenuIds = matchObject.optJSONArray("men");
					String showInTab = null;
					// The match's menu links are cleared before re-insertion, so a match whose
					// "men" is missing ends with none.
					MatchMenu.deleteByMatch(context, mid);
					
					if (jsonArrayMenuIds != null) {
						// The raw JSON text, e.g. "[3,7]", is kept on the match as showInTab.
						showInTab = jsonArrayMenuIds.toString();
						for (int j = 0; j < jsonArrayMenuIds.length(); j++) {
							// Each menu id must come out of the JSON as an Integer; any other
							// value type throws ClassCastException and the page rolls back.
							MatchMenu mm = new MatchMenu((Integer) jsonArrayMenuIds.get(j), mid);
							mm.insert(context);						
						}
					}

					Match matchFromDb = Match.getById(context, mid);
					if (matchFromDb == null) {
						(new Match(mid, cid, state, period, team1_id, team2_id, score1, score2, scores1_penalty, scores2_penalty, 
								prolongation, penalty, date, minute, minuteExtra, "", last_action, showInTab, 0, "", "", "", 0L, 0L, "", "", 0, 0, 0, 0)).insert(context);
					} else {
						matchFromDb.setChampionshipId(cid);
						matchFromDb.setScore1(score1);
						matchFromDb.setScore2(score2);
						matchFromDb.setState(state);
						matchFromDb.setPeriod(period);
						matchFromDb.setPenaltyScore1(scores1_penalty);
						matchFromDb.setPenaltyScore2(scores2_penalty);
						matchFromDb.setWithPenalty(penalty);
						matchFromDb.setWithProlongation(prolongation);
						matchFromDb.setDate(date);
						matchFromDb.setTeam1Id(team1_id);
						matchFromDb.setTeam2Id(team2_id);
						matchFromDb.setMinute(minute);
						matchFromDb.setMinuteExtra(minuteExtra);
						matchFromDb.setShowInTab(showInTab);
						matchFromDb.setLastAction(last_action);
						matchFromDb.update(context);
					}
					
					// The collected ids decide which menu links survive, the live-match preference
					// string, and the Bundle's match list.
					listIdMatches.add(mid);
				}
				
				// Remove menu links of matches no longer listed
				List<MatchMenu> allMatchesMenu = MatchMenu.listAll(context);
				for (MatchMenu mm : allMatchesMenu) {
					// matchId is boxed for contains, so the list must hold Long values of the same
					// ids for a link to be kept.
					if (!listIdMatches.contains(mm.matchId)) {
						MatchMenu.deleteByMatch(context, mm.matchId);
					}
				}
				
				// Update string with live matches to display
				String livematchesids = "";
				if (listIdMatches.size() > 0) {
					// Joins ids with commas and no trailing separator, e.g. 12, 40 and 7 give
					// "12,40,7"; no matches store "".
					for (int i = 0; i < listIdMatches.size(); i++) {
						livematchesids += listIdMatches.get(i);
						if (i < listIdMatches.size() - 1)
							livematchesids += ",";
					}
				}
				FmPreferences.putString(context, "home_live_match_to_display", livematchesids);
				
			} catch (Exception e) {
				Log.d("FM-MOBILE", "Exception", e);
				FmDatabase.rollbackTransaction();
				// Rethrown after the rollback so the outer catch turns it into a Volley error.
				throw e;
			}
			
			FmDatabase.getInstance(context);
			// The rubric article_menu writes below run after this commit, outside the transaction.
			FmDatabase.commitTransaction();

			data.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", true);
			if (this.screenType == MODE_HOME) {
				data.putInt("nb_pages_home", pagenum);
				data.putInt("max_pages_home", pagemax);
				data.putInt("nb_items_home", pagesize);
				data.putSerializable("extra_match_to_display", listIdMatches);
			}
			else if (this.screenType == MODE_MYFM) {
				data.putInt("nb_pages_myfm", pagenum);
				data.putInt("max_pages_myfm", pagemax);
				data.putInt("nb_items_myfm", pagesize);
				data.putSerializable("extra_match_to_display", listIdMatches);
			}
			else if (this.screenType == MODE_RUBRIC) {
				// Keys carry the menu id, e.g. menuId 5 gives "nb_pages_rubric5", so several
				// rubrics can keep separate paging.
				data.putInt("nb_pages_rubric" + menuId, pagenum);
				data.putInt("max_pages_rubric" + menuId, pagemax);
				data.putInt("nb_items_rubric" + menuId, pagesize);
				// Clean menu articles links on a first page; a later page adds to them
				if (pagenum == 1 && FmDatabase.getInstance(context) != null) {
					// Runs only on the first page; later pages add their article links to the rows
					// already there.
					FmDatabase.delete("article_menu", "`id_menu`=" + menuId);
				}
				// Insert new links
				for (int i = 0; i < listIdArticles.size(); i++) {
					IdPair menuArticle = new IdPair(menuId, listIdArticles.get(i));
					if (FmDatabase.getInstance(context) != null) {
						ContentValues values = new ContentValues();
						values.put("`id_article`", menuArticle.second);
						values.put("`id_menu`", menuArticle.first);
						FmDatabase.insert("article_menu", values);
					}
				}
			}
			// The key comes from a string resource, so receivers must read it by the same
			// resource.
			data.putInt(context.getString(R.string.screen_type), this.screenType);
			
			return Response.success(data, null);
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	public void deliverResult(Bundle data) {
		// Unlike the club list, delivery stores no sync time and sends the Bundle whatever its
		// content.
		Intent i = new Intent("net.valsavik.mobile.GET_HOME_CONTENT");
		i.addCategory(context.getPackageName());
		i.putExtras(data);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
}
