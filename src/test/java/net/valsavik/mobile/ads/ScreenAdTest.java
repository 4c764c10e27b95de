/*
 * Checks that with the BANN_ADTECH advertising value set to 0 each screen's AATKit placement shows
 * a banner, and that the home, rubric and MY FM news lists show a native ad as their third row.
 * Both tests go through laterLaunchWithoutTheAdtechBanner, which fetches config and home content,
 * writes the advertising values and launch preferences, then launches. The row helper then
 * searches the launched window for the list that shows a known headline and reads one of its rows.
 */
package net.valsavik.mobile.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banners of the screens, and native ads in the home, rubric and MyFm lists where native_position_1 (3) puts the first one. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdTest extends AppTest {

    /**
     * Texts a native ad row is expected to hold, in the List.toString form that Host.texts gives
     * when it collects them in view order.
     */
    private static final String AD = "[Annonce, Ad, A placeholder ad, En savoir plus]";

    /** The texts of the row at that index of the news list that shows the given news. */
    private static String row(View view, String news, int index) {
        // Only a list_news view that holds the given headline counts, so another list with the
        // same id does not match.
        if (view.getId() == R.id.list_news && Host.texts(view, new ArrayList<String>()).contains(news)) {
            // Index 2 is the third attached child, which is where native_position_1 at 3 puts the
            // ad. RecyclerView.getChildAt counts laid-out children only, so the index is relative
            // to the first visible row.
            return Host.texts(((RecyclerView) view).getChildAt(index), new ArrayList<String>()).toString();
        }
        // Depth-first over the children, returning the first match; a leaf, or a tree without that
        // list, gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String row = row(((ViewGroup) view).getChildAt(i), news, index);
            if (row != null) return row;
        }
        return null;
    }

    /** A later launch with the ADTECH banner off and the AATKit natives as given. */
    private Activity laterLaunchWithoutTheAdtechBanner(int natives) throws Exception {
        // The config is fetched before the advertising values are written, because the config also
        // stores advertising rows and would otherwise replace them.
        broadcastAfter("GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0));
        broadcastAfter("GET_HOME_CONTENT", () -> ApiCalls.fetchHomeContent(app));
        new AdvertisingValue(TypeAdvertising.BANN_ADTECH, 0).update(app);
        new AdvertisingValue(TypeAdvertising.NATIVE_INMOBI, natives).update(app);
        // first_launch false and a last_pause of now make this a later launch within the window,
        // which skips the tutorial and goes straight home.
        FmPreferences.putBoolean(app, "first_launch", false);
        FmPreferences.putLong(app, "last_pause", System.currentTimeMillis());
        return host.launch(launcher());
    }

    /**
     * Texts of the AATKit view for that placement id, as one list string.
     */
    private String placement(int id) {
        return Host.texts(AATKit.getPlacementView(id), new ArrayList<String>()).toString();
    }

    @Test
    public void eachScreenShowsItsAatkitBannerWhenTheAdtechOneIsOff() throws Exception {
        laterLaunchWithoutTheAdtechBanner(0);
        assertEquals("[Ad]", placement(((ValsaVik) app).bannerHomePlacementId));
        host.tap("text:LIVE");
        assertEquals("[Ad]", placement(((ValsaVik) app).bannerLivePlacementId));
    }

    @Test
    public void homeRubricAndMyFmListsShowANativeAdAtTheirFirstPosition() throws Exception {
        Activity main = laterLaunchWithoutTheAdtechBanner(1);
        assertEquals(AD, row(main.getWindow().getDecorView(), "Northfield beat Eastbrook to go top", 2));
        host.tap("text:CUP");
        assertEquals(AD, row(main.getWindow().getDecorView(), "Westmark reach the cup final on penalties", 2));
        // MY FM is marked as already visited and team 2 is saved as followed, so the tab shows a
        // list; that list is then found by the text En direct.
        FmPreferences.putBoolean(app, "first_time_my_fm", false);
        new PushSetting(2, false, false, TypePush.TEAM).save(app);
        host.tap("text:MY FM");
        assertEquals(AD, row(main.getWindow().getDecorView(), "En direct", 2));
    }
}
