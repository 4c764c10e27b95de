/*
 * Robolectric test of the link ad path. It launches the app and creates a requester whose listener
 * counts onRevMobAdReceived, requests placement p1, then feeds AnchorAdParser a link-format JSON
 * response directly. It checks one receipt and the ad kind, then runs the main looper until an
 * activity is started whose data is the href of the url link.
 */
package com.revmob.ads.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.revmob.RevMobListener;
import com.revmob.ads.request.anchor.AnchorAdParser;

import net.valsavik.mobile.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-tree RevMob link ad: a requested ad's anchor response is parsed into its ad, which then opens its link. */
@RunWith(RobolectricTestRunner.class)
public class LinkAdTest extends AppTest {

    @Test
    public void aLinkAdResponseIsParsedIntoItsAdWhichARequestedLoadOpens() throws Exception {
        // A one-element array lets the anonymous listener increment a count that the test reads
        // afterwards.
        final int[] received = new int[1];
        Activity activity = host.launch(launcher());
        LinkAdRequester requester = new LinkAdRequester(activity, new RevMobListener() {
            public void onRevMobAdReceived() { received[0]++; }
            public void onRevMobAdDismissed() {}
            public void onRevMobSessionStarted() {}
            public void onRevMobSessionIsStarted() {}
        });
        requester.loadAd("p1");
        new AnchorAdParser(requester, null).parse("{\"anchor\": {\"format\": \"link\", \"cache\": true, \"links\": ["
                + "{\"rel\": \"url\", \"href\": \"http://www.valsavik.example/page\"}, {\"rel\": \"text\", \"href\": \"Play now\"}]}}");
        assertEquals(1, received[0]);
        assertEquals("link", requester.ad.kind);
        // The link opens asynchronously, so the looper runs until an activity start is queued.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.valsavik.example/page", opened.getDataString());
    }
}
