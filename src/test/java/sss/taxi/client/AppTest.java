/*
 * Gives each test a new TaxiServer in this JVM and a MainActivity launched against it with
 * Robolectric. The screens keep their state in static fields, so a static block records their
 * starting values once and start_app restores them before every test. Screens are opened only from
 * intents the app itself started (next, reply_opens), so tests follow the app's own navigation.
 * Every controller is recorded in opened, which stop_app tears down in reverse. Server replies
 * arrive asynchronously, so helpers idle the main looper and waitFor polls conditions with a
 * timeout.
 */
package sss.taxi.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/**
 * Starts the server stand-in in this JVM and the app from MainActivity against it, as a person
 * would launch it; each test then drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Only these classes have their static fields recorded and restored; state in any other class
     * carries over between tests.
     */
    static final Class<?>[] SCREENS = {MainActivity.class, Map.class, ars.class, EntrySMS.class, Register.class, Promocode.class,
            activity_beznal.class, AddressFrom.class, AddressTo.class, AddressArs.class, AddressParam.class, activity_date.class,
            Login.class, Otzuv.class, Call.class, activity_query.class};
    static final HashMap<Field, Object> initial = new HashMap<Field, Object>();

    static {
        for (Class<?> c : SCREENS) {
            for (Field f : c.getDeclaredFields()) {
                // Only non-final statics are recorded, since final ones cannot be set again.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    // Nulls, strings, numbers, booleans, vectors and arrays are recorded; other
                    // objects are not recorded and so not restored. Fields that cannot be read are
                    // skipped.
                    if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) initial.put(f, v);
                    else if (v instanceof Vector || v.getClass().isArray()) initial.put(f, v);
                } catch (Exception ignored) {
                }
            }
        }
    }

    TaxiServer server;
    Application app;
    MainActivity main;
    final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Settings saved before the start, as a returning client has them. */
    void saved(android.content.SharedPreferences.Editor settings) {
    }

    /** The server's data may be changed here before the app starts. */
    void server_data(TaxiServer server) {
    }

    @Before
    public void start_app() throws Exception {
        for (java.util.Map.Entry<Field, Object> e : initial.entrySet()) {
            Object v = e.getValue();
            // Vectors were recorded by reference, so they are emptied in place. Arrays are
            // replaced with empty ones of the same component type, whatever their first length.
            if (v instanceof Vector) ((Vector<?>) v).clear();
            else if (v != null && v.getClass().isArray()) e.getKey().set(null, java.lang.reflect.Array.newInstance(v.getClass().getComponentType(), 0));
            else e.getKey().set(null, v);
        }
        // A new server for every test, loaded from the data file, so issued codes and
        // registrations do not carry over.
        server = new TaxiServer(new File("stubs/server/taxi_data.txt"));
        server_data(server);
        // The port that start(0) returns is written into the settings below, which is how the app
        // finds this server.
        int port = server.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // A new ANDROID_ID for each test, taken from nanoTime, so the server sees a client it has
        // not met before.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "client" + System.nanoTime());
        android.content.SharedPreferences.Editor settings = app.getSharedPreferences("My_Setting_File", 0).edit();
        settings.putString("server", "127.0.0.1:" + port);
        // Subclasses add to the same editor before the commit, so the app reads their values at
        // startup.
        saved(settings);
        settings.commit();
        // Every media source reports a 100 ms duration with no preparation delay, so the app's
        // sounds can play without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        main = open(new Intent(app, MainActivity.class));
        // Startup is done only when the app is connected and has received a non-empty city list.
        waitFor(() -> MainActivity.connected && MainActivity.p_city_list.length > 0);
    }

    @After
    public void stop_app() {
        // Screens close in reverse order of opening. Failures are ignored so that server.stop()
        // always runs.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) {
        try {
            // setup() takes the screen through creation to resumed. The controller is kept for
            // teardown and for tests that pause and resume it.
            ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the app asked for last. */
    <T extends Activity> T next(Class<T> screen) {
        Intent intent = null;
        // Drains every started intent and keeps the last, so earlier starts cannot be opened by
        // mistake; a different class fails the test.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) intent = i;
        assertTrue("no screen was opened", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return open(intent);
    }

    /** The screen the app opened last, waiting for the server's reply that opens it. */
    <T extends Activity> T reply_opens(Class<T> screen) {
        // A one-element array lets the lambda store the match. Started intents for other classes
        // are drained and dropped while polling.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return open(found[0]);
    }

    /** Drops the screens opened so far from the record, so next() sees only new ones. */
    void forget_opened() {
        // Empties the record of started screens.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Waits at most 20 s. The looper is idled before every check so work posted to the main
        // thread runs first.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Picks an item of a drop-down by its leading text. */
    static void pick(android.widget.AutoCompleteTextView field, String item) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().startsWith(item)) {
                // Passing false keeps the text change from filtering the list. The listener is
                // called directly with a null view and parent, using the item's index as both
                // position and id.
                field.setText(adapter.getItem(i).toString(), false);
                AdapterView.OnItemClickListener l = field.getOnItemClickListener();
                l.onItemClick(null, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    void menu(String item) {
        // Forgetting earlier screens first lets next() see only the one this item opens.
        forget_opened();
        pick(MainActivity.b_menu, item);
    }

    static void click(View view) {
        // Refuses to click a hidden view, which a user could not do.
        assertTrue("view is not shown", view.getVisibility() == View.VISIBLE);
        view.performClick();
        idle();
    }

    /** "Yes" in the app's dialogs is their negative button. */
    static void dialog_yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static String toast() {
        idle();
        // Idles first so that toasts from queued work are shown before the latest one is read.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The client registered with the server, as Register leaves it. */
    static void registered(String mobil, String fio) {
        // Sends the registration line in the same form Register does, with an empty city and my_id
        // as the imei.
        MainActivity.send_cmd("register_android_client|<city></city><mobil>" + mobil + "</mobil><imei>" + MainActivity.my_id + "</imei><fio>" + fio + "</fio>");
        waitFor(() -> MainActivity.client_register);
    }

    /** Runs an action that ends the process; returns the exit status, or -1 if it did not exit. */
    static int exit_status(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkExit records the status and throws, so the JVM keeps running. checkPermission
        // allows everything else so the action is not blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (RuntimeException ignored) {
            // the exit, thrown through the app's click handler
        } finally {
            // The previous manager is always put back, even if the action throws.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** Waits until the server has answered every line sent so far. */
    void settle() {
        // Idles for a fixed 300 ms rather than checking a condition, so it covers only replies
        // that arrive within that time.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
