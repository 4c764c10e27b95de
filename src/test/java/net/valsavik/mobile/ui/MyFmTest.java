/*
 * Drives the app through the host harness to check the MyFm tab. It covers picking clubs after the
 * tutorial, the feed fetched for them with its paging and per-team filter, following a player from
 * his screen, and the live-push switch and removal on the config screen. Most tests start with
 * followTwoClubs, which leaves clubs 1 and 2 as team rows in myfm_config. They then read the tab's
 * texts through myFm and shown, the database through query, and the backend's request log. Every
 * test launches the app itself, so none depends on another having run first.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.wonderpush.sdk.WonderPush;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.fragments.home.MyFmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** MyFm: picking clubs, the feed and its filter, following from other screens, push settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyFmTest extends AppTest {

    /** First visit of MyFm: its tutorial, then Northfield FC (1) and Riverside United (2) picked, back to the feed. */
    private void followTwoClubs() {
        host.launch(launcher());
        host.tap("action_close");
        // The first tap on MY FM must land on TutorialActivity rather than the feed; the loop
        // below starts by closing it.
        assertTrue(host.tap("text:MY FM") instanceof TutorialActivity);
        // The order matters: close the tutorial, open the league, pick both clubs, then tap
        // action_check twice to save the picks and get back to the feed.
        for (String tap : new String[] {"action_close", "text:Northland Premier", "text:Northfield FC", "text:Riverside United", "action_check", "action_check"}) {
            host.tap(tap);
        }
    }

    private MyFmFragment myFm() {
        return myFm(((MainActivity) host.activity()).getSupportFragmentManager());
    }

    private MyFmFragment myFm(FragmentManager manager) {
        // getFragments can give null for a manager that never held a fragment; the empty list then
        // makes the loop run zero times and the search return null.
        for (Fragment fragment : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // The search is depth-first: null slots are skipped, a MyFmFragment ends it, and any
            // other fragment has its child manager searched, so the tab is found at any nesting
            // depth.
            MyFmFragment found = fragment == null ? null : fragment instanceof MyFmFragment ? (MyFmFragment) fragment : myFm(fragment.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }

    /** What the MyFm tab shows. */
    private String shown() {
        // Host.texts gathers every text under the tab's view, and the list's toString joins them
        // into one string that contains checks can search.
        return Host.texts(myFm().getView(), new ArrayList<String>()).toString();
    }

    @Test
    public void twoPickedClubsBringTheirArticlesToMyFm() {
        followTwoClubs();
        // group_concat joins the rows in storage order, so this expects exactly two rows, club 1
        // then club 2, each written as id:type_id.
        assertEquals("1:team,2:team", query("SELECT group_concat(id || ':' || type_id) FROM myfm_config"));
        // teams=1%2C2 is the URL-encoded list 1,2, so the first feed page asks for both picked
        // clubs.
        assertTrue(backend.requests.toString().contains("/api/HomeContent?auth=PLACEHOLDER_API_KEY&os=android&appid=2&appver=3.2.0&page=1&teams=1%2C2"));
        String shown = shown();
        assertTrue(shown, shown.contains("Westmark reach the cup final on penalties") && shown.contains("Riverside through to the final"));
        // An article about neither club must be absent, which shows the feed is not the unfiltered
        // home list.
        assertFalse(shown, shown.contains("Stonebridge win at Ironvale"));
    }

    /**
     * The 640dp height overrides the class's 2000dp, so the feed overflows the screen and can be
     * scrolled to its end.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollToTheEndOfTheFeedFetchesTheNextPage() {
        followTwoClubs();
        RecyclerView list = (RecyclerView) myFm().getView().findViewById(R.id.list_news);
        // Two 3000-pixel scrolls, each settled, carry the list past its last item so that the next
        // page is requested.
        for (int swipe = 0; swipe < 2; swipe++) {
            list.smoothScrollBy(0, 3000);
            host.settle();
        }
        assertTrue(backend.requests.toString().contains("&page=2&teams=1%2C2"));
        assertTrue(shown(), shown().contains("Continental Cup: the semi-final draw"));
    }

    @Test
    public void filterOnOneTeamShowsOnlyItsArticles() {
        followTwoClubs();
        // Menu item 2 narrows the feed to club 2, as the two checks below show.
        host.tap("menu:2");
        String shown = shown();
        assertTrue(shown, shown.contains("Riverside through to the final"));
        assertFalse(shown, shown.contains("Westmark reach the cup final on penalties"));
    }

    @Test
    public void playerFollowedThenUnfollowedFromHisScreen() {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("text:Northfield beat Eastbrook");
        // The add-to-MyFm menu lists the article's teams. Tapping the same team twice follows it
        // and then unfollows it, so it leaves no row behind.
        host.tap("menu:action_add_to_myfm");
        host.tap("text:Eastbrook Athletic");
        host.tap("text:Eastbrook Athletic");
        host.tap("back");
        assertTrue(host.tap("text:Emil Varga") instanceof PlayerDetailsActivity);
        host.tap("menu:action_add_to_myfm");
        // Only the player's row is left, stored with type_id player and id 113.
        assertEquals("113", query("SELECT id FROM myfm_config WHERE type_id = 'player'"));
        host.tap("menu:action_remove_from_myfm");
        // query gives null when no row comes back, so the table is empty: the team toggled twice
        // and the removed player are both gone.
        assertNull(query("SELECT id FROM myfm_config"));
    }

    @Test
    public void liveSwitchAndRemovalReachTheInstallationProperties() throws Exception {
        followTwoClubs();
        assertTrue(host.tap("menu:action_config_myfm") instanceof MyFmConfigActivity);
        host.tap("switch_live");
        // Turning live on for the first club writes its id as a one-item JSON array under
        // string_teamLive in WonderPush's installation properties.
        assertEquals("[\"1\"]", WonderPush.getInstallationCustomProperties().getJSONArray("string_teamLive").toString());
        host.tap("remove_button");
        assertEquals("2", query("SELECT group_concat(id) FROM myfm_config"));
        // Removing the club also empties that array, so live pushes end together with the follow.
        assertEquals(0, WonderPush.getInstallationCustomProperties().getJSONArray("string_teamLive").length());
    }

    @Test
    public void offlineSwitchIsTurnedBack() {
        followTwoClubs();
        host.tap("menu:action_config_myfm");
        // Clearing the active network makes the app see no connection before the switch is tapped.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.tap("switch_live");
        // Without a connection the switch flips back, push_live stays 0 for club 1, and the
        // unable-to-connect toast is shown.
        assertFalse(((CompoundButton) host.activity().findViewById(R.id.switch_live)).isChecked());
        assertEquals("0", query("SELECT push_live FROM myfm_config WHERE id = 1"));
        assertEquals(app.getString(R.string.message_error_unable_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamUnfollowedFromAnArticleUnregistersItsPush() throws Exception {
        followTwoClubs();
        host.tap("menu:action_config_myfm");
        // Live is turned on first, so the later unfollow has a push registration to drop.
        host.tap("switch_live");
        host.tap("back");
        host.tap("text:HOME");
        host.tap("text:Northfield beat Eastbrook");
        host.tap("menu:action_add_to_myfm");
        // Tapping a club that is already followed in the article's add menu unfollows it.
        host.tap("text:Northfield FC");
        // The unregister request can arrive after the tap returns, so the test waits for it in the
        // log.
        until(() -> backend.requests.toString().contains("/api/UnregisterPush?"));
        // Log entries are comma-separated and [^,] cannot cross one, so token, type=live and id=1
        // must all sit in the same request, with id=1 ending it.
        assertTrue(backend.requests.toString(), backend.requests.toString().matches(".*/api/UnregisterPush\\?[^,]*&token=[^,&]+&type=live&id=1[,\\]].*"));
        assertEquals("2", query("SELECT group_concat(id) FROM myfm_config"));
    }
}
