/*
 * Shows a URL in a full-screen, titleless dialog. The dialog holds a WebView with JavaScript on
 * and caching off, plus a close button that dismisses it. The URL is passed in through
 * newInstance's arguments and loaded while onCreateDialog builds the dialog.
 */
package net.valsavik.mobile.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import net.valsavik.mobile.R;

public final class WebViewDialogFragment extends DialogFragment
        implements View.OnClickListener {

    private WebView webView;

    private ImageButton closeButton;

    public WebViewDialogFragment() {
    }

    public static WebViewDialogFragment newInstance(final String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewDialogFragment frag = new WebViewDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        final String url = getArguments().getString("url");

        // requestFeature must come before setContentView, or the framework throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_webview);
        // A fully transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        webView = (WebView) dialog.findViewById(R.id.webview_external_link);
        // Links followed inside the page load in this same WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                    final String webUrl) {
                Log.d("should override url loading", webUrl);
                view.loadUrl(webUrl);
                return false;
            }
        });

        closeButton = (ImageButton) dialog.findViewById(R.id.action_close);

        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network rather than from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);

        closeButton.setOnClickListener(this);

        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(final View v) {
        // Only the close button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
        case R.id.action_close:
            this.dismiss();
            break;
        default:
            break;
        }
    }

}
