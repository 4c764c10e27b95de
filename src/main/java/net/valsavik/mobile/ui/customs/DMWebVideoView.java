/*
 * Shows one video's player inside a WebView with JavaScript enabled. setVideoId loads the embed
 * page for that id with the api flag. sendPlayerCommand then posts command strings into that page
 * through a javascript: URL. Commands sent before any setVideoId are ignored because videoId is
 * still null.
 */
package net.valsavik.mobile.ui.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView showing the Dailymotion embed player of one video.
 */
public class DMWebVideoView extends WebView {

    private static final String EMBED_URL = "http://www.dailymotion.com/embed/video/";

    /**
     * Becomes non-null only when setVideoId requests a page, and sendPlayerCommand uses it as its
     * gate.
     */
    private String videoId;

    @SuppressLint("SetJavaScriptEnabled")
    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Loads the player of the given video.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
        // Every call reloads the page, so switching videos restarts the player.
        loadUrl(EMBED_URL + videoId + "?api=1");
    }

    /**
     * Posts a command ("pause", "play") to the player page; does nothing before a video is loaded.
     */
    public void sendPlayerCommand(String command) {
        if (videoId != null) {
            loadUrl("javascript:window.postMessage('" + command + "', '*');");
        }
    }
}
