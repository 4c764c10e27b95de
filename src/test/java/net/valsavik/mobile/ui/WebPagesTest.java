/*
 * Checks the screens that load backend WebView pages: the transfers tab, and the help page, whose
 * button replays the four-page welcome tutorial and whose close returns to the same main screen.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages the app shows from the backend's WebView path: transfers, help (with its tutorial buttons). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTest {

    private static String loaded(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void transfersTabLoadsTheLiveTransferPage() {
        host.launch(launcher());
        host.tap("action_close");
        Activity main = host.tap("text:TRANSFERS");
        // Transfers load from a different host than help, with view=live_transfer last; the
        // unescaped dots in the pattern match any character.
        assertTrue(loaded(main, R.id.webview_live), loaded(main, R.id.webview_live).matches("https://appmobile.webapp.example/api/WebView\\?auth=.*&view=live_transfer"));
    }

    @Test
    public void helpLoadsItsPageAndReplaysTheWelcomeTutorial() {
        host.launch(launcher());
        host.tap("action_close");
        // The drawer opens through the button labelled "Ouvrir le menu".
        host.tap("text:Ouvrir le menu");
        Activity main = host.tap("text:Aide");
        assertTrue(loaded(main, R.id.webview_help), loaded(main, R.id.webview_help).matches("https://appmobile.example/api/WebView\\?auth=.*&view=help"));
        Activity tutorial = host.tap("button_tutorial_beginning");
        assertEquals(4, ((ViewPager) tutorial.findViewById(R.id.pager_tutorial)).getAdapter().getCount());
        host.tap("action_next");
        assertEquals(1, ((ViewPager) tutorial.findViewById(R.id.pager_tutorial)).getCurrentItem());
        // Closing the tutorial must return to the same MainActivity instance, not to a new one.
        assertEquals(main, host.tap("action_close"));
    }
}
