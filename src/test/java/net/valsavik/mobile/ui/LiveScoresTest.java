/*
 * Drives the app through Host, starting from its launcher intent, by tapping views by id, text,
 * menu item or swipe. Each check reads the visible text collected from the current activity's view
 * tree. Tests begin at the live tab or the drawer and follow taps into match details, the ranking,
 * line-ups or a championship round. Where a refresh is tested, backend.failNext makes just that
 * request fail. The screen is fixed at 360dp by 900dp.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.DrawerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live scores, match details and championship results, from the app's start against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LiveScoresTest extends AppTest {

    /**
     * List.toString joins the texts with ", " inside brackets, so the assertions look for runs of
     * texts separated that way.
     */
    private String shown() {
        return Host.texts(host.activity().getWindow().getDecorView(), new ArrayList<String>()).toString();
    }

    /**
     * The launcher intent starts the splash screen, and the close tap gets past the first screen
     * before the LIVE tab is chosen.
     */
    private void openLive() {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("text:LIVE");
    }

    @Test
    public void liveTabListsTodayFiltersByTabDayAndChampionshipAndOpensAMatch() {
        openLive();
        assertTrue(shown(), shown().contains("À la une, Northland Premier League, Riverside United, 1, Harbor City, 0, 67'"));
        // Rows follow kick-off time: the live match began 67 minutes ago, Ironvale's kicks off at 15:00.
        String live = "Riverside United, 1 - 0, 67', Harbor City", later = "Ironvale Rovers, 0 - 0, Stonebridge Town";
        // The live match began 67 minutes ago, so it sorts first when that start falls before
        // 15:00. At 16:00 it began at 14:53, so it comes first; at 16:10 it began at 15:03, so it
        // comes after. Before 01:07 the subtraction wraps to the previous evening, say 00:30 gives
        // 23:23, yet the match began yesterday and still comes first, hence the second test.
        boolean liveFirst = LocalTime.now().minusMinutes(67).isBefore(LocalTime.of(15, 0)) || LocalTime.now().isBefore(LocalTime.of(1, 7));
        assertTrue(shown(), shown().contains("Northland - Northland Premier League, " + (liveFirst ? live + ", " + later : later + ", " + live)));
        host.tap("text:Terminés");
        // The finished tab must show neither of today's two scores.
        assertFalse(shown(), shown().contains("1 - 0") || shown().contains("0 - 0"));
        host.tap("text:À venir");
        host.tap("menu:action_calendar_yesterday");
        // The yesterday item sends a Live request dated the day before, in LocalDate's
        // year-month-day form.
        assertTrue(backend.requests.toString().contains("/api/Live?auth=PLACEHOLDER_API_KEY&os=android&appid=2&appver=3.2.0&date=" + LocalDate.now().minusDays(1)));
        assertTrue(shown(), shown().contains("Northfield FC, 3 - 1, Terminé, Eastbrook Athletic, International - Continental Cup, Westmark Wanderers, 1 - 1, Terminé, 4 tab 3"));
        // Choosing menu item 20 must drop the 3 - 1 match from the list.
        host.tap("menu:20");
        assertFalse(shown(), shown().contains("3 - 1"));
        // tap returns the activity in front after the tap, so its type shows which screen opened.
        assertTrue(host.tap("text:4 tab 3") instanceof MatchDetailsActivity);
        assertTrue(shown(), shown().contains("110', Red card, 104', Goal, 90 + 2', Yellow card"));
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.view_timeline_extend).getVisibility());
    }

    @Test
    public void matchDetailsShowHeaderCardsTimelineOddsShareAndOpenTheTeam() {
        openLive();
        assertTrue(host.tap("text:1 - 0") instanceof MatchDetailsActivity);
        assertTrue(shown(), shown().contains("Northland Premier League - Round 3"));
        assertTrue(shown(), shown().contains("Riverside United, Jonah Pekkar 23', 1 - 0, 67', Harbor City, 1x, 1x, 63', Red card, 60', Substitution, 44', Yellow card, 23', Goal, Cotes du match, 1.85, 3.4, 4.2"));
        host.tap("text:Cotes du match");
        assertEquals("http://www.bets.example/match/508",
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_external_link)).getLastLoadedUrl());
        host.tap("action_close");
        host.tap("menu:action_share");
        // host.external holds the intents sent outside the app; the share goes through a chooser,
        // and the text to share sits in the intent under EXTRA_INTENT.
        Intent shared = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/match/m508_riverside-united-harbor-city"));
        assertTrue(host.tap("team2_img") instanceof TeamDetailsActivity);
        // The second team of match 508 has id 4, and that id is passed to the team screen.
        assertEquals(4, host.activity().getIntent().getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0));
    }

    @Test
    public void failedRefreshSaysSoAndKeepsTheMatch() {
        openLive();
        host.tap("text:1 - 0");
        // The details are already loaded, so only the swipe refresh meets the failing request.
        backend.failNext("/api/Match", 500);
        host.tap("swipe:down");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ServerError"));
        assertTrue(shown(), shown().contains("1 - 0, 67', Harbor City"));
    }

    @Test
    public void matchRankingListsTheLiveStandingsInOrder() {
        openLive();
        host.tap("text:1 - 0");
        assertTrue(host.tap("menu:action_classment") instanceof MatchExtraDetailsActivity);
        // Rows read position, team, points, played, won, drawn, lost and goal difference, in
        // order.
        assertTrue(shown(), shown().contains("1, Northfield FC, 9, 3, 3, 0, 0, 5, 2, Harbor City, 4, 2, 1, 1, 0, 2, 3, Stonebridge Town, 3, 2, 1, 0, 1, 0, 4, Eastbrook Athletic, 2, 3, 0, 2, 1, -2"));
    }

    @Test
    public void matchCompositionsListBothLineUps() {
        openLive();
        host.tap("text:1 - 0");
        assertTrue(host.tap("menu:action_composition") instanceof MatchExtraDetailsActivity);
        assertTrue(shown(), shown().contains("Compositions, Riverside United, Harbor City, GARDIENS, GARDIENS, 1 Gus Halden, Oren Castell 1, MILIEUX, MILIEUX, 8 Idris Moller, Per Ashby 8, ATTAQUANTS, ATTAQUANTS, 9 Jonah Pekkar, Quinn Farrow 9"));
    }

    @Test
    public void drawerResultsOpenAChampionshipRoundItsRankingAndAMatch() {
        host.launch(launcher());
        // The tap returns MainActivity, whose drawer list is looked up directly.
        ListView drawer = (ListView) host.tap("action_close").findViewById(R.id.list_menu);
        // The results item is found by its title, so the test doesn't depend on where the drawer
        // puts it.
        int results = ((DrawerAdapter) drawer.getAdapter()).findPosition(app.getString(R.string.menu_item_results));
        drawer.performItemClick(null, results, drawer.getItemIdAtPosition(results));
        // Lets the work started by the click finish before the next tap.
        host.settle();
        assertTrue(host.tap("text:Northland - Northland Premier League") instanceof ChampionshipInfosActivity);
        host.tap("text:Classement");
        assertTrue(shown(), shown().contains("1, Northfield FC, 9, 3, 3, 0, 0, 5, 2, Harbor City, 4, 2, 1, 1, 0, 2, 3, Stonebridge Town, 3, 2, 1, 0, 1, 0, 4, Eastbrook Athletic, 2, 3, 0, 2, 1, -2"));
        host.tap("round");
        host.tap("text:Round 1");
        // Choosing Round 1 asks for that championship with round id 1001.
        assertTrue(backend.requests.toString().contains("/api/Championship?auth=PLACEHOLDER_API_KEY&os=android&appid=2&appver=3.2.0&id=10&round_id=1001"));
        assertTrue(shown(), shown().contains("Northfield FC, 2 - 1, Terminé, Riverside United, Eastbrook Athletic, 0 - 0, Terminé, Harbor City"));
        host.tap("swipe:right");
        backend.failNext("/api/Championship", 500);
        host.tap("swipe:down");
        // The toast shows the error's full class name, and the refresh indicator must be off again
        // afterwards.
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) host.activity().findViewById(R.id.swipe_refresh)).isRefreshing());
        assertTrue(host.tap("text:2 - 1") instanceof MatchDetailsActivity);
        // The match opened from the round shows that round in its header.
        assertTrue(shown(), shown().contains("Northland Premier League - Round 1"));
    }
}
