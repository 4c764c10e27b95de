/*
 * Shows HTML5 video and other WebView custom views fullscreen by placing them in a black
 * FrameLayout added to the activity's decor view. onShowCustomView stores the callback and calls
 * enterFullscreen. If the view's focused child is a VideoView, that child is detached and shown on
 * its own, and playback completion exits. exitFullscreen runs on onHideCustomView, on the back key
 * released inside the container, on video completion, or via exitFullscreenIfShowing. It is
 * guarded by customViewShown, so repeated calls tear down only once. Entering allows rotation by
 * sensor and exiting forces sensor portrait.
 */
package net.valsavik.mobile.ui.customs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

public final class FullscreenVideoChromeClient extends WebChromeClient {

    /**
     * The window's decor view; the fullscreen container is added to and removed from it, so it
     * must be a FrameLayout or the constructor's cast fails.
     */
    private final FrameLayout decorView;
    /**
     * True between entering and leaving fullscreen; it guards exitFullscreen against running
     * twice.
     */
    private boolean customViewShown;
    /**
     * Must be notified on exit so the WebView knows the custom view is gone; it is set before any
     * exit can happen.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Activity activity;
    private FrameLayout fullscreenContainer;
    /**
     * Set only when a VideoView was extracted, and stopped on exit.
     */
    private VideoView videoView;

    public FullscreenVideoChromeClient(Activity callingActivity) {
        decorView = (FrameLayout) callingActivity.getWindow().getDecorView();
        this.activity = callingActivity;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Shown by the WebView while video is buffering; an indeterminate spinner needs no
        // progress values.
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        customViewShown = true;
        customViewCallback = callback;
        // A view that is not a FrameLayout is flagged as shown but never added to the screen.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            if (frame.getFocusedChild() instanceof VideoView) {
                VideoView video = (VideoView) frame.getFocusedChild();
                // The VideoView must be detached from its parent first, because a view can have
                // only one parent before it is added to the container.
                frame.removeView(video);
                enterFullscreen(video);
                this.videoView = video;
                // Ends fullscreen automatically when the video plays to completion.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mp) {
                        exitFullscreen();
                    }
                });
            } else {
                enterFullscreen(view);
            }
        }
    }

    /**
     * The requested orientation is ignored; enterFullscreen always requests full-sensor rotation.
     */
    @Override
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public final void onHideCustomView() {
        exitFullscreen();
    }

    private void enterFullscreen(View view) {
        // An anonymous subclass so the container can catch the back key while it has focus.
        fullscreenContainer = new FrameLayout(activity) {
            @Override
            public final boolean dispatchKeyEvent(KeyEvent event) {
                boolean consumed = true;
                // Only the key-up of BACK exits; the key-down and all other keys go to normal
                // dispatch, and only the exit path reports the event as consumed outright.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    exitFullscreen();
                } else {
                    consumed = super.dispatchKeyEvent(event);
                }
                return consumed;
            }
        };
        // The black background fills the area around video whose aspect ratio doesn't match the
        // screen.
        fullscreenContainer.setBackgroundResource(android.R.color.black);
        fullscreenContainer.addView(view);
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        layoutParameters.gravity = Gravity.CENTER;
        // FILL_PARENT with centre gravity stretches the container over the whole decor view, above
        // the activity's content.
        decorView.addView(fullscreenContainer, layoutParameters);
        // The tag on the decor view marks which client currently owns fullscreen; exit clears it.
        decorView.setTag(this);
        customViewShown = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    private void exitFullscreen() {
        if (customViewShown) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            decorView.removeView(this.fullscreenContainer);
            decorView.setTag(null);
            // Tells the WebView to take back its custom view; this runs only while customViewShown
            // is true, after the callback has been stored.
            customViewCallback.onCustomViewHidden();
            customViewShown = false;
            // Restores portrait-with-sensor, regardless of the orientation in effect before
            // entering.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Public entry for callers such as an activity's back handling; it does nothing when not
     * fullscreen.
     */
    public final void exitFullscreenIfShowing() {
        if (customViewShown) {
            exitFullscreen();
        }
    }
}
