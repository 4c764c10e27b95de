/*
 * Checks the news details screen reached from the home list or a rubric list. It covers the header
 * texts and HTML body, the partner block, swiping between articles of the same list, the font-size
 * button, the star, sharing and the comments panel. open launches the app and taps until
 * NewsDetailsActivity is in front. current reads the article at the pager's position from its
 * adapter, and page finds the fragment whose id argument matches that article, so the html and
 * text checks always read the visible page.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ArticlePagerAdapter;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.ui.fragments.CommentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News details opened from the home and rubric lists, on a screen tall enough to show a whole list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewsDetailsTest extends AppTest {

    private Activity open(String... taps) {
        host.launch(launcher());
        host.tap("action_close");
        for (String tap : taps) host.tap(tap);
        // Every caller must end on the details screen; failing here means the taps led somewhere
        // else.
        assertTrue(host.activity() instanceof NewsDetailsActivity);
        return host.activity();
    }

    private Article current() {
        ViewPager pager = (ViewPager) host.activity().findViewById(R.id.pager_news);
        // The adapter's articles list is indexed by the pager position, so the two must stay
        // aligned for current to be right.
        return ((ArticlePagerAdapter) pager.getAdapter()).articles.get(pager.getCurrentItem());
    }

    /** The page of the article shown. */
    private Fragment page() {
        for (Fragment fragment : ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their long id argument; fragments without arguments are
            // skipped.
            if (fragment != null && fragment.getArguments() != null && fragment.getArguments().getLong("id") == current().getId()) return fragment;
        }
        // ViewPager keeps neighbouring pages alive as well, so matching on id rather than on order
        // is what picks the visible page; finding no match fails the test.
        throw new AssertionError();
    }

    private String html(int webView) {
        // The body is loaded with loadDataWithBaseURL, so its shadow holds the last HTML string
        // passed to it.
        return shadowOf((WebView) page().getView().findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tappedArticleShowsAndSwipesToTheNextOfItsList() {
        open("text:Northfield beat Eastbrook to go top");
        String shown = Host.texts(page().getView(), new ArrayList<String>()).toString();
        assertTrue(shown, shown.contains("Northfield beat Eastbrook to go top") && shown.contains("Mara Quill") && shown.contains("League")
                && shown.contains("Northfield FC") && shown.contains("Emil Varga"));
        assertTrue(html(R.id.news_details_content).contains("Northfield FC won 3-1"));
        // The partner block is loaded with plain loadData, which is why a different getter is used
        // here.
        assertTrue(shadowOf((WebView) page().getView().findViewById(R.id.partner)).getLastLoadData().data.contains("Brought to you by Brightline Sports"));

        host.tap("swipe:left");
        // Swiping left moves to the next article of the home list, here id 1006.
        assertEquals(1006, current().getId());
    }

    @Test
    public void lastLoadedArticleOfTheHomeListOpensItself() {
        // The last item loaded in the home list must open on itself, which checks that the pager
        // starts at the tapped position even at the end of the list.
        open("text:Riverside through to the final");
        assertEquals("Riverside through to the final", current().getTitle());
    }

    @Test
    public void rubricArticleSwipesWithinTheRubric() {
        // Swiping right from the cup-draw article goes to the previous article of the CUP rubric,
        // not of the home list.
        open("text:CUP", "text:Continental Cup: the semi-final draw", "swipe:right");
        assertEquals("Riverside through to the final", current().getTitle());
    }

    @Test
    public void fontSizeStarShareAndComments() {
        open("text:Northfield beat Eastbrook to go top", "button_font_up");
        // One tap on font-up stores 15 under font_size, and the reloaded HTML uses 15px.
        assertEquals(15, FmPreferences.getInt(app, "font_size", 13));
        assertTrue(html(R.id.news_details_content).contains("font-size: 15px"));

        host.tap("star");
        // The star follows from the article, which adds one row to myfm_config.
        assertEquals("1", query("SELECT COUNT(*) FROM myfm_config"));

        host.tap("menu:action_share");
        // host.external records outgoing intents with the newest last. Sharing sends a chooser,
        // and the article URL sits in EXTRA_TEXT of the intent it wraps.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(current().getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        host.tap("button_see_comments");
        Fragment comments = ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
        // The comments fragment replaces the container and must be visible, and its WebView data
        // must refer to the current article's URL.
        assertTrue(comments instanceof CommentsFragment && comments.isVisible());
        assertTrue(shadowOf((WebView) comments.getView().findViewById(R.id.webview_comments)).getLastLoadDataWithBaseURL().data.contains(current().getUrl()));
    }
}
