// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): a fullscreen ad's content.
package com.revmob.ads.display.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.revmob.network.Ad;

public class AdContent extends Ad {
    /** HTML content, or null for an image ad. */
    public String html;
    public String clickedUrl;
    public AnimationConfig animationConfig = new AnimationConfig();
    /** 1 stretches the image to the view. */
    public int scaleMode;
    private final Bitmap portrait;
    private final Bitmap landscape;
    private final boolean stretch;

    public AdContent(String url, String title, String target, boolean skippable, String label,
            boolean cacheable, Bitmap portrait, Bitmap landscape, boolean stretch) {
        super(url, title, target, skippable, label, cacheable);
        this.portrait = portrait;
        this.landscape = landscape;
        this.stretch = stretch;
    }

    /** The image for the given Configuration orientation; portrait when there is no landscape one. */
    public Bitmap getBitmap(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE && landscape != null ? landscape : portrait;
    }

    public boolean shouldStretch() {
        return stretch;
    }

    public static class AnimationConfig {
        /** A short fade out. */
        public Animation createExitAnimation() {
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            return animation;
        }
    }
}
