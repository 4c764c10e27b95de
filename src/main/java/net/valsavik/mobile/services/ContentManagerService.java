/*
 * Fetches home content through ApiCalls when the service is created, then repeats the fetch on a
 * static main-thread Handler that carries the service instance in msg.obj. Each pass schedules the
 * next one itself, so the loop only continues while the reschedule condition holds. onDestroy
 * removes pending what-0 messages, which ends the loop.
 */
package net.valsavik.mobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.FmPreferences;

public class ContentManagerService extends Service {

    private static Context appContext;
    private static long refreshIntervalMillis;

    private static Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ContentManagerService service = (ContentManagerService) msg.obj;
            Log.d("update content", "update content from service");
            ApiCalls.fetchHomeContent(service);
            refreshContent();

            final boolean firstLaunch = FmPreferences.getBoolean(service, "first_launch", true);
            final int oldVersion = FmPreferences.getInt(appContext, "appver", 0);
            // The fetch repeats only when the interval is positive, the "first_launch" flag is
            // false and the stored "appver" is above zero. Otherwise the fetch posted by onCreate
            // is the only one. With the 15 minutes set in onCreate, the delay is 900000 ms.
            if (refreshIntervalMillis > 0 && !firstLaunch && oldVersion > 0) {
                sendMessageDelayed(obtainMessage(0, msg.obj), refreshIntervalMillis);
            }
        }
    };

    public static void refreshContent() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        refreshIntervalMillis = TimeUnit.MINUTES.toMillis(15);
        // Must be set before the first message is sent, because handleMessage reads appContext for
        // the "appver" lookup.
        appContext = this;
        updateHandler.sendMessage(updateHandler.obtainMessage(0, this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateHandler.removeMessages(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
