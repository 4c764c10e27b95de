/*
 * Turns Volley failures into the same Bundle shape that subclasses produce on success, so one
 * deliverResult method receives both outcomes. Subclasses supply parseResponse to build the
 * success Bundle, and ApiRequest calls both abstract methods.
 */
package net.valsavik.mobile.api;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.IOException;

import net.valsavik.mobile.R;

/**
 * Being the request's error listener is what lets ApiRequest recover this callback later by
 * casting getErrorListener().
 */
public abstract class ApiCallback implements Response.ErrorListener {

    protected Context context = null;
    
    public ApiCallback(Context context) {
        this.context = context;
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        
        // Failures always carry EXTRA_SUCCESS false plus an EXTRA_MESSAGE string, which needs a
        // non-null context when the cause is an IOException.
        Bundle result = new Bundle();
        
        result.putBoolean("net.valsavik.mobile.EXTRA_SUCCESS", false);
        
        // Connection problems get a readable message, other errors their own description
        if (error.getCause() instanceof IOException) {
            String message = context.getString(R.string.message_error_unable_connect);
            result.putString("net.valsavik.mobile.EXTRA_MESSAGE", message);
        } else {
            result.putString("net.valsavik.mobile.EXTRA_MESSAGE", error.toString());
        }
        
        deliverResult(result);
    }
    
    public abstract Response<Bundle> parseResponse(NetworkResponse response);
    
    public abstract void deliverResult(Bundle data);
    
}
