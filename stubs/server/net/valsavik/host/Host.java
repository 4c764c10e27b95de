// Stand-in host: plays Android's part for the app under Robolectric (starts the activities the app asks for, a user's taps, screenshots).
package net.valsavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import net.valsavik.mobile.commons.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    public final Application app;
    /** Each screen reached, in order. */
    public final List<Activity> screens = new ArrayList<Activity>();
    /** Intents the app sent outside itself (browser, share, store). */
    public final List<Intent> external = new ArrayList<Intent>();
    private final AtomicInteger pending = new AtomicInteger();
    /** The addresses the app asked for since the user started waiting, while "wait:" runs. */
    private Set<String> asked;
    /** How many of the app's toasts are printed, the notifications printed, and the latest of them. */
    private int toasts;
    private final Set<Integer> notified = new HashSet<Integer>();
    private StatusBarNotification latest;
    /** What each WebView was last given to load. */
    private final Map<WebView, List<Object>> loads = new WeakHashMap<WebView, List<Object>>();
    /** The services the app started that are running, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final File shots;
    private ActivityController<? extends Activity> current;
    /** The screens below the current one, which it returns to when it finishes. */
    private final List<ActivityController<? extends Activity>> below = new ArrayList<ActivityController<? extends Activity>>();
    private Activity shown;

    public Host(Application app, File shots) {
        this.app = app;
        this.shots = shots;
        // like a device without Play services' advertising-id service, which the Facebook SDK asks for
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        RequestQueue queue = AppUtils.getRequestQueue(app);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
                if (asked != null) asked.add(request.getUrl().replaceAll("\\?.*", ""));
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        // as on a device, an answer comes back after the next frame (a new screen's layout, a committed fragment), however fast
        // the replacement backend is: the answers are posted a frame later on the looper's clock, which network() moves on
        Handler main = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setField(queue, "mDelivery", new ExecutorDelivery(answer -> main.postDelayed(answer, frame().toMillis() + 1)));
        queue.start();
    }

    private static Duration frame() {
        return ShadowChoreographer.getFrameDelay();
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** Starts the app as the launcher would, or with the given intent, and follows it until a screen waits for its user. */
    public Activity launch(Intent intent) {
        open(intent);
        return settle();
    }

    /** Runs the main looper and the app's requests, opening each activity the app starts, until nothing moves for a while. */
    public Activity settle() {
        for (int quiet = 0; quiet < 24; quiet++) {
            network();
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) start(service);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (current != null && current.get() != shown) show(current.get());
                open(next);
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                if (current != null) frame(current.get().getWindow().getDecorView());
            }
        }
        show(current.get());
        report();
        return activity();
    }

    /** What the app tells the user beside its screens: the toasts it shows and the notifications it posts. */
    private void report() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (notified.add(posted.getId())) {
                latest = posted;
                System.out.println("notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * What a drawn frame does for a drawer sliding open or shut and a pager moving to its page, which nothing draws here;
     * and a WebView given a page finishes loading it, as on a device (Robolectric's WebView loads nothing).
     */
    private void frame(View view) {
        if (view instanceof DrawerLayout || view instanceof ViewPager) view.computeScroll();
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            List<Object> load = Arrays.asList(web.getLastLoadedUrl(), web.getLastLoadData(), web.getLastLoadDataWithBaseURL());
            List<Object> before = loads.containsKey(view) ? loads.get(view) : Arrays.asList(null, null, null);
            loads.put((WebView) view, load);
            if (!load.equals(before) && web.getWebViewClient() != null) {
                // Only onPageFinished is called, never onPageStarted, which a device's WebView
                // calls before it.
                web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Waits for the app's requests (and those they chain) to be answered and delivered, the looper's clock moving on a frame at a time. */
    public void network() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(frame());
            if (pending.get() == 0) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void open(Intent intent) {
        // An intent with no component counts as outside the app even when one of the app's own
        // activities declares a filter for it, whereas Android resolves such an implicit intent
        // and could open that activity.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            System.out.println("-> outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null) {
                if (!translucent(intent) && noHistory(current.get())) current.get().finish(); // as Android ends a noHistory screen the user leaves
                int cleared = cleared(intent);
                // With CLEAR_TOP, the screen that matches is always finished and rebuilt, whereas
                // Android hands the intent to the existing instance through onNewIntent when the
                // intent has FLAG_ACTIVITY_SINGLE_TOP or the activity's launch mode is singleTop.
                if (cleared >= 0) current.get().finish();
                while (cleared >= 0 && below.size() > cleared) {
                    ActivityController<? extends Activity> screen = below.remove(below.size() - 1);
                    screen.get().finish();
                    if (!ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped")) screen.stop();
                    screen.destroy();
                }
                if (current.get().isFinishing()) current.pause().stop().destroy();
                else if (translucent(intent)) below.add(current.pause()); // still seen under the new one: paused, not stopped
                else below.add(current.pause().stop());
            }
            // A new instance is built for every intent whatever the manifest's launch mode,
            // whereas Android reuses the top instance for singleTop and an existing one for
            // singleTask or singleInstance.
            current = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.add(current.get());
    }

    /**
     * How many screens below the current one stay when the intent opens, as Android applies its flags: none for
     * NEW_TASK with CLEAR_TASK, those under the topmost screen of the same class for CLEAR_TOP; -1 when none is ended.
     */
    private int cleared(Intent intent) {
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & task) == task) return 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return -1;
        if (current.get().getComponentName().equals(intent.getComponent())) return below.size();
        for (int i = below.size() - 1; i >= 0; i--) {
            if (below.get(i).get().getComponentName().equals(intent.getComponent())) return i;
        }
        return -1;
    }

    /** Creates a service the app starts (once, as Android does) and hands it each start. */
    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            // A service that calls stopSelf stays in the map, keeps its instance for later starts
            // without a new onCreate, and is destroyed only by close(), whereas Android destroys
            // it on stopSelf and creates it again on the next start.
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Every start gets flags 0 and start id 1, whereas Android gives each start of a running
        // service a new, higher start id.
        services.get(name).withIntent(intent).startCommand(0, 1);
    }

    /** Whether the manifest says the activity keeps no history. */
    private boolean noHistory(Activity activity) {
        try {
            return (app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the activity the intent starts has a see-through window (a tips overlay). */
    private boolean translucent(Intent intent) {
        try {
            Resources.Theme theme = app.getResources().newTheme();
            theme.applyStyle(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource(), true);
            TypedArray attributes = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            boolean translucent = attributes.getBoolean(0, false);
            attributes.recycle();
            return translucent;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Leaves the current screen as Android does when the app goes away, and stops its services. */
    public void close() {
        if (current != null) current.pause().stop().destroy();
        for (ActivityController<? extends Activity> screen : below) {
            if (!ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped")) screen.stop();
            screen.destroy();
        }
        below.clear();
        current = null;
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    /** Prints what a screen shows and writes it as a PNG. */
    public String show(Activity activity) {
        shown = activity;
        List<String> texts = new ArrayList<String>();
        if (top(activity) != activity.getWindow().getDecorView()) texts(top(activity), texts, true);
        texts(activity.getWindow().getDecorView(), texts, true);
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : null;
        if (title == null) title = activity.getTitle();
        String text = activity.getClass().getSimpleName() + " [" + title + "] " + String.join(" | ", texts);
        System.out.println("== " + text);
        if (shots != null) {
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap)); // a first pass runs the scrolls that drawing drives (a pager's tab indicator)
                decor.draw(new Canvas(bitmap));
                shots.mkdirs();
                File file = new File(shots, String.format("%02d-%s.png", screens.size(), activity.getClass().getSimpleName()));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return text;
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(View view, List<String> into) {
        return texts(view, into, false);
    }

    /** The texts a screen shows, in layout order; on screen only, if asked (not a pager's page beside the current one, nor rows below the screen). */
    private static List<String> texts(View view, List<String> into, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into, onScreen);
        }
        return into;
    }

    /**
     * A user's action on the current screen (or the dialog it shows), then settles: "back",
     * "away:&lt;seconds&gt;" (leaves the app, comes back), "menu:&lt;item id or number&gt;", "text:&lt;shown
     * text&gt;" (taps the row or view showing it), "type:&lt;text&gt;" (types it into the focused or first
     * text field), "swipe:left" or "swipe:right" (across the pager on screen), "swipe:up" (up the list on
     * screen), "swipe:down" (pulls the list on screen down to refresh it), "wait:&lt;seconds&gt;" (the user keeps
     * the app open), "push:&lt;extras&gt;" (a GCM message, as type=news&amp;id=1009&amp;message=...), "notification"
     * (taps the latest notification), "wonderpush:&lt;target url&gt;" (opens a WonderPush notification), or a
     * view id name.
     */
    public Activity tap(String what) {
        Activity activity = activity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !dialog.isShowing()) dialog = null;
        if (what.equals("back")) {
            if (dialog(activity) != null) dialog(activity).onBackPressed();
            else activity.onBackPressed();
        } else if (what.startsWith("away:")) {
            // the user leaves the app for that many seconds (real ones: the app reads the wall clock), then comes back
            current.pause().stop();
            try {
                Thread.sleep(1000 * Long.parseLong(what.substring(5)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            current.restart().start().resume();
        } else if (what.startsWith("wait:")) {
            // the user keeps the app open: the looper's clock moves on a second at a time, the app's requests answered as it goes
            asked = new LinkedHashSet<String>();
            for (long second = Long.parseLong(what.substring(5)); second > 0; second--) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                network();
            }
            System.out.println("while waiting, the app asked for: " + asked);
            asked = null;
        } else if (what.startsWith("swipe:")) {
            Class<?> type = what.equals("swipe:up") ? RecyclerView.class : what.equals("swipe:down") ? SwipeRefreshLayout.class : ViewPager.class;
            View view = first(activity.getWindow().getDecorView(), type);
            if (view == null) throw new IllegalArgumentException("nothing on screen to " + what);
            swipe(view, what.substring(6));
            if (view instanceof SwipeRefreshLayout) {
                // a drawn frame tells a view that its animation ended, which the refresh spinner waits for before it calls the refresh
                // listener; Robolectric runs the animation without that call
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View spinner = ((ViewGroup) view).getChildAt(i);
                    List<Animation> animations = shadowOf(spinner).getAnimations();
                    if (animations.isEmpty()) continue;
                    Animation last = animations.get(animations.size() - 1);
                    for (int step = 0; step < 100 && !last.hasEnded(); step++) shadowOf(Looper.getMainLooper()).idleFor(frame());
                    ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
                }
            }
        } else if (what.startsWith("menu:")) {
            MenuItem item = menuItem(activity.getWindow().getDecorView(), what.matches("menu:\\d+") ? Integer.parseInt(what.substring(5)) : id(what.substring(5)));
            if (item == null || !item.isVisible() || !item.isEnabled()) throw new IllegalArgumentException("nothing shows " + what);
            shadowOf(activity).clickMenuItem(item.getItemId());
        } else if (what.startsWith("push:")) {
            // GCM hands the message to the manifest's receiver, which posts its notification from a thread of its own
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
            for (String extra : what.substring(5).split("&")) {
                String[] pair = extra.split("=", 2);
                message.putExtra(decode(pair[0]), pair.length > 1 ? decode(pair[1]) : "");
            }
            int before = notifications().getActiveNotifications().length;
            app.sendBroadcast(message);
            for (long end = System.currentTimeMillis() + 2000; notifications().getActiveNotifications().length == before && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                LockSupport.parkNanos(10000000);
            }
        } else if (what.equals("notification")) {
            if (latest == null) throw new IllegalArgumentException("no notification to tap");
            try {
                latest.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(latest.getTag(), latest.getId());
        } else if (what.startsWith("wonderpush:")) {
            // what the WonderPush SDK broadcasts in the app when the user opens one of its notifications
            try {
                Intent received = new Intent().putExtra("_wp", new JSONObject().put("targetUrl", what.substring(11)).toString());
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("wonderpushNotificationOpened")
                        .putExtra("wonderpushReceivedPushNotification", received));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (what.startsWith("type:")) {
            View field = activity.getCurrentFocus() instanceof EditText ? activity.getCurrentFocus() : field(activity.getWindow().getDecorView());
            if (field == null) throw new IllegalArgumentException("no text field for " + what);
            // one key at a time, as a keyboard types
            ((EditText) field).setText("");
            for (char key : what.substring(5).toCharArray()) ((EditText) field).append(String.valueOf(key));
        } else {
            View view = !what.startsWith("text:") ? top(activity).findViewById(id(what))
                    : find(top(activity), what.substring(5), true);
            if (view == null && what.startsWith("text:")) view = find(top(activity), what.substring(5), false);
            if (view == null) throw new IllegalArgumentException("nothing shows " + what);
            click(view);
        }
        shadowOf(Looper.getMainLooper()).idle(); // what the action posts (a dialog's button click)
        // one that starts another screen as it finishes is left to open(), which ends it once
        if (activity.isFinishing() && current.get() == activity && shadowOf(app).peekNextStartedActivity() == null) {
            current.pause().stop().destroy();
            current = null;
            while (current == null && !below.isEmpty()) {
                current = below.remove(below.size() - 1);
                if (current.get().isFinishing()) {
                    current.destroy();
                    current = null;
                }
            }
            if (current == null) {
                System.out.println("== no screen left: the app is closed");
                report();
                return null;
            }
            if (ReflectionHelpers.<Boolean>getField(current.get(), "mStopped")) current.restart();
            // The screen below comes back without onActivityResult, so a result the finished
            // screen set for a startActivityForResult call never reaches it, whereas Android
            // delivers it before onResume.
            current.resume();
            screens.add(current.get());
        }
        return settle();
    }

    /** The dialog a screen shows, if any. */
    private static Dialog dialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == activity ? dialog : null;
    }

    /** The window the user sees on top of a screen: a dialog it shows, or its own. */
    private static View top(Activity activity) {
        return dialog(activity) != null ? dialog(activity).getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The first view showing the text; on screen only, if asked (not on a pager's page beside the current one). */
    private static View find(View view, String text, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        // an icon button (the toolbar's drawer button) by what it says to accessibility
        if (view.getContentDescription() != null && view.getContentDescription().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The item of that id in a menu the screen shows (its toolbar's or action bar's, overflow and submenus included). */
    private static MenuItem menuItem(View view, int id) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu().findItem(id);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MenuItem found = menuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of that type on screen. */
    private static View first(View view, Class<?> type) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && view.getGlobalVisibleRect(new android.graphics.Rect())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger drawn across most of the view: "left" (to the next page), "right", "up" (down the list) or "down" (pulling it). */
    private static void swipe(View view, String direction) {
        boolean vertical = direction.equals("up") || direction.equals("down");
        float w = view.getWidth(), h = view.getHeight(), x0 = direction.equals("left") ? 0.9f * w : direction.equals("right") ? 0.1f * w : w / 2;
        float x1 = vertical ? x0 : w - x0, y0 = direction.equals("up") ? 0.9f * h : direction.equals("down") ? 0.1f * h : h / 2, y1 = vertical ? h - y0 : y0;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static View field(View view) {
        if (!view.isShown()) return null;
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a view the way a finger would reach it: the row of a list, or the nearest clickable view. */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView && !row.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof RecyclerView) {
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (row.isClickable()) {
                row.performClick();
                return;
            }
        }
        if (view instanceof ViewGroup && !view.isClickable()) {
            // a finger on a container reaches the control under it (e.g. a switch in a menu's action view)
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        view.performClick();
    }
}
