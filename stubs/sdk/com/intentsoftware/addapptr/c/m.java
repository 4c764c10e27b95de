// Stand-in for the AATKit SDK (not served): its image loader (the app names it c.m); sets a plain colour, no download.
package com.intentsoftware.addapptr.c;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public final class m {
    private m() {
    }

    public static void loadBitmapForView(String url, ImageView view) {
        // The url is ignored, and a flat colour takes the place of the downloaded image.
        view.setImageDrawable(new ColorDrawable(0xFFB0BEC5));
    }
}
