/*
 * Swallows JavaScript alert() calls: logs the message, confirms at once and returns true, so no
 * dialog appears and the script resumes.
 */
package net.valsavik.mobile.ui.customs;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsAlertChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d("JAVASCRIPT INTERCEPT", message);
        result.confirm();
        return true;
    }
}
