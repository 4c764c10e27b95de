// Stand-in host: plays Android's part for the app under Robolectric (starts the activities the app asks for, a user's taps, screenshots).
package net.valsavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.valsavik.mobile.commons.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public final class Host {
    public final Application app;
    /** Each screen reached, in order. */
    public final List<Activity> screens = new ArrayList<Activity>();
    /** Intents the app sent outside itself (browser, share, store). */
    public final List<Intent> external = new ArrayList<Intent>();
    private final AtomicInteger pending = new AtomicInteger();
    private final File shots;
    private ActivityController<? extends Activity> current;
    /** The screens under the current one, as Android's back stack keeps them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private Activity shown;

    public Host(Application app, File shots) {
        this.app = app;
        this.shots = shots;
        // like a device without Play services' advertising-id service, which the Facebook SDK asks for
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AppUtils.getRequestQueue(app).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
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
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (current != null && current.get() != shown) show(current.get());
                open(next);
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
        }
        show(current.get());
        return activity();
    }

    /** Waits for the app's requests (and those they chain) to be answered and delivered. */
    public void network() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            System.out.println("-> outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null) {
                if (current.get().isFinishing()) current.pause().stop().destroy();
                else stack.add(current.pause().stop());
            }
            current = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.add(current.get());
    }

    /** Leaves the current screen as Android does when the app goes away. */
    public void close() {
        if (current != null) current.pause().stop().destroy();
        current = null;
        for (ActivityController<? extends Activity> under : stack) under.destroy();
        stack.clear();
    }

    /** Shows again the screen under a finished one, as Android does. */
    private void back() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> under = stack.remove(stack.size() - 1);
            if (!under.get().isFinishing()) {
                current = under.restart().resume();
                screens.add(current.get());
                return;
            }
            under.destroy();
        }
    }

    /** Prints what a screen shows and writes it as a PNG. */
    public String show(Activity activity) {
        shown = activity;
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), texts);
        texts(activity.getWindow().getDecorView(), texts);
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        String text = activity.getClass().getSimpleName() + " [" + title + "] " + String.join(" | ", texts.subList(0, Math.min(12, texts.size())));
        System.out.println("== " + text);
        if (shots != null) {
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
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
        if (!view.isShown()) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * A user's action on the current screen (or the dialog over it), then settles: "back",
     * "menu:&lt;item id&gt;" (a name, or the number the code gives an item it adds),
     * "text:&lt;shown text&gt;" (taps the row or view showing it), or a view id name.
     */
    public Activity tap(String what) {
        Activity activity = activity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !dialog.isShowing()) dialog = null;
        if (what.equals("back")) {
            if (dialog != null) dialog.onBackPressed();
            else activity.onBackPressed();
        } else if (what.startsWith("menu:")) {
            String item = what.substring(5);
            shadowOf(activity).clickMenuItem(item.matches("\\d+") ? Integer.parseInt(item) : id(item));
        } else {
            // a dialog shown over the screen takes the tap
            View top = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = what.startsWith("text:") ? find(top, what.substring(5)) : top.findViewById(id(what));
            if (view == null) throw new IllegalArgumentException("nothing shows " + what);
            click(view);
        }
        if (activity.isFinishing() && current.get() == activity) {
            current.pause().stop().destroy();
            back();
        }
        return settle();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a view the way a finger would reach it: the row of a list, or the nearest clickable view. */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            View parent = (View) row.getParent();
            if (row.isClickable() && parent instanceof AdapterView) {
                row.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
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
