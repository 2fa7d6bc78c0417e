package com.renterix.dotop.ddkz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays: starts the activities the app asks for (those of this app's manifest), keeps
 * them on a back stack, destroys those that finish, and can save a PNG of what the screen shows.
 */
public class Host {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (other apps, settings, dialer...). */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private File screens;
    private int shot;

    /** Save a PNG of each screen reached into this folder. */
    public Host screensTo(File folder) {
        screens = folder;
        folder.mkdirs();
        return this;
    }

    public Activity launch(Intent intent) throws Exception {
        start(intent);
        pump();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        return type.isInstance(a) ? (T) a : null;
    }

    /** Runs the main looper, starts what the app asked for and removes what finished, until nothing changes. */
    public void pump() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed |= start(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    c.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                        screenshot();
                    }
                    changed = true;
                }
            }
        }
    }

    /** Pumps until the condition holds (network answers arrive on other threads), the app's clock going with real time. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        pump();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top is " + top());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pump();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent) throws Exception {
        ActivityInfo info = intent.getComponent() == null ? null : findActivity(intent);
        if (info == null) {
            outside.add(intent);
            return false;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        stack.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot();
        return true;
    }

    private ActivityInfo findActivity(Intent intent) {
        if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Draws every window of the app (the activity and its popups and dialogs) into one PNG. */
    public void screenshot() throws Exception {
        if (screens == null || top() == null) {
            return;
        }
        View decor = top().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windowViews()) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(screens, String.format("%02d-%s.png", ++shot, top().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view with this id in any window of the app (popups and dialogs included), the newest window first. */
    public static View findInWindows(int id) throws Exception {
        List<View> roots = windowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && roots.get(i).isShown()) {
                return v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Method views = global.getMethod("getWindowViews");
        return new ArrayList<>((List<View>) views.invoke(instance));
    }
}
