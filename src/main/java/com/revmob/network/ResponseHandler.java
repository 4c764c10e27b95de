/*
 * Base callback for server requests with no-op success and error hooks; ServerRequestThread sets
 * client before calling either.
 */
package com.revmob.network;

import com.revmob.internal.HttpClient2;

import org.json.JSONException;

public class ResponseHandler {
   public HttpClient2 client = null;

   public void onSuccess(String response) throws JSONException {
   }

   public void onError(String detail) {
   }
}
