// Stand-in for the Fabric SDK (not served): starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Fabric's own with returns the Fabric instance it initialises; this one returns nothing.
     */
    public static void with(Context context, Kit... kits) {
    }
}
