// Stand-in for Google Play services app indexing (not served): an indexed user action.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        // All arguments are ignored here; the real action keeps them.
        return new Action();
    }
}
