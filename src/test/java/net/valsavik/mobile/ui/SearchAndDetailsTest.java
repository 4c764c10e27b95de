/*
 * Checks search from the home toolbar and the team and player pages it opens, using the app's
 * French labels. search launches the app, closes its first screen, opens the search action and
 * types the query, then returns the screen in front. The tests tap result texts and tab titles,
 * then read the window's texts through shown, the database through query and the backend's request
 * log.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search, and the team and player pages it opens, as a user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailsTest extends AppTest {

    private String shown() {
        return Host.texts(host.activity().getWindow().getDecorView(), new ArrayList<String>()).toString();
    }

    private Activity search(String query) {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("menu:action_search");
        // The type: prefix enters the query into the search field.
        return host.tap("type:" + query);
    }

    @Test
    public void teamPageShowsSquadResultsStandingsWebsiteAndFollows() {
        search("north");
        assertTrue(host.tap("text:Northfield FC") instanceof TeamDetailsActivity);
        host.tap("text:Effectif");
        // A squad row reads as its texts in display order, joined by commas.
        assertTrue(shown(), shown().contains("Arlo Benning, 29 ans, 24, 0"));
        host.tap("text:Classement");
        WebView standings = (WebView) host.activity().findViewById(R.id.webview_live);
        // The standings tab loads a WebView URL whose last parameters give the view and the id.
        assertTrue(shadowOf(standings).getLastLoadedUrl().endsWith("view=standing_championship&id=10"));
        host.tap("text:Résultats");
        host.tap("text:Northland Premier League");
        // Results show only after the competition's name is tapped.
        assertTrue(shown(), shown().contains("Northfield FC, 2 - 1, Riverside United"));
        host.tap("team_website");
        assertNotNull(((AppCompatActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("external_link"));
        host.tap("menu:action_add_to_myfm");
        // Following from the team page adds a row for id 1.
        assertEquals("1", query("SELECT count(*) FROM myfm_config WHERE id=1"));
    }

    @Test
    public void playerPageShowsTeamStatsTransfersAndFollows() {
        search("varga");
        assertTrue(host.tap("text:Emil Varga") instanceof PlayerDetailsActivity);
        assertTrue(shown(), shown().contains("Westmark, Northfield FC"));
        host.tap("text:Stats");
        assertTrue(shown(), shown().contains("Northland Premier League, 1390, 17, 11"));
        host.tap("text:Transferts");
        assertTrue(shown(), shown().contains("Eastbrook Athletic"));
        host.tap("menu:action_add_to_myfm");
        assertEquals("1", query("SELECT count(*) FROM myfm_config WHERE id=113"));
    }

    @Test
    public void searchFindsATeamAndAPlayerAndOpensThePlayer() {
        search("ast");
        // Each section header carries its count, and teams come before players.
        assertTrue(shown(), shown().contains("Équipes (1), Eastbrook Athletic, Joueurs (1), Oren Castell"));
        // [^,]* keeps the match inside a single logged request.
        assertTrue(backend.requests.toString().matches(".*/api/Search\\?[^,]*&q=ast.*"));
        assertTrue(host.tap("text:Oren Castell") instanceof PlayerDetailsActivity);
    }

    @Test
    public void tooShortOrEmptyQueriesSendNothingAndShowTheirHint() {
        search("as");
        // Two letters are under the three-letter minimum, so a hint is shown instead of a request.
        assertTrue(shown(), shown().contains("Minimum 3 caractères"));
        host.tap("close");
        assertTrue(shown(), shown().contains(app.getString(R.string.enter_search)));
        // Clearing the field shows the enter_search prompt, and no request to /api/Search is ever
        // sent.
        assertTrue(backend.requests.toString(), !backend.requests.toString().contains("/api/Search"));
    }

    @Test
    public void seeAllFetchesTheWholeSectionAboveFiveResults() {
        search("oak");
        // The player section shows "Voir tout" and leaves out one of the matches until it is
        // tapped.
        assertTrue(shown(), shown().contains("Joueurs (6), Voir tout, Ari Oakley") && !shown().contains("Finn Oakridge"));
        host.tap("text:Voir tout");
        // "Voir tout" asks for the players section alone, with a limit of 200.
        assertTrue(backend.requests.toString().contains("q=oak&type=players&limit=200"));
        assertTrue(host.tap("text:Finn Oakridge") instanceof PlayerDetailsActivity);
    }
}
