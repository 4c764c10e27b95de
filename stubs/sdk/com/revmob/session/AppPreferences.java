// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): the context its preferences live in.
package com.revmob.session;

import android.content.Context;

public class AppPreferences {
    public final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }
}
