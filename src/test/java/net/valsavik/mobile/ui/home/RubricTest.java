/*
 * Replaces the class's backend with one whose config has a page size of 2. That way the CUP rubric
 * tab shows its articles two at a time, and scrolling to the end asks for page 2. tab launches the
 * app, taps past the first screen, opens a tab by its title and returns the child fragment of the
 * wanted type inside the home fragment. The PARTNER tab is checked for the address its WebView
 * loads.
 */
package net.valsavik.mobile.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.util.ArrayList;

import net.valsavik.backend.Backend;
import net.valsavik.backend.Redirect;
import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.fragments.home.RubricFragment;
import net.valsavik.mobile.ui.fragments.home.UrlFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rubric (CUP) and URL (PARTNER) tabs, with the sample content served two articles a page. */
@RunWith(RobolectricTestRunner.class)
public class RubricTest extends AppTest {

    @BeforeClass
    public static void twoArticlesAPage() throws Exception {
        // JUnit runs AppTest's startBackend before this method, so the shared backend is stopped
        // before being replaced; AppTest's stopBackend later stops the replacement.
        backend.stop();
        backend = Backend.start(contentWith("config.json", "\"pagesize\":5", "\"pagesize\":2"));
        Redirect.install(backend.port());
    }

    private Fragment tab(String title, Class<? extends Fragment> type) {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("text:" + title);
        Fragment home = ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        // A tab with no fragment of the given type fails with the tab's title.
        throw new AssertionError(title);
    }

    private static String shown(Fragment fragment) {
        return Host.texts(fragment.getView(), new ArrayList<String>()).toString();
    }

    @Test
    public void rubricTabShowsItsArticlesAndTheNextPageOnScroll() {
        Fragment cup = tab("CUP", RubricFragment.class);
        assertTrue(backend.requests.toString().contains("tag_id=3&page=1"));
        String shown = shown(cup);
        // Page one holds exactly the two rubric articles named here. The rubric's later article
        // and the other rubric's article must both be absent.
        assertTrue(shown, shown.contains("Westmark reach the cup final") && shown.contains("Riverside through to the final")
                && !shown.contains("Continental Cup") && !shown.contains("Northfield beat Eastbrook"));

        // Scrolling to the end asks for page 2 of the same rubric.
        host.tap("swipe:up");
        assertTrue(backend.requests.toString().contains("tag_id=3&page=2"));
        shown = shown(cup);
        // After page 2 loads, the first page's article is still shown next to the new one.
        assertTrue(shown, shown.contains("Continental Cup: the semi-final draw") && shown.contains("Westmark reach the cup final"));
    }

    @Test
    public void urlTabLoadsItsTarget() {
        WebView page = (WebView) tab("PARTNER", UrlFragment.class).getView().findViewById(R.id.webview_live);
        // The URL tab's WebView must load the address set for that tab.
        assertEquals("http://www.valsavik.example/page", shadowOf(page).getLastLoadedUrl());
    }
}
