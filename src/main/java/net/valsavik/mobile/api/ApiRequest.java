package net.valsavik.mobile.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.g;
import com.android.volley.i;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.a;

public final class ApiRequest extends Request<Bundle> {
    
    private HashMap<String, String> params = new HashMap<String, String>();
    
    public ApiRequest(String url, ApiCallback callback) {
        super(url, callback);
    }
    
    // Parsing and delivery are handed to the callback passed to the constructor
    @Override
    protected final i<Bundle> a(g response) {
        return ((ApiCallback)d_3).parseResponse(response);
    }
    
    @Override
    protected final void a(Bundle data) {
        ((ApiCallback)d_3).deliverResult(data);
    }
    
    @Override
    protected final Map<String, String> d() {
        return params;
    }
    
    @Override
    protected final String e() {
        return a.f.toString();
    }
    
}
