/*
 * Shows the in-app information page in a WebView with pull-to-refresh. onActivityCreated sets the
 * action bar, configures the WebView, loads the address from buildInfosUrl and checks the infos
 * entry in the host's menu. onRefresh rebuilds the address and reloads it. The host is cast to
 * MatchActionListener without a type check, so it has to implement that interface.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.host.MatchActionListener;

public final class InfosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String url;

    private SwipeRefreshLayout swipeRefresh;

    private WebView webView;

    public static InfosFragment newInstance() {
        return new InfosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_infos, container, false);
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh);
        webView = (WebView) view.findViewById(R.id.webview_infos);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils
                .configureActionBar(
                        getActivity(),
                        getResources().getString(
                                R.string.menu_item_infos),
                        getResources().getColor(
                                R.color.main_primary), false);

        // Besides JavaScript, this WebView enables DOM storage and plugin content, and it sends
        // the app's own user agent string.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent(getActivity()));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Unlike the help screen, this client has no onPageFinished override, so page completion
        // does not touch the refresh spinner.
        webView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager()));
        // When there is no network, an empty string comes back after a toast, and that empty
        // string is what gets loaded.
        url = buildInfosUrl();
        webView.loadUrl(url);
        swipeRefresh
                .setColorSchemeColors(
                        getResources()
                                .getColor(
                                        R.color.main_primary),
                        getResources()
                                .getColor(
                                        R.color.main_primary_dark),
                        getResources()
                                .getColor(
                                        R.color.main_primary_pressed));
        ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_infos));
        // The refresh listener is attached last, after the first load has started and the menu
        // entry has been checked.
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off as soon as loadUrl returns, not when the page finishes
        // loading.
        swipeRefresh.setRefreshing(true);
        url = buildInfosUrl();
        webView.loadUrl(url);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Uses the same query parameters as the help address except view=info. With no network it
     * shows a connection-error toast and returns an empty string.
     */
    private String buildInfosUrl() {
        String url = new String();
        if (AppUtils.isNetworkAvailable(getActivity())) {

            Uri.Builder uriBuilder = Uri.parse("https://appmobile.example/api/WebView").buildUpon();

            uriBuilder.appendQueryParameter("auth", getActivity().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", getActivity().getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", getActivity().getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(getActivity()));
            uriBuilder.appendQueryParameter("view", "info");
            url = uriBuilder.build().toString();
        } else {
            Toast.makeText(getActivity(), getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
        }
        return url;
    }

}
