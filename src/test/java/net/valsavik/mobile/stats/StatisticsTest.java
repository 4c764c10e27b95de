/*
 * Checks that opening a screen records a counter hit on the backend and an analytics Tracker hit.
 * It also checks that a counter hit made while the counter is unreachable is kept in stock.txt and
 * sent after the next successful hit.
 */
package net.valsavik.mobile.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;

import java.net.ServerSocket;

import net.valsavik.mobile.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' counter hits (Wysistat, to the replacement server) and analytics hits. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTest {

    private boolean hit(String page) {
        // The page name is matched between the ParaPage parameter and the next &, so one page name
        // cannot match a longer name that starts with it.
        for (String hit : backend.hits) if (hit.contains("&ParaPage=" + page + "&")) return true;
        return false;
    }

    @Test
    public void homeCountsItsVisitWithTheCounterAndAnalytics() throws Exception {
        host.launch(launcher());
        host.tap("action_close");
        until(() -> hit("Home"));
        // The last analytics hit must carry Home as its &cd screen name.
        assertEquals("Home", Tracker.getHits().get(Tracker.getHits().size() - 1).get("&cd"));
    }

    @Test
    public void aHitMadeWhileTheCounterIsDownIsKeptThenSentAfterTheNextOne() throws Exception {
        backend.hits.clear();
        host.launch(launcher());
        host.tap("action_close");
        until(() -> hit("Home"));
        // ServerSocket(0) takes a free port, and closing it leaves nothing listening there, so
        // pointing http.proxyPort at that port makes counter requests fail. The finally block
        // restores the old port so later requests reach the backend again.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            host.tap("text:VIDEOS");
            // A non-empty stock.txt shows that the failed hit was kept.
            until(() -> app.getFileStreamPath("stock.txt").length() > 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(!hit("Vid%C3%A9os+-+Home"));
        host.tap("text:TRANSFERS");
        until(() -> hit("Vid%C3%A9os+-+Home"));
        assertTrue(hit("Transferts+en+direct"));
        // The resent hit carries a timestamp parameter, and stock.txt is emptied once it is sent.
        assertTrue(backend.hits.get(backend.hits.size() - 1).contains("&timestamp="));
        assertEquals(0, app.getFileStreamPath("stock.txt").length());
    }
}
