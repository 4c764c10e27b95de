/*
 * Checks the videos tab: opening a video plays it on its page and shares its link, scrolling to
 * the end of the list fetches page 2, and picking a playlist stores a push subscription. The 640dp
 * height keeps the list taller than the screen, so scrolling can reach its end.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.customs.DMWebVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The videos tab, a video's page and its share link, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideosTest extends AppTest {

    @Test
    public void aVideoOfTheListPlaysOnItsPageAndSharesItsLink() {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("text:VIDEOS");
        assertTrue(backend.requests.toString().contains("/api/ListVideos?"));
        VideoDetailsActivity details = (VideoDetailsActivity) host.tap("text:Yuri Calder's first interview");
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager_videos);
        List<String> played = new ArrayList<String>();
        // ViewPager also builds neighbouring pages; only the shown page loads a URL, and the
        // others report null, which is removed below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            played.add(shadowOf((DMWebVideoView) pager.getChildAt(i).findViewById(R.id.video)).getLastLoadedUrl());
        }
        played.removeAll(Collections.singleton(null));
        // Exactly one embed URL must be loaded, the tapped video's, with api=1.
        assertEquals(Arrays.asList("http://www.dailymotion.com/embed/video/x7abc2?api=1"), played);
        host.tap("menu:action_share");
        // The first outgoing intent is the share chooser, and the video's page link is in the text
        // of the intent it wraps.
        Intent share = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.dailymotion.com/video/x7abc2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scrollingToTheEndOfTheListLoadsTheNextPage() {
        host.launch(launcher());
        host.tap("action_close");
        Activity main = host.tap("text:VIDEOS");
        ArrayList<View> shown = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(shown, "Northfield 3-1", View.FIND_VIEWS_WITH_TEXT);
        // The list is found from one of its item texts and then by walking up the parents until a
        // RecyclerView is reached.
        View list = shown.get(0);
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        RecyclerView videos = (RecyclerView) list;
        // The first page holds 4 items.
        assertEquals(4, videos.getAdapter().getItemCount());
        videos.scrollToPosition(3);
        // Jumping to the last item and then nudging by one pixel makes the list scroll at its end,
        // which requests the next page.
        videos.smoothScrollBy(0, 1);
        host.settle();
        assertTrue(backend.requests.toString().contains("&page=2"));
        // Page 2 adds two items, taking the count from 4 to 6.
        assertEquals(6, videos.getAdapter().getItemCount());
    }

    @Test
    public void choosingAPlaylistSubscribesItsPushes() {
        host.launch(launcher());
        host.tap("action_close");
        host.tap("text:VIDEOS");
        host.tap("menu:action_list_playlist");
        host.tap("text:Goals of the week");
        // Picking the playlist writes one row to push_config.
        assertEquals("1", query("select count(*) from push_config"));
    }
}
