/*
 * Hosts one extra view of a match, chosen by the EXTRA_VIEW code in the intent: 0 shows the live
 * ranking, 1 the compositions, and any other value the comments. It also sets a matching title.
 * The fragment is added only on first creation, and the fragment manager restores it after
 * recreation. The close button and Up both finish the activity.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.CommentsFragment;
import net.valsavik.mobile.ui.fragments.MatchCompositionFragment;
import net.valsavik.mobile.ui.fragments.RankingFragment;

public class MatchExtraDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_extra_details);
        closeButton = (ImageButton) findViewById(R.id.action_close);
        titleView = (TextView)findViewById(R.id.title_fragment);
        closeButton.setOnClickListener(this);

        if(savedInstanceState == null) {
            // A missing view code reads as 0, so the ranking is the fallback. Missing ids read as
            // 0L.
            int view = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_VIEW", 0);
            long matchId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0L);
            long champId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0L);
            FragmentTransaction transaction;
            switch(view) {
                case 0:
                    titleView.setText(getString(R.string.direct_ranking));

                    transaction = getSupportFragmentManager().beginTransaction();
                    // The ranking fragment gets the championship id, the fixed "live_ranking"
                    // string and the match id. The championship id is 0 when the caller sent none,
                    // as openCompositions does.
                    transaction.replace(R.id.container, RankingFragment.newInstance(champId,
                            "live_ranking", matchId));
                    transaction.commit();
                    break;
                case 1:
                    titleView.setText(getString(R.string.compositions));

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, MatchCompositionFragment.newInstance(matchId));
                    transaction.commit();
                    break;
                // This branch covers code 2 and every unknown code. It requires the match to be
                // stored locally, because its team names, URL and title are read directly for the
                // title and the comments fragment.
                default:
                    Match match = Match.getById(this, matchId);
                    titleView.setText(String.format("%s - %s", match.getTeam1Name(), match.getTeam2Name()));

                    String matchUrl = match.getUrl();
                    String matchTitle = match.getTitle();

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, CommentsFragment.newInstance(matchUrl, matchTitle));
                    transaction.commit();
                    break;
            }
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is kept unchanged.
        super.onBackPressed();

    }
}
