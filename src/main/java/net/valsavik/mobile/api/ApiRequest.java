/*
 * Adapts Volley's Request to ApiCallback. Volley calls parseNetworkResponse on the raw reply and
 * then deliverResponse on success; both are forwarded to the callback given at construction.
 */
package net.valsavik.mobile.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.Charsets;

/**
 * final, and its overrides are final too, so nothing can reroute parsing or delivery away from the
 * callback.
 */
public final class ApiRequest extends Request<Bundle> {
    
    private HashMap<String, String> params = new HashMap<String, String>();
    
    public ApiRequest(String url, ApiCallback callback) {
        super(url, callback);
    }
    
    // Parsing and delivery are handed to the callback passed to the constructor
    @Override
    protected final Response<Bundle> parseNetworkResponse(NetworkResponse response) {
        // The cast always succeeds because the only constructor accepts nothing but an
        // ApiCallback.
        return ((ApiCallback)getErrorListener()).parseResponse(response);
    }
    
    @Override
    protected final void deliverResponse(Bundle data) {
        ((ApiCallback)getErrorListener()).deliverResult(data);
    }
    
    /**
     * Hands Volley the params map and, through getParamsEncoding, declares it UTF-8.
     */
    @Override
    protected final Map<String, String> getParams() {
        return params;
    }
    
    @Override
    protected final String getParamsEncoding() {
        return Charsets.UTF_8.toString();
    }
    
}
