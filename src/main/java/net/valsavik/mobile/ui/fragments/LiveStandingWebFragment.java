/*
 * Shows a championship standing web page inside a WebView with pull-to-refresh. newInstance stores
 * the id in the arguments, and onCreateView looks up the swipe layout and the web view.
 * onActivityCreated builds the page URL from app resource strings, the version name and the id,
 * loads it, and keeps it in url so onRefresh can reload the same page. The web client's
 * page-finished callback is what stops the refresh spinner after every load.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;

public final class LiveStandingWebFragment extends BaseFragment implements OnRefreshListener {

    private WebView webView;
    /**
     * Built once in onActivityCreated; it stays null when the id is zero, and onRefresh then does
     * nothing.
     */
    private String url;
    private SwipeRefreshLayout swipeRefresh;

    public static LiveStandingWebFragment newInstance(long id) {

        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        LiveStandingWebFragment f = new LiveStandingWebFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_home_webview, container, false);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        webView = (WebView) v.findViewById(R.id.webview_live);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is absent, so a fragment not created through newInstance
        // takes the no-load path below.
        final long id = getArguments().getLong("id");

        // Only a nonzero id configures the web view and loads a page; the spinner colors and the
        // refresh listener are set up either way.
        if (id != 0) {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString(AppUtils.getUserAgent(getActivity()));

            webView.setWebChromeClient(new WebChromeClient());
            // appendQueryParameter encodes each value, and the parameters keep the order they are
            // added in; for id 42 the query ends with view=standing_championship&id=42.
            Builder uri = Uri.parse("http://appmobile.example/api/WebView")
                    .buildUpon();
            uri.appendQueryParameter("auth", getActivity().getString(
                    R.string.app_auth));
            uri.appendQueryParameter("os",
                    getActivity().getString(R.string.app_os));
            uri.appendQueryParameter("appid",
                    getActivity().getString(R.string.app_id));
            String versionName = AppUtils.getAppVersionName(getActivity());
            uri.appendQueryParameter("appver", versionName);
            uri.appendQueryParameter("view", "standing_championship");
            uri.appendQueryParameter("id", String.valueOf(id));

            url = uri.build().toString();
            webView.loadUrl(url);

            // Overriding onPageFinished clears the spinner both after this first load and after
            // each reload started by onRefresh.
            webView.setWebViewClient(new AppLinkWebViewClient(getActivity(),
                    getActivity().getSupportFragmentManager()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    swipeRefresh.setRefreshing(false);
                }
            });

        }
        // The three colors are cycled by the swipe spinner while it is refreshing.
        swipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.main_primary),
                getResources().getColor(R.color.main_primary_dark),
                getResources().getColor(R.color.main_primary_pressed));

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The null check covers the zero-id case, where no URL was ever built.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
