/*
 * Background thread that posts params to a URL and sends the outcome to a ResponseHandler and
 * AdManager. A missing response or a status other than 200 or 202 goes to AdManager.handleError,
 * and an unreadable body goes to the handler's onError. A readable body is parsed and passed to
 * onSuccess. After a success the manager's session flags advance: a pending session start is
 * completed, its listener notified and any user information sent, and the next success clears
 * sessionJustStarted.
 */
package com.revmob.network;

import android.util.Log;

import com.revmob.internal.ErrorReporter;
import com.revmob.internal.ErrorType;
import com.revmob.internal.HttpClient2;
import com.revmob.internal.JsonParser;
import com.revmob.session.Session;

import org.apache.http.HttpResponse;
import org.json.JSONException;

final class ServerRequestThread extends Thread {
   private String url;
   private ResponseHandler handler;
   private String params;
   private AdManager manager;

   @Override
   public final void run() {
      HttpClient2 client = new HttpClient2();
      HttpResponse response = client.post(this.url, this.params);
      if(this.handler != null) {
         // Set before any callback, so handlers can reach the client used for this request.
         this.handler.client = client;
      }

      AdManager manager;
      ResponseHandler handler;
      try {
         manager = this.manager;
         handler = this.handler;
         int statusCode;
         if(response == null) {
            // A request with no response is reported to the manager with status 0.
            manager.handleError(0, handler);
            return;
         }

         statusCode = response.getStatusLine().getStatusCode();
         // Both 200 and 202 count as success; anything else, such as 404, goes to the manager.
         if(statusCode != 200 && statusCode != 202) {
            manager.handleError(statusCode, handler);
            return;
         }

         String jsonResponse = HttpClient2.readEntity(response.getEntity());
         if(jsonResponse == null) {
            Log.w("[RevMob]", "Bad response from server.");
            if(handler != null) {
               handler.onError("Bad response from server.");
            }
            return;
         }

         // Failures while handling a successful response are reported to the handler
         try {
            JsonParser jsonParser = new JsonParser();
            if(handler != null) {
               handler.onSuccess(jsonParser.parse(jsonResponse));
            }

            // The session flags update even when handler is null, so a request without a handler
            // still completes a session start.
            if(manager.startingSession) {
               manager.startingSession = false;
               if(manager.sessionListener != null) {
                  manager.sessionListener.onRevMobSessionStarted();
                  manager.sessionListener.onRevMobSessionIsStarted();
               }

               AdManager adManager = AdManager.instance;
               String deviceInfo = Session.getDeviceInfo();
               if(AdManager.customParameters.containsKey("user_information")) {
                  String userInfo = (String)AdManager.customParameters.get("user_information");
                  try {
                     // Waits for the session setup thread before sending user information; an
                     // interrupt is reported and the information is not sent.
                     Session.setupThread.join();
                     adManager.notifyUserInformation(userInfo, deviceInfo, null);
                  } catch (InterruptedException e) {
                     ErrorReporter.report(e, null, ErrorType.EXCEPTIONS, null, "notifyUserInformation");
                     e.printStackTrace();
                  }
               }
               // sessionJustStarted stays true until the next successful response clears it in the
               // branch below.
               manager.sessionJustStarted = true;
            } else if(manager.sessionJustStarted) {
               manager.sessionJustStarted = false;
            }
         } catch (OutOfMemoryError memoryError) {
            Log.w("[RevMob]", "It was not possible to load RevMob Ad because your device run out of RAM memory.");
            ErrorReporter.report(memoryError, null, ErrorType.EXCEPTIONS, null, "handleSuccess1");
            if(handler != null) {
               handler.onError("It was not possible to load RevMob Ad because your device run out of RAM memory.");
            }
         } catch (JSONException jsonException) {
            Log.w("[RevMob]", "Error on parse response from server.");
            ErrorReporter.report(jsonException, null, ErrorType.EXCEPTIONS, null, "handleSuccess2");
            if(handler != null) {
               handler.onError("Error on parse response from server.");
            }
         } catch (NullPointerException nullException) {
            ErrorReporter.report(nullException, null, ErrorType.EXCEPTIONS, null, "handleSuccess3");
            Log.w("[RevMob]", "Error on parse response from server. Unknown error.");
            if(handler != null) {
               handler.onError("Error on parse response from server. Unknown error.");
            }
         }
      } catch (JSONException requestException) {
         ErrorReporter.report(requestException, client.request, ErrorType.EXCEPTIONS, this.url, "serverRequest");
         requestException.printStackTrace();
      }

   }

   ServerRequestThread(AdManager adManager, String url, String params, ResponseHandler handler) {
      this.manager = adManager;
      this.url = url;
      this.params = params;
      this.handler = handler;
   }
}
