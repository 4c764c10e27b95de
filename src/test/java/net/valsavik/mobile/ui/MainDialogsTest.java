/*
 * Each test starts the app from its launcher intent, taps past the first screen, and checks which
 * dialog or activity MainActivity shows, given the server's config, the stored open count or the
 * stored history. dialogTitle reads the title of the most recent alert dialog.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;

import net.valsavik.backend.Backend;
import net.valsavik.backend.Redirect;
import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's dialogs and the tip it opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest extends AppTest {

    private String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdate() throws Exception {
        // The sample config's 1.0 becomes 3.10, which is newer than the app's 3.2.0 only when the
        // parts compare as numbers (10 against 2). As plain text it would sort lower.
        Backend newer = Backend.start(contentWith("config.json", "\"current_android_app_version\":\"1.0\"", "\"current_android_app_version\":\"3.10\""));
        Redirect.install(newer.port());
        try {
            host.launch(launcher());
            host.tap("action_close");
            assertEquals(app.getString(R.string.title_update), dialogTitle());
            host.tap("text:" + app.getString(R.string.button_update));
            // The update button sends the app's store page out through an external intent.
            assertEquals("market://details?id=net.valsavik.mobile", host.external.get(0).getDataString());
        } finally {
            // Pending requests finish against the newer backend before Redirect goes back and that
            // backend stops.
            host.network();
            Redirect.install(backend.port());
            newer.stop();
        }
    }

    @Test
    public void theTwentiethOpenAsksForARatingThatLaterPutsOff() {
        // A stored count of 19 makes this launch the twentieth open.
        FmPreferences.putLong(app, "nb_app_opened", 19);
        host.launch(launcher());
        host.tap("action_close");
        assertEquals(app.getString(R.string.title_rater), dialogTitle());
        host.tap("text:" + app.getString(R.string.button_later));
        // Later resets the open count to 0 and stores the time of the choice under the key the app
        // writes.
        assertEquals(0, FmPreferences.getLong(app, "nb_app_opened", -1));
        assertTrue(FmPreferences.getLong(app, "timestapm_rate_dialog", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void theTenthOpenWithLiveMatchesShowsTheLivesTipUntilClosed() {
        new History(1L, 0, 9, TypeHistory.CONSULTED_LIVES).insert(app);
        host.launch(launcher());
        Activity tips = host.tap("action_close");
        assertTrue(tips instanceof TipsActivity);
        assertTrue(Host.texts(tips.getWindow().getDecorView(), new ArrayList<String>()).contains(app.getString(R.string.tips_use_lives)));
        // Closing the tip returns to MainActivity.
        assertTrue(host.tap("button_tip_close") instanceof MainActivity);
    }

    @Test
    public void backAtTheRootAsksBeforeQuitting() {
        host.launch(launcher());
        Activity main = host.tap("action_close");
        host.tap("back");
        assertEquals(app.getString(R.string.title_quit), dialogTitle());
        // Yes leaves no activity in front, so tap returns null.
        assertEquals(null, host.tap("text:" + app.getString(R.string.button_yes)));
        assertTrue(main.isFinishing());
    }
}
