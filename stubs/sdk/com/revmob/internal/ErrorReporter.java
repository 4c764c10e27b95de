// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): reports errors to the log only.
package com.revmob.internal;

import android.util.Log;

import org.apache.http.client.methods.HttpUriRequest;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error, HttpUriRequest request, ErrorType type, String url, String where) {
        Log.e("[RevMob]", type + " in " + where + (url != null ? " (" + url + ")" : "")
                + (request != null ? " " + request.getRequestLine() : ""), error);
    }
}
