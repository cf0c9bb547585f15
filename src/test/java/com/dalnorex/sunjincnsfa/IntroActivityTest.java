/*
 * Robolectric tests drive the start screen down each path it can take after launch. With nothing
 * stored, it clears posted notifications and goes to login. With a saved login, it reaches Home. A
 * newer server version brings up an update dialog: confirming queues a download, while cancelling
 * or a failed download still leads to login. With no network, a failure dialog appears whose OK
 * ends the screen and starts nothing. Each test starts the test server before it runs and stops it
 * after, and builds a new IntroActivity through start().
 */
package com.dalnorex.sunjincnsfa;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen: notifications, network, permissions, version file, then login. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() throws Exception {
        // The version check the intro makes reads the server's appInfo, which the update tests
        // edit before calling start().
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private IntroActivity start() {
        // setup() runs the create, start and resume steps in turn. settle() is called before
        // returning so that the assertions see the state the launch's work reaches, not the state
        // just after resume.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        settle();
        return intro;
    }

    @Test
    public void startWithNothingStoredCancelsNotificationsAndOpensLogin() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 is posted before launch, so the zero count below proves the
        // intro cancelled it, not that none existed.
        nm.notify(7, new Notification.Builder(app(), "push").setContentTitle("old push").build());

        IntroActivity intro = start();

        assertEquals(0, shadowOf(nm).size());
        // The status line shows the login-check text, since with nothing stored the intro sends
        // the user to log in.
        assertEquals(app().getString(R.string.login_info_check), ((TextView) intro.findViewById(R.id.tv_intro_state)).getText().toString());
        // getNextStartedActivity only records the intent. Login is not actually run here; the test
        // checks only its target class.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void storedLoginGoesToTheSavedHostAndOpensHome() throws Exception {
        PreferenceUtil pref = PreferenceUtil.getInstance(app());
        pref.putUserId("sfa01");
        pref.putUserPw("pass1234");
        pref.putLoginUrl(Globals.getInstance().TOTAL_LOGIN_URL);
        Globals.hostUrl = "https://sfa.example"; // a fresh start: only the saved host preference knows the stand-in

        // follow returns the screen the intro went on to. The cast holds only if saved credentials
        // and the saved login URL take the app straight to Home, with no login screen between.
        HomeActivity home = (HomeActivity) AppTestSupport.follow(start());

        // Home's user line shows sfa01's team and title, which confirms that the stored ID and
        // password logged in against the saved host.
        assertEquals("서울사료팀 / 김민준 대리", ((TextView) home.findViewById(R.id.tv_login_user_info)).getText().toString());
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws Exception {
        // Version 1.0.1 is above the installed 1.0.0, so the intro must stop and ask before doing
        // anything else.
        AppTestSupport.server.data().getJSONObject("appInfo").put("version", "1.0.1");

        IntroActivity intro = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.apk_update_detail), shadowOf(dialog).getMessage().toString());
        // While the dialog is up, no next screen has been started; the hand-off waits on the
        // user's choice.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Confirming queues the apk with DownloadManager. The query lists every queued request, so
        // a count of exactly one rules out duplicate enqueues.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals("http://m.vendor.example/download/app/SunjinCnSFA.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(1, queued.getCount());

        // another app's download finishing is not ours; ours failing goes on to login
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        // id + 1 matches no queued request, so the completion receiver must ignore it and the
        // intro stays open.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        settle();
        assertFalse(intro.isFinishing());
        // The request is marked failed before its own completion is broadcast. A failed download
        // then falls back to login instead of installing.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderOrUnreadableServerVersionGoesOnToLogin() throws Exception {
        AppTestSupport.server.data().getJSONObject("appInfo").put("version", "0.10.1"); // older than the installed 1.0.0
        // Each start() builds a new intro, so one test checks two server states in turn. An older
        // version skips the dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(start()).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.server.data().remove("appInfo"); // the version file can't be read
        // With no appInfo at all, the intro treats the check as passed and goes on to login
        // instead of stalling.
        assertEquals(LoginActivity.class.getName(), shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheUpdateGoesOnToLogin() throws Exception {
        // 1.1.0 is newer than 1.0.0 in the middle part, which also brings up the dialog.
        AppTestSupport.server.data().getJSONObject("appInfo").put("version", "1.1.0");

        IntroActivity intro = start();
        // The negative button declines the update, and the intro continues to login as if no
        // update existed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsFailureAndOkLeaves() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set to disconnected, so no network type the intro might check
        // reports a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // newInstance takes the detailed state, type, subtype, availability and state; only
            // the two DISCONNECTED values matter here.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        IntroActivity intro = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app().getString(R.string.network_check_fail), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // OK ends the intro without starting login, so the app simply closes when there is no
        // network.
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
