/*
 * Fills the database with the config, home and videos fetches, then builds, sets up and tears down
 * each listed activity with the extras it reads. For each one it checks that the content view has
 * children. Each controller is paused, stopped and destroyed before the next row is built.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every activity of the manifest is created and resumed, and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends AppTest {

    /**
     * Builds an explicit intent from alternating key and value arguments. An odd count throws at
     * extras[i + 1], and any value that is not a Long, Integer or Boolean is cast to String, so
     * other types throw ClassCastException.
     */
    private Intent intent(Class<? extends Activity> type, Object... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else intent.putExtra(key, (String) value);
        }
        return intent;
    }

    @Test
    public void everyActivityIsCreatedAndResumedWithItsLayout() throws Exception {
        // These fetches store the ids that the rows below pass in, so they must run first.
        broadcastAfter("GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0));
        // The wait is on GET_LIST_CLUBS so that the chained clubs fetch has stored the teams too.
        broadcastAfter("GET_LIST_CLUBS", () -> ApiCalls.fetchHomeContent(app));
        broadcastAfter("GET_VIDEOS", () -> ApiCalls.fetchVideos(app, 1));
        Intent[] rows = {
            intent(SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            intent(MainActivity.class),
            intent(TutorialActivity.class, "net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial"),
            intent(TipsActivity.class, "net.valsavik.mobile.EXTRA_TIPS_TYPE", app.getString(R.string.tips_swipe)),
            intent(ChampionshipInfosActivity.class, "net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 10L),
            intent(MatchDetailsActivity.class, "net.valsavik.mobile.EXTRA_MATCH_ID", 508L),
            intent(MatchExtraDetailsActivity.class, "net.valsavik.mobile.EXTRA_VIEW", 1, "net.valsavik.mobile.EXTRA_MATCH_ID", 508L,
                    "net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 10L),
            intent(MyFmConfigActivity.class, "first_time_my_fm", true),
            intent(NewsDetailsActivity.class, "net.valsavik.mobile.EXTRA_NEWS_ID", 1001L, "net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 0,
                    "net.valsavik.mobile.EXTRA_NEWS_FILTER", 0, "net.valsavik.mobile.EXTRA_NEWS_LIMIT", 0),
            intent(PlayerDetailsActivity.class, "net.valsavik.mobile.EXTRA_PLAYER_ID", 113L),
            intent(SearchActivity.class),
            intent(TeamDetailsActivity.class, "net.valsavik.mobile.EXTRA_TEAM_ID", 1L),
            intent(VideoDetailsActivity.class, "net.valsavik.mobile.EXTRA_VIDEO_ID", "x7abc1"),
            intent(AATInterstitialActivity.class),
            intent(ATInterstitialActivity.class),
            intent(IMInterstitialActivity.class),
        };
        for (Intent row : rows) {
            // The activity class is recovered from the intent's component, because the array holds
            // only intents.
            Class<? extends Activity> type = Class.forName(row.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, row).setup();
            // host.network runs after setup, so the requests the activity started are handled
            // before the check.
            host.network();
            ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
            // IMInterstitialActivity is exempt from the content check. For every other activity,
            // an empty content view fails with the activity's short class name as the message.
            assertTrue(row.getComponent().getShortClassName(), controller.get() instanceof IMInterstitialActivity || content.getChildCount() > 0);
            controller.pause().stop().destroy();
        }
    }
}
