/*
 * Turns an incoming push broadcast into a system notification that opens SplashActivity. onReceive
 * reads the message, type and id extras, normalises the id and hands a PushNotifier to one
 * background thread, which builds and posts the notification. For the NEWS, FLASH, MATCH and VIDEO
 * types, the launch intent also carries the type and id so the app can route to that content. Any
 * other type opens the app without those extras.
 */
package net.valsavik.mobile.commons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.valsavik.mobile.R;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.ui.SplashActivity;

public class PushReceiver extends BroadcastReceiver {

    /**
     * A single thread builds and posts notifications one at a time, in the order the broadcasts
     * arrived, off the receiver's thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("message");
            String type = intent.getStringExtra("type");
            String newsIdStr = intent.getStringExtra("id");

            // Stays 0 when the id is missing or not a number. The parse failure is printed and not
            // rethrown.
            long newsId = 0;
            try {
                newsId = Long.parseLong(newsIdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A zero id passes the raw extra on unchanged, which may be null or text such as
            // "abc". A numeric id is passed as a long and reformatted, so "007" becomes "7" and
            // "+5" becomes "5".
            if (newsId == 0) {
                executor.submit(new PushNotifier(context, message, type, newsIdStr));
            } else {
                executor.submit(new PushNotifier(context, message, type, newsId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds everything one notification needs, captured at receive time, so the work can run later
     * on the executor thread.
     */
    private final class PushNotifier implements Runnable {

        private NotificationManager notificationManager;
        private Context context;
        private String message;
        private String type;
        private String newsId;

        public PushNotifier(Context context, String message, String type, String newsId) {
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.context = context;
            this.message = message;
            this.type = type;
            this.newsId = newsId;
        }

        public PushNotifier(Context context, String message, String type, long newsId) {
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.context = context;
            this.message = message;
            this.type = type;
            // Both constructors end with newsId as a String; this one only converts the parsed
            // number back to text.
            this.newsId = String.valueOf(newsId);
        }

        @Override
        public final void run() {
            try {
                // Each comparison calls equals on type, so the whole check relies on the type
                // extra being present.
                if (type.equals(TypeRegisterPush.NEWS.toString()) ||
                        type.equals(TypeRegisterPush.FLASH.toString()) ||
                        type.equals(TypeRegisterPush.MATCH.toString()) ||
                        type.equals(TypeRegisterPush.VIDEO.toString())) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    // -1 is NotificationCompat's DEFAULT_ALL, which turns on the default sound,
                    // vibration and lights together.
                    builder.setDefaults(-1);
                    builder.setSmallIcon(R.mipmap.ic_pushs);
                    builder.setColor(context.getResources().getColor(R.color.main_primary));
                    builder.setContentText(message);
                    builder.setAutoCancel(true);

                    Intent intent = new Intent(context, SplashActivity.class);
                    // Starts SplashActivity in a fresh task that replaces any existing one, as a
                    // launcher start with ACTION_MAIN would.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // These two extras are the only difference between the known-type branch and
                    // the fallback branch.
                    intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", type);
                    intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
                    intent.setAction(Intent.ACTION_MAIN);

                    // The time-based request code makes each PendingIntent distinct, so
                    // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification
                    // still on screen.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    // The time-based id means a new push usually adds a separate notification
                    // instead of replacing the previous one.
                    notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                } else {
                    // Unknown types get the same notification, but it only launches the app.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setDefaults(-1);
                    builder.setSmallIcon(R.mipmap.ic_pushs);
                    builder.setColor(context.getResources().getColor(R.color.main_primary));
                    builder.setContentText(message);
                    builder.setAutoCancel(true);

                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
