/*
 * Shows the in-app help page in a WebView with pull-to-refresh and two buttons that open tutorials
 * through the hosting activity. onActivityCreated sets the action bar title, configures the
 * WebView and refresh control, and loads the address from buildHelpUrl. onRefresh rebuilds that
 * address and reloads it. The host is cast to MatchActionListener for the tutorial buttons and for
 * checking the help menu entry, so it has to implement that interface.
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
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.host.MatchActionListener;

public final class HelpFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String url;

    private SwipeRefreshLayout swipeRefresh;

    private WebView webView;

    private RelativeLayout buttonTutorialMyFm;

    private RelativeLayout buttonTutorialBeginning;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_help, container, false);
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh);
        webView = (WebView) view.findViewById(R.id.webview_help);
        buttonTutorialMyFm = (RelativeLayout) view.findViewById(R.id.button_tutorial_my_fm);
        buttonTutorialBeginning = (RelativeLayout) view.findViewById(R.id.button_tutorial_beginning);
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
                                R.string.menu_item_help),
                        getResources().getColor(
                                R.color.main_primary), false);

        // JavaScript is turned on, and the app's own user agent string replaces the default for
        // every request this WebView makes.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent(getActivity()));
        webView.setWebChromeClient(new WebChromeClient());
        // With no network the address is an empty string and a toast has already appeared; the
        // empty string is still passed to loadUrl.
        url = buildHelpUrl();
        webView.loadUrl(url);
        // The client is installed after loadUrl has been called. Its onPageFinished clears the
        // refresh spinner each time a page completes.
        webView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
            }
        });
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
        swipeRefresh.setOnRefreshListener(this);
        buttonTutorialBeginning.setOnClickListener(this);
        buttonTutorialMyFm.setOnClickListener(this);
        // The menu entry is checked only when the host is MainActivity, but the call is made
        // through the MatchActionListener interface.
        if (getActivity() instanceof MainActivity) {
            ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_help));
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off as soon as loadUrl returns, without waiting for the page.
        // onPageFinished clears it again once the page completes.
        swipeRefresh.setRefreshing(true);
        url = buildHelpUrl();
        webView.loadUrl(url);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Builds the address from app resources and the version name, adding the auth, os, appid and
     * appver query parameters plus view=help. When AppUtils reports no network it shows a
     * connection-error toast and returns an empty string.
     */
    private String buildHelpUrl() {
        String url = new String();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Uri.Builder uriBuilder = Uri.parse("https://appmobile.example/api/WebView").buildUpon();

            uriBuilder.appendQueryParameter("auth", getActivity().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", getActivity().getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", getActivity().getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(getActivity()));
            uriBuilder.appendQueryParameter("view", "help");
            url = uriBuilder.build().toString();
        } else {
            Toast.makeText(getActivity(), getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by the clicked view's id. Clicks on views with other ids are ignored.
        switch (v.getId()) {
            case R.id.button_tutorial_beginning:
                ((MatchActionListener) getActivity()).openWelcomeTutorial();
                break;
            case R.id.button_tutorial_my_fm:
                ((MatchActionListener) getActivity()).openMyFmTutorial(true);
                break;
        }
    }

}
