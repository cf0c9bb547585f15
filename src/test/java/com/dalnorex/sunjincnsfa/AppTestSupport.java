package com.dalnorex.sunjincnsfa;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.login.LoginProcess;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in for a test, points the app at it the way the app's own host setting
 * does, and lets the main looper and the app's background tasks settle.
 */
public final class AppTestSupport {
    public static StubServer server;

    private AppTestSupport() {
    }

    /** A fresh server with the shipped data, fresh app state, the host preference set and permissions granted. */
    public static StubServer startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data.json"));
        String host = "http://127.0.0.1:" + server.getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Field instance = PreferenceUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Globals.getInstance().clear();
        Globals.getInstance().isCustomer = false;
        PreferenceUtil.getInstance(app()).putHost(host);
        Globals.hostUrl = host;
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, delayed tasks included, until the app's background work has come back. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens each screen the app has asked for, in turn, as the system would, and returns the last
     * one. Intents for other apps (no component of ours) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;
            }
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }
        return current;
    }

    /** Logs in through the app's LoginProcess, as LoginActivity does, and settles. */
    public static void login(Activity activity, String id, String pw) {
        new LoginProcess(activity).login(id, pw, Globals.getInstance().TOTAL_LOGIN_URL);
        settle();
    }

    /** The next screen the app asked for (our own screens only). */
    public static Intent next() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** Opens the next screen asked for, as the system would, and settles. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent i = next();
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        settle();
        return c;
    }

    /** Logs in on the login screen with the stand-in's password and opens the Home screen LoginProcess asks for. */
    public static ActivityController<HomeActivity> loginHome(String id) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, id, "pass1234");
        return open(HomeActivity.class);
    }

    /** Taps the menu on Home's grid as the user does; Home pauses and the MainActivity it starts is opened. */
    public static ActivityController<MainActivity> openMenu(ActivityController<HomeActivity> home, String menuId) {
        int pos = 0;
        while (!Globals.getInstance().getMenuData().get(pos).getMenuId().equals(menuId)) pos++;
        GridView grid = home.get().findViewById(R.id.gv_home_menu);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        home.pause();
        return open(MainActivity.class);
    }

    /** Taps the user line on Home and follows to the profile screen it opens. */
    public static Activity openProfile(Activity home) throws ClassNotFoundException {
        home.findViewById(R.id.tv_login_user_info).performClick();
        return follow(home);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts the list shows in its rows, read from the row views its adapter makes. */
    public static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
        return out;
    }

    /** The stand-in answers nothing for the given time, as on a slow network (a second thread holds its lock). */
    public static Thread slowServer(long ms) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        Thread t = new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException ignored) {
                }
            }
        });
        t.start();
        held.await();
        return t;
    }
}
