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
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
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

    /** A GCM push as Play services delivers it; returns the intent of the notification it posts, null if none. */
    private Intent push(String type, String id) throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", "Breaking").putExtra("type", type).putExtra("id", id));
        long end = System.currentTimeMillis() + 2000;
        until(() -> notifications.size() > 0 || System.currentTimeMillis() > end);
        return notifications.size() == 0 ? null : shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private Activity link(String uri) {
        return host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity.class));
    }

    /** Launches each link (uri, screen, id) after a first launch, and checks that it opened that screen for that id. */
    private void opens(Object... links) {
        pastTheTutorial();
        for (int i = 0; i < links.length; i += 3) {
            int from = host.screens.size();
            link((String) links[i]);
            boolean opened = false;
            for (Activity screen : host.screens.subList(from, host.screens.size())) {
                opened |= ((Class<?>) links[i + 1]).isInstance(screen) && screen.getIntent().getExtras().toString().matches(".*_ID=" + links[i + 2] + "[,}].*");
            }
            assertTrue(links[i] + " " + host.screens.subList(from, host.screens.size()), opened);
        }
    }

    @Test
    public void pushForAnArticleOpensItFromItsNotification() throws Exception {
        pastTheTutorial();
        assertTrue(host.launch(push("news", "1009")) instanceof NewsDetailsActivity);
        assertTrue(shown(), shown().contains("Continental Cup: the semi-final draw"));
    }

    @Test
    public void pushOfAnotherTypeOpensHomeAndOneWithoutTypeShowsNothing() throws Exception {
        pastTheTutorial();
        assertEquals(null, push(null, "1009"));
        Intent intent = push("team", "2");
        assertEquals(null, intent.getStringExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH"));
        assertTrue(host.launch(intent) instanceof MainActivity);
    }

    @Test
    public void pushedArticleTheServerLacksLeavesHomeWithAnError() throws Exception {
        pastTheTutorial();
        assertTrue(host.launch(push("flash", "4242")) instanceof MainActivity);
        assertTrue(backend.requests.toString().contains("Article?auth=PLACEHOLDER_API_KEY&os=android&appid=2&appver=3.2.0&id=4242&type=flash"));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wonderPushNotificationOpenedForAMatchOpensIt() {
        pastTheTutorial();
        host.tap("text:Northfield beat Eastbrook to go top");
        host.tap("back");
        Intent received = new Intent().putExtra("_wp", "{\"targetUrl\":\"valsavik://app/match/508\"}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("wonderpushNotificationOpened")
                .putExtra("wonderpushReceivedPushNotification", received));
        assertTrue(host.settle() instanceof MatchDetailsActivity);
        assertEquals(508, host.activity().getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0));
    }

    @Test
    public void appLinksOpenTheirItem() {
        opens("valsavik://app/news/1009", NewsDetailsActivity.class, "1009", "valsavik://app/flash/1008", NewsDetailsActivity.class, "1008",
                "valsavik://app/match/508", MatchDetailsActivity.class, "508", "valsavik://app/player/123", PlayerDetailsActivity.class, "123",
                "valsavik://app/video/x7abc3", VideoDetailsActivity.class, "x7abc3");
        assertTrue(link("valsavik://app/url/https://www.example.org/page") instanceof MainActivity);
        assertNotNull(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("external_link"));
    }

    @Test
    public void siteLinksOpenTheirItemOrElseHome() {
        opens("http://www.valsavik.example/league/cup-draw_1009", NewsDetailsActivity.class, "1009",
                "http://www.valsavik.example/flash/farrow_1008", NewsDetailsActivity.class, "1008",
                "http://www.valsavik.example/match/m508_riverside", MatchDetailsActivity.class, "508",
                "http://www.valsavik.example/joueur/j123_pekkar", PlayerDetailsActivity.class, "123",
                "https://www.valsavik.example/club/c2_riverside", TeamDetailsActivity.class, "2");
        assertTrue(backend.requests.toString().contains("cachekey=flash-1008"));
        assertTrue(link("http://www.valsavik.example/contact") instanceof MainActivity);
    }
}
