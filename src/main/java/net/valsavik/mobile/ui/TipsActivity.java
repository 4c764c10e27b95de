/*
 * Hosts one tip fragment over a transparent window. The fragment is chosen by comparing the
 * EXTRA_TIPS_TYPE string against tip-type string resources. A recreated instance finishes at once
 * instead of restoring its fragment, and back closes the screen without a transition animation.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.tips.AddTeamToMyfmTipFragment;
import net.valsavik.mobile.ui.fragments.tips.LivesTipFragment;
import net.valsavik.mobile.ui.fragments.tips.ShareTipFragment;
import net.valsavik.mobile.ui.fragments.tips.SwipeTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UseMyfmTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UsePushMatchTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UsePushTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UsePushVideosTipFragment;

/**
 * The tips activity.
 */
public class TipsActivity extends BaseActivity {

    /**
     * Set only on first creation, from the launching intent's extra.
     */
    private String tipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Transparent window background, so the calling screen stays visible behind the tip
        // fragment.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (savedInstanceState == null) {
            FragmentTransaction transaction;
            tipType = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE");
            // Checks are made in order, and the first match replaces the container's content under
            // the tag "dialog". A value that matches no resource leaves the container empty.
            if (tipType.equals(getResources().getString(R.string.tips_add_to_fm))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, AddTeamToMyfmTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getResources().getString(R.string.tips_swipe))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, SwipeTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getResources().getString(R.string.tips_use_my_fm))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, UseMyfmTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getString(R.string.tips_share_news))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, ShareTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getString(R.string.tips_use_push))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, UsePushTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getString(R.string.tips_use_push_videos))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, UsePushVideosTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getString(R.string.tips_use_push_match))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, UsePushMatchTipFragment.newInstance(), "dialog");
                transaction.commit();
            } else if (tipType.equals(getString(R.string.tips_use_lives))) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, LivesTipFragment.newInstance(), "dialog");
                transaction.commit();
            }
        } else {
            // When the system recreates this activity, for example after a rotation, it closes
            // instead of showing the tip again.
            finish();
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        // Adds nothing and passes every broadcast to the base activity.
        super.handleNotificationIntent(context, intent);
    }

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition after finish suppresses the exit animation. This
        // matches the no-animation flag the team screen uses when it launches the tips.
        finish();
        overridePendingTransition(0, 0);
    }

}
