/*
 * Abstract base for the renter-side tests: before each test it starts the backend, signs user 1001
 * in through the shared preferences and grants CALL_PHONE. The helpers space clicks a second
 * apart, find views across windows, read text, tap list rows through the adapter and fetch stored
 * orders, payments and outgoing intents.
 */
package com.renterix.dotop.ddkz.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.TestBackend;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** Shared by the renter-side tests: the stand-in, the host, user 1001 signed in, and a few lookups. */
abstract class RenterTestBase {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    Intent to(Class<? extends Activity> screen) {
        return new Intent(app, screen);
    }

    /** A click a second after the last one (the screens drop quicker repeats). */
    void click(View v) throws Exception {
        // Moves the main looper's clock on by a second so the screens do not drop the tap as a
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        // Runs the work the click queued before the caller checks anything.
        host.pump();
    }

    void click(int id) throws Exception {
        // Searches all windows, so ids inside dialogs are found too.
        click(Host.findInWindows(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps row i of a list as the user does. */
    void tapRow(ListView list, int i) throws Exception {
        // The row view is built through the adapter with no recycled view, so the row need not be
        // laid out on screen; the index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        host.pump();
    }

    JsonObject order(int id) {
        for (JsonElement e : server.db.getAsJsonArray("rentalOrders")) {
            if (e.getAsJsonObject().get("order_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no order has the id, where the owner test's lookup throws.
        return null;
    }

    JsonObject lastPayment() {
        JsonArray all = server.db.getAsJsonArray("rentalPayments");
        // Takes the newest payment row; an empty table makes get(-1) throw.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** The last intent the app sent to another app. */
    Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    static <T extends View> T find(View v, Class<T> type) {
        return find(v, type, null);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type, String label) {
        // Depth-first, checking a view before its children; a label is compared only through a
        // TextView cast, so labels work only with TextView types, and the first match in tree
        // order is returned, or null if none.
        if (type.isInstance(v) && (label == null || label.equals(((android.widget.TextView) v).getText().toString()))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
