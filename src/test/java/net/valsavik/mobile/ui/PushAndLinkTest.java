/*
 * Checks that pushes, WonderPush notifications and deep links reach their content once the app has
 * been launched and its first screen closed. Push data is given to the host as a query string, and
 * the notification it posts is then tapped. Links go in as VIEW intents to SplashActivity, which
 * forwards them to a details screen or to MainActivity. opens walks triples of URI, expected class
 * and id, and accepts a link when any screen it started has that class and an _ID extra equal to
 * the id.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pushes, WonderPush notifications and links open their item in a set-up app. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinkTest extends AppTest {

    private void pastTheTutorial() {
        host.launch(launcher());
        host.tap("action_close");
    }

    private String shown() {
        return Host.texts(host.activity().getWindow().getDecorView(), new ArrayList<String>()).toString();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private Activity link(String uri) {
        // Every link enters through SplashActivity with the URI as its data, as an external VIEW
        // intent would.
        return host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity.class));
    }

    /** Launches each link (uri, screen, id) after a first launch, and checks that it opened that screen for that id. */
    private void opens(Object... links) {
        pastTheTutorial();
        // The arguments come in threes; the count must be a multiple of 3, or links[i + 1] runs
        // past the end.
        for (int i = 0; i < links.length; i += 3) {
            // Remembering the screen count before the link means only the screens it started are
            // searched.
            int from = host.screens.size();
            link((String) links[i]);
            boolean opened = false;
            for (Activity screen : host.screens.subList(from, host.screens.size())) {
                // A Bundle prints as Bundle[{key=value, ...}]. The pattern wants a key ending in
                // _ID with exactly this value, followed by a comma or a brace, so 1009 cannot
                // match 10090.
                opened |= ((Class<?>) links[i + 1]).isInstance(screen) && screen.getIntent().getExtras().toString().matches(".*_ID=" + links[i + 2] + "[,}].*");
            }
            assertTrue(links[i] + " " + host.screens.subList(from, host.screens.size()), opened);
        }
    }

    @Test
    public void pushForAnArticleOpensItFromItsNotification() {
        pastTheTutorial();
        host.tap("push:type=news&id=1009&message=Breaking");
        assertTrue(host.tap("notification") instanceof NewsDetailsActivity);
        assertTrue(shown(), shown().contains("Continental Cup: the semi-final draw"));
    }

    @Test
    public void pushOfAnotherTypeOpensHomeAndOneWithoutTypeShowsNothing() {
        pastTheTutorial();
        host.tap("push:id=1009&message=Breaking");
        // A push without a type posts no notification at all.
        assertEquals(0, notifications());
        host.tap("push:type=team&id=2&message=Breaking");
        assertTrue(host.tap("notification") instanceof MainActivity);
        // A push of a non-news type opens MainActivity, and its intent carries no news-push extra.
        assertEquals(null, host.activity().getIntent().getStringExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH"));
    }

    @Test
    public void pushedArticleTheServerLacksLeavesHomeWithAnError() {
        pastTheTutorial();
        host.tap("push:type=flash&id=4242&message=Breaking");
        assertTrue(host.tap("notification") instanceof MainActivity);
        // The app still asks the backend for article 4242 of type flash; when the fetch fails it
        // stays on home and shows the generic error toast.
        assertTrue(backend.requests.toString().contains("Article?auth=PLACEHOLDER_API_KEY&os=android&appid=2&appver=3.2.0&id=4242&type=flash"));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wonderPushNotificationOpenedForAMatchOpensIt() {
        pastTheTutorial();
        host.tap("text:Northfield beat Eastbrook to go top");
        host.tap("back");
        assertTrue(host.tap("wonderpush:valsavik://app/match/508") instanceof MatchDetailsActivity);
        // The match id from the link path arrives as a long extra.
        assertEquals(508, host.activity().getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0));
    }

    @Test
    public void appLinksOpenTheirItem() {
        opens("valsavik://app/news/1009", NewsDetailsActivity.class, "1009", "valsavik://app/flash/1008", NewsDetailsActivity.class, "1008",
                "valsavik://app/match/508", MatchDetailsActivity.class, "508", "valsavik://app/player/123", PlayerDetailsActivity.class, "123",
                "valsavik://app/video/x7abc3", VideoDetailsActivity.class, "x7abc3");
        // A url link opens home and shows its target in the external_link fragment instead of a
        // details screen.
        assertTrue(link("valsavik://app/url/https://www.example.org/page") instanceof MainActivity);
        assertNotNull(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("external_link"));
    }

    @Test
    public void siteLinksOpenTheirItemOrElseHome() {
        // Site paths carry the id after a one-letter prefix or after an underscore, for example
        // cup-draw_1009 gives 1009, m508 gives 508 and c2 gives 2.
        opens("http://www.valsavik.example/league/cup-draw_1009", NewsDetailsActivity.class, "1009",
                "http://www.valsavik.example/flash/farrow_1008", NewsDetailsActivity.class, "1008",
                "http://www.valsavik.example/match/m508_riverside", MatchDetailsActivity.class, "508",
                "http://www.valsavik.example/joueur/j123_pekkar", PlayerDetailsActivity.class, "123",
                "https://www.valsavik.example/club/c2_riverside", TeamDetailsActivity.class, "2");
        // The flash link is fetched with the cache key flash-1008.
        assertTrue(backend.requests.toString().contains("cachekey=flash-1008"));
        assertTrue(link("http://www.valsavik.example/contact") instanceof MainActivity);
        // An unknown path, and a match path with nothing after the id, both fall back to
        // MainActivity.
        assertTrue(link("http://www.valsavik.example/match/m508") instanceof MainActivity);
    }
}
