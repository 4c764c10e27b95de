/*
 * Checks each ApiCalls fetch by starting it, waiting for the local broadcast it ends with, and
 * then reading what its parser wrote to the app's database through query. Success is read from a
 * boolean extra on that broadcast. Failure cases serve a copy of the sample content with one field
 * removed or changed from a second backend, then check that the rows stored by the earlier good
 * call are still there. Some tests also read backend.requests to check which URLs the app asked
 * for.
 */
package net.valsavik.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;

import net.valsavik.backend.Backend;
import net.valsavik.backend.Redirect;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each endpoint family through ApiCalls and its parser, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest extends AppTest {

    /**
     * The extra defaults to false, so a broadcast that lacks it counts as a failure.
     */
    private static boolean success(Intent intent) {
        return intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
    }

    /** The broadcast after the call, answered from a copy of the sample content with one text of one file replaced. */
    private Intent broadcastWith(String file, String text, String replacement, String action, Runnable call) throws Exception {
        // Starts a second backend on the changed copy and points Redirect at it for the length of
        // this one call.
        Backend changed = Backend.start(contentWith(file, text, replacement));
        Redirect.install(changed.port());
        try {
            return broadcastAfter(action, call);
        } finally {
            // Redirect goes back to the shared backend before the changed one stops, and the
            // finally block runs this even when the wait times out, so later calls in the same
            // test reach the sample content again.
            Redirect.install(backend.port());
            changed.stop();
        }
    }

    @Test
    public void appConfigStoresMenusRubricsAndAdvertising() throws Exception {
        // The one config answer fills the menu, rubric, advertising and playlist tables; the
        // counts and names follow the sample config.json.
        assertTrue(success(broadcastAfter("GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0))));
        assertEquals("7", query("SELECT COUNT(*) FROM menu"));
        assertEquals("rubric", query("SELECT code FROM menu WHERE id=6"));
        assertEquals("Cup", query("SELECT name FROM rubric WHERE id=3"));
        assertEquals("3", query("SELECT value FROM advertising WHERE name='native_position_1'"));
        assertEquals("2", query("SELECT COUNT(*) FROM playlist"));
        // a menu without its name fails the whole configuration, and the stored one stays
        assertFalse(success(broadcastWith("config.json", "\"nam\":\"Videos\",", "", "GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0))));
        assertEquals("7", query("SELECT COUNT(*) FROM menu"));
    }

    @Test
    public void homeContentStoresArticlesWithTheTopAndChainsListClubs() throws Exception {
        // The awaited action is GET_LIST_CLUBS rather than the home one: the home fetch chains a
        // club list request, and the team and championship rows checked below come from that
        // second answer.
        Intent home = broadcastAfter("GET_LIST_CLUBS", () -> ApiCalls.fetchHomeContent(app));
        assertTrue(success(home));
        assertEquals("1001", query("SELECT id FROM article WHERE is_top=1"));
        assertEquals("Northfield FC", query("SELECT name FROM team WHERE id=1"));
        assertEquals("Northland Premier League", query("SELECT name FROM championship WHERE id=10"));
        assertTrue(backend.requests.toString().contains("/api/ListClubs"));
        // a page whose player has no last name fails whole: the stored matches stay
        String matches = query("SELECT COUNT(*) FROM match");
        // This one waits on the home action itself, because the answer under test is the home one.
        assertFalse(success(broadcastWith("players.json", "\"nal\":\"Pekkar\",", "", "GET_HOME_CONTENT", () -> ApiCalls.fetchHomeContent(app))));
        assertEquals(matches, query("SELECT COUNT(*) FROM match"));
        // a club list with a championship without colour keeps the stored teams
        FmPreferences.putLong(app, "last_listclub_update", 0);
        // The club list answer that fails here is the chained one, asked for after the preference
        // reset just above.
        assertFalse(success(broadcastWith("clubs.json", "\"col\":\"#43A047\",", "", "GET_LIST_CLUBS", () -> ApiCalls.fetchHomeContent(app))));
        assertEquals("Northfield FC", query("SELECT name FROM team WHERE id=1"));
    }

    @Test
    public void rubricContentLinksOnlyThatRubricsArticlesToItsMenu() throws Exception {
        // Asks for page 1 of rubric "3" under menu 6, the menu whose code is "rubric". The answer
        // comes as a home broadcast, told apart by screen type 2 and a page count keyed by the
        // menu id.
        Intent rubric = broadcastAfter("GET_HOME_CONTENT", () -> ApiCalls.fetchRubricContent(app, 1, "3", 6));
        assertEquals(2, rubric.getIntExtra(app.getString(net.valsavik.mobile.R.string.screen_type), -1));
        assertEquals(1, rubric.getIntExtra("nb_pages_rubric6", 0));
        // Counts the articles linked to menu 6 whose rubric is not 3. Zero means only that
        // rubric's articles were linked, and the next line rules out passing by linking none.
        assertEquals("0", query("SELECT COUNT(*) FROM article a JOIN article_menu m ON a.id=m.id_article WHERE m.id_menu=6 AND a.rubric_id<>3"));
        assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM article_menu WHERE id_menu=6")) > 0);
    }

    @Test
    public void myFmContentAsksForTheFollowedTeamsAndPlayers() throws Exception {
        // One followed team (7) and one followed player (113), both with their flags off.
        ArrayList<PushSetting> followed = new ArrayList<PushSetting>();
        followed.add(new PushSetting(7, false, false, TypePush.TEAM));
        followed.add(new PushSetting(113, false, false, TypePush.PLAYER));
        Intent myFm = broadcastAfter("GET_HOME_CONTENT", () -> ApiCalls.fetchMyFmContent(app, followed));
        assertEquals(1, myFm.getIntExtra(app.getString(net.valsavik.mobile.R.string.screen_type), -1));
        String request = "";
        // backend.requests is static and shared by every test in the class, so the loop keeps the
        // last HomeContent request, not the first.
        for (String r : backend.requests) {
            request = r.startsWith("/api/HomeContent") ? r : request;
        }
        assertTrue(request, request.contains("teams=7") && request.contains("players=113"));
        // Every stored article must have an article_team row with id 7 or 113.
        assertEquals("0", query("SELECT COUNT(*) FROM article WHERE id NOT IN (SELECT article_id FROM article_team WHERE id IN (7,113))"));
    }

    @Test
    public void singleArticleIsStored() throws Exception {
        assertTrue(success(broadcastAfter("GET_SINGLE_ARTICLE", () -> ApiCalls.fetchSingleArticle(app, 1003, "news"))));
        assertEquals("Westmark Wanderers sign Yuri Calder", query("SELECT title FROM article WHERE id=1003"));
    }

    @Test
    public void clubStoresTheTeamItsSquadAndResults() throws Exception {
        // The team's articles ride on the broadcast as a serialized ArrayList, apart from the rows
        // in the database.
        Intent team = broadcastAfter("GET_SINGLE_TEAM", () -> ApiCalls.fetchSingleTeam(app, 1));
        assertTrue(success(team));
        assertFalse(((ArrayList<?>) team.getSerializableExtra(app.getString(net.valsavik.mobile.R.string.team_articles))).isEmpty());
        assertEquals("Hal Mercer", query("SELECT president_name FROM team WHERE id=1"));
        assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM player WHERE team_id=1")) > 2);
        // a club whose second article links a team by a bad id stores none of its answer
        assertFalse(success(broadcastWith("articles.json", "\"tea\":[2,7]", "\"tea\":[2,\"x\"]", "GET_SINGLE_TEAM", () -> ApiCalls.fetchSingleTeam(app, 2))));
        assertEquals("0", query("SELECT COUNT(*) FROM article WHERE id=1002"));
    }

    @Test
    public void playerStoresTransfersAndStats() throws Exception {
        // Action names are passed as the app spells them: some carry an ACTION_ prefix and some
        // don't, and broadcastAfter adds only the package prefix.
        assertTrue(success(broadcastAfter("ACTION_GET_SINGLE_PLAYER", () -> ApiCalls.fetchSinglePlayer(app, 113))));
        assertEquals("1", query("SELECT COUNT(*) FROM transfer WHERE player_id=113"));
        // Sums over the whole table, not only player 113's rows.
        assertEquals("14", query("SELECT SUM(nb_goals) FROM stats_championship"));
        // a transfer without its first team fails the player's answer, and the stored transfers stay
        assertFalse(success(broadcastWith("players.json", "\"te1\":3,", "", "ACTION_GET_SINGLE_PLAYER", () -> ApiCalls.fetchSinglePlayer(app, 113))));
        assertEquals("1", query("SELECT COUNT(*) FROM transfer WHERE player_id=113"));
        // a refreshed player takes the new rank
        assertTrue(success(broadcastAfter("ACTION_GET_SINGLE_PLAYER", () -> ApiCalls.fetchSinglePlayer(app, 112))));
        // The sample answer's num of 8 becomes 10; the stored order column takes the num value.
        assertTrue(success(broadcastWith("players.json", "Larkin\",\"tea\":1,\"pos\":2,\"num\":8", "Larkin\",\"tea\":1,\"pos\":2,\"num\":10", "ACTION_GET_SINGLE_PLAYER", () -> ApiCalls.fetchSinglePlayer(app, 112))));
        // order is quoted because ORDER is an SQL keyword.
        assertEquals("10", query("SELECT `order` FROM player WHERE id=112"));
    }

    @Test
    public void matchStoresActionsLineupsAndLiveRanking() throws Exception {
        assertTrue(success(broadcastAfter("ACTION_GET_MATCH", () -> ApiCalls.fetchMatch(app, 508))));
        assertEquals("4", query("SELECT COUNT(*) FROM action WHERE match_id=508"));
        assertEquals("1", query("SELECT red2 FROM match WHERE id=508"));
        assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM player_match WHERE id_match=508")) > 0);
        assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM live_ranking")) > 0);
    }

    @Test
    public void liveReplacesTheMatchesWithTheDaysOnes() throws Exception {
        // Asks for live content with no date given.
        assertTrue(success(broadcastAfter("ACTION_GET_LIVES", () -> ApiCalls.fetchLiveContent(app, null))));
        assertEquals("1", query("SELECT state FROM match WHERE id=508"));
        assertEquals("0", query("SELECT COUNT(*) FROM match WHERE id=507"));
    }

    @Test
    public void championshipGivesTheLastRoundAndTheRanking() throws Exception {
        Intent championship = broadcastAfter("GET_CHAMPIONSHIP_CONTENT", () -> ApiCalls.fetchChampionship(app, 10));
        assertTrue(success(championship));
        // The round the answer names is read from the extra, 0 if absent, and used to count that
        // round's stored matches.
        long round = championship.getLongExtra("net.valsavik.mobile.EXTRA_ROUND_ID", 0);
        assertEquals("4", query("SELECT COUNT(*) FROM day WHERE championship_id=10"));
        assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM match WHERE round_id=" + round)) > 0);
        assertEquals("6", query("SELECT COUNT(*) FROM ranking WHERE championship_id=10"));
    }

    @Test
    public void searchCountsEachSection() throws Exception {
        Intent search = broadcastAfter("GET_SEARCH_RESULTS", () -> ApiCalls.fetchSearch(app, "north", "teams"));
        assertTrue(success(search));
        assertEquals(1, search.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_TEAMS", -1));
        assertEquals("Northfield FC", query("SELECT name FROM team WHERE id=1"));
    }

    @Test
    public void videosArePagedIntoTheVideoTable() throws Exception {
        Intent videos = broadcastAfter("GET_VIDEOS", () -> ApiCalls.fetchVideos(app, 1));
        assertTrue(success(videos));
        // The item count on the broadcast must match the rows in the video table.
        assertEquals(query("SELECT COUNT(*) FROM video"), String.valueOf(videos.getIntExtra("nb_items_video", 0)));
    }

    @Test
    public void serverErrorsAndBadJsonReportFailure() throws Exception {
        // Only the next request to this path fails, so the match call below gets an ordinary
        // answer from /api/Live.
        backend.failNext("/api/Live", 500);
        assertFalse(success(broadcastAfter("ACTION_GET_LIVES", () -> ApiCalls.fetchLiveContent(app, null))));
        // Status 200 here stands for the bad JSON case in the test name: the status is fine, yet
        // the broadcast must still report failure.
        backend.failNext("/api/Match", 200);
        assertFalse(success(broadcastAfter("ACTION_GET_MATCH", () -> ApiCalls.fetchMatch(app, 508))));
    }
}
