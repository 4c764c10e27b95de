/*
 * Base for fragments that react to app broadcasts. onAttach builds an action filter and a receiver
 * that forwards every non-null intent to handleBroadcast, which subclasses override. The receiver
 * is registered in onActivityCreated, unregistered in onStop and registered again in the next
 * onStart; receiverRegistered tracks which of these states it is in.
 */
package net.valsavik.mobile.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseFragment extends Fragment {

    /**
     * This is protected so a subclass can add actions after super.onAttach and before the receiver
     * is registered.
     */
    protected IntentFilter intentFilter;
    private BroadcastReceiver receiver;
    private boolean receiverRegistered;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A new filter and a new receiver are built on each attach, so a reattached fragment
        // starts from fresh ones.
        intentFilter = new IntentFilter();
        intentFilter.addAction("net.valsavik.mobile.VIDEO_PAGE_CHANGED");
        intentFilter.addAction("tree_observer_complete");
        intentFilter.addAction("net.valsavik.mobile.GET_APP_CONFIG");
        intentFilter.addAction("net.valsavik.mobile.GET_LIST_CLUBS");
        intentFilter.addAction("net.valsavik.mobile.GET_HOME_CONTENT");
        intentFilter.addAction("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_ARTICLE");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_TEAM");
        intentFilter.addAction("net.valsavik.mobile.GET_SINGLE_VIDEO");
        intentFilter.addAction("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT");
        intentFilter.addAction("net.valsavik.mobile.GET_VIDEOS");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_MATCH");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_LIVES");
        intentFilter.addAction("net.valsavik.mobile.GET_SEARCH_RESULTS");
        intentFilter.addAction("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER");
        intentFilter.addAction("net.valsavik.mobile.ACTION_PAGER_CHANGED");
        intentFilter.addAction("net.valsavik.mobile.ACTION_ADD_TO_FM");
        intentFilter.addAction("wonderpushNotificationOpened");
        intentFilter.addAction("wonderpushNotificationWillOpen");
        intentFilter.addAction("data");

        // The category is the attaching activity's package name.
        intentFilter.addCategory(activity.getPackageName());

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (context != null && intent != null) {
                    handleBroadcast(context, intent);
                }
            }
        };
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first registration. The onStart that follows sees the flag already set and
        // does not register again.
        receiverRegistered = true;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is false only after an onStop, so this re-registers the receiver when the
        // fragment returns to the foreground.
        if (!receiverRegistered) {
            receiverRegistered = true;
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    receiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        receiverRegistered = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Empty by default; subclasses override it to handle the actions in intentFilter.
     */
    public void handleBroadcast(final Context context, final Intent intent) {
    }
}
