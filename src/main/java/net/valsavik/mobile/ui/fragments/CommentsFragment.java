/*
 * Displays a comments page in a WebView, using the HTML that AppUtils.loadCommentsHtml returns for
 * the url in the arguments. It supports pages that open windows by placing a second WebView on top
 * of the first in the same FrameLayout. The layout depends on the host. Inside NewsDetailsActivity
 * it has a title and a close button that pops the back stack. Elsewhere it uses the match comments
 * layout. The main view and the popup share pageClient and chromeClient, so both get the same link
 * handling and progress behaviour. Only one popup is held at a time, in popupWebView.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.NewsDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Discussion comments
 */
public final class CommentsFragment extends BaseFragment implements View.OnClickListener
{
    private TextView titleView;
    private ImageButton closeButton;

    private String url, title;
    private WebView webView, popupWebView;
    private ProgressBar progressBar;
    private FrameLayout container;

    /**
     * Returning false makes the WebView load every link itself rather than handing it to another
     * app.
     */
    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("REQUEST URL", url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d("height", view.getHeight() + "");
            // The progress bar is hidden only once the view has a height above zero. A page that
            // finishes before layout leaves it visible.
            if (view.getHeight() > 0)
                progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup gets the same settings and clients as the main view, so it can open
            // further windows of its own.
            popupWebView = new WebView(getActivity());
            popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            popupWebView.getSettings().setSupportMultipleWindows(true);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.setWebChromeClient(chromeClient);
            popupWebView.getSettings().setAppCacheEnabled(false);
            popupWebView.getSettings().setSupportZoom(false);
            popupWebView.setWebViewClient(pageClient);

            // Allow Cookies
            if(Build.VERSION.SDK_INT >= 21) {
                popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
            }

            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // It is added last to the FrameLayout, so it is drawn over the main WebView.
            container.addView(popupWebView);

            // The transport in resultMsg hands the new view to the engine. Sending the message
            // completes the window creation, and returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Removes the view held in popupWebView and clears the field, which brings the main
            // view back into sight.
            container.removeView(popupWebView);
            popupWebView = null;
        }
    };

    public static CommentsFragment newInstance(String url, String title)
    {
        CommentsFragment f = new CommentsFragment();

        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("title", title);

        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // titleView and closeButton are assigned only in this branch and stay null otherwise.
        // onActivityCreated checks the same condition before using them.
        if(getActivity() instanceof NewsDetailsActivity) {
            rootView = inflater.inflate(R.layout.fragment_news_comments, container, false);

            titleView = (TextView) rootView.findViewById(R.id.title_fragment);
            closeButton = (ImageButton) rootView.findViewById(R.id.action_close);
        } else {
            rootView = inflater.inflate(R.layout.fragment_match_comments, container, false);
        }

        webView = (WebView) rootView.findViewById(R.id.webview_comments);
        // The this qualifier is needed because the container parameter shadows the field of the
        // same name.
        this.container = (FrameLayout) rootView.findViewById(R.id.frame_comments);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        title = bundle.getString("title");
        url = bundle.getString("url");

        // WebView settings
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(pageClient);

        // Allow Cookies
        if(Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if(getActivity() instanceof NewsDetailsActivity) {
            closeButton.setOnClickListener(this);

            if (title != null)
                titleView.setText(title);
        }

        // With no url nothing is loaded, and the progress bar stays visible.
        if(url != null) {
            Log.d("urlfb", url);
            String commentsHtml = AppUtils.loadCommentsHtml(getActivity(), url);

            if (commentsHtml != null)
                webView.loadDataWithBaseURL(getString(R.string.website), commentsHtml, "text/html", "UTF-8", url.replace("http", "https"));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled. Popping the back stack removes this fragment when it
        // was added with a back stack entry.
        switch (view.getId()) {
            case R.id.action_close:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
