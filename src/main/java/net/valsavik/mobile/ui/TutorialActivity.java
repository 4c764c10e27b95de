/*
 * Shows a swipeable series of tutorial images picked by an intent extra: "myfm_tutorial" gives
 * three pages and "welcome_tutorial" gives four, each held as a ScorePair and paged through a
 * TabPagerAdapter with a circle indicator. onCreate stores the type, the from_help flag and the
 * page list, and onClick reads all three later. The next button moves forward one page at a time.
 * On the last page, next does the same as close: it finishes when opened from help, otherwise it
 * opens MyFmConfigActivity for the first type or MainActivity behind a loading overlay for the
 * second. Any other type leaves the list empty and makes both buttons do nothing.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TabPagerAdapter;
import net.valsavik.mobile.adapters.items.ScorePair;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.ui.base.BaseActivity;

/**
 * Activité de gestion du tutorial utilisateur
 */
public class TutorialActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;

    private CirclePageIndicator pageIndicator;

    private ImageButton nextButton;

    private ImageButton closeButton;

    private RelativeLayout loadingPane;

    private ProgressBar progressBar;

    private TabPagerAdapter adapter;

    /**
     * Pages shown by the pager, built once in onCreate; onClick compares the current page with
     * this list's size to detect the last page.
     */
    private ArrayList<ScorePair> tutorialItems;

    /**
     * Value of the tutorial-type extra; onCreate uses it to choose the page set and onClick uses
     * it to choose where the buttons lead.
     */
    private String tutorialType;

    /**
     * True only when the from_help extra is set (false when it is absent); then ending the
     * tutorial just finishes back to the caller instead of opening another screen.
     */
    private boolean fromHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pager = (ViewPager) findViewById(R.id.pager_tutorial);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_pager_tutorial);
        nextButton = (ImageButton) findViewById(R.id.action_next);
        closeButton = (ImageButton) findViewById(R.id.action_close);
        loadingPane = (RelativeLayout) findViewById(R.id.loading_pane);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Only a fresh start builds the pager; an instance recreated from saved state takes the
        // else branch and finishes.
        if (savedInstanceState == null) {
            // Récupération du type de tutorial à charger
            tutorialType = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE");
            fromHelp = getIntent().getBooleanExtra("from_help", false);

            tutorialItems = new ArrayList<ScorePair>();

            if (tutorialType.equals("myfm_tutorial")) {
                tutorialItems.add(new ScorePair(0, R.drawable.img_tutorial_myfm_1));
                tutorialItems.add(new ScorePair(0, R.drawable.img_tutorial_myfm_2));
                tutorialItems.add(new ScorePair(0, R.drawable.img_tutorial_myfm_3));
            } else if (tutorialType.equals("welcome_tutorial")) {
                // Reads first_launch with a default of true and then stores false, so once this
                // tutorial has been shown the stored flag is false whatever it held before.
                boolean firstLaunch = FmPreferences.getBoolean(this, "first_launch", true);

                if (firstLaunch) {
                    FmPreferences.putBoolean(this, "first_launch", false);
                }

                tutorialItems.add(new ScorePair(1, R.drawable.img_tutorial_welcome_1));
                tutorialItems.add(new ScorePair(1, R.drawable.img_tutorial_welcome_2));
                tutorialItems.add(new ScorePair(1, R.drawable.img_tutorial_welcome_3));
                tutorialItems.add(new ScorePair(1, R.drawable.img_tutorial_welcome_4));
            }

            // The adapter receives the list built above; for an unrecognised type it is empty and
            // the pager has no pages.
            adapter = new TabPagerAdapter(tutorialItems,
                    getSupportFragmentManager());

            pager.setAdapter(adapter);
            pageIndicator.setViewPager(pager);
        } else {
            finish();
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }

    @Override
    public final void onPageScrolled(int position, float v, int i2) {
        // Nothing.
    }

    @Override
    public final void onPageSelected(int i) {
        // Nothing.
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // Nothing.
    }

    @Override
    public void onClick(View v) {
        if (tutorialType.equals("myfm_tutorial")) {
            switch (v.getId()) {
                case R.id.action_next:
                    // With the three MyFm pages, next moves from page 0 to 1 to 2; on page 2 (size
                    // minus one) the else branch ends the tutorial.
                    if (pager.getCurrentItem() < tutorialItems.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        if (fromHelp) {
                            finish();
                        } else {
                            // A noHistory activity: it leaves the back stack as the config screen opens.
                            Intent newIntent = new Intent(TutorialActivity.this, MyFmConfigActivity.class);
                            newIntent.putExtra("pager_home_position", 1);
                            newIntent.putExtra("first_time_my_fm", true);
                            // The extra tells the config screen this is the first visit, while the
                            // stored preference is cleared so later reads see false.
                            FmPreferences.putBoolean(TutorialActivity.this, "first_time_my_fm", false);
                            startActivity(newIntent);
                        }
                    }
                    break;

                // Close skips any remaining pages and leads to the same place as next on the last
                // page.
                case R.id.action_close:
                    if (fromHelp) {
                        finish();
                    } else {
                        Intent newIntent = new Intent(TutorialActivity.this, MyFmConfigActivity.class);
                        newIntent.putExtra("pager_home_position", 1);
                        newIntent.putExtra("first_time_my_fm", true);
                        FmPreferences.putBoolean(this, "first_time_my_fm", false);
                        startActivity(newIntent);
                    }
                    break;
            }
        } else if (tutorialType.equals("welcome_tutorial")) {
            switch (v.getId()) {
                case R.id.action_next:
                    if (pager.getCurrentItem() < tutorialItems.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        if (fromHelp) {
                            finish();
                        } else {
                            // The overlay and spinner stay up while MainActivity starts, covering
                            // the tutorial underneath.
                            loadingPane.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);

                            Intent newIntent = new Intent(TutorialActivity.this, MainActivity.class);
                            // If MainActivity is already in the task, CLEAR_TOP closes the
                            // activities above it, this tutorial included.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newIntent);
                        }
                    }
                    break;

                case R.id.action_close:
                    if (fromHelp) {
                        finish();
                    } else {
                        loadingPane.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                        Intent newIntent = new Intent(TutorialActivity.this, MainActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newIntent);
                    }
                    break;
            }
        }
    }
}
