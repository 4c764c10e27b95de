// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): checks and normalises a JSON response.
package com.revmob.internal;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonParser {
    public JsonParser() {
    }

    /** The response re-serialised; a response that is not JSON throws JSONException. */
    public String parse(String json) throws JSONException {
        return new JSONTokener(json).nextValue().toString();
    }
}
