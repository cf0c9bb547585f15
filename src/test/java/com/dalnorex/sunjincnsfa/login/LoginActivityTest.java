/*
 * Drives the login screen against the running server and checks several results: the shared
 * Globals singleton, the stored preferences, the Home intent, and whether the screen finishes.
 * tapLogin fills both fields, clicks and settles, so a reply is handled before the assertions run.
 * One test calls LoginProcess directly to show that the reply is handled later on the main looper
 * and not during the call. The last test sends volume-key long presses to open the host dialog,
 * then checks that the address is checked before it is saved to preferences and Globals.hostUrl.
 */
package com.dalnorex.sunjincnsfa.login;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login screen, and the host setting behind a volume-key long press. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A singleton, so the fields the login fills are read from it afterwards.
     */
    private final Globals globals = Globals.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static LoginActivity open() {
        // setup() runs the create, start and resume callbacks, so the buttons respond right away.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void tapLogin(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.btn_login).performClick();
        settle();
    }

    @Test
    public void employeeLoginFillsGlobalsAndOpensHome() {
        LoginActivity login = open();
        // The id is padded with spaces, yet sfa01 is found and stored afterwards, so the login
        // trims it.
        tapLogin(login, " sfa01 ", "pass1234");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sys/member/appDeviceInfoSave.do", next.getStringExtra("setDeviceUrl"));
        assertTrue(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(globals.isCustomer);
        assertEquals("김민준", globals.getUserDataMap().get("sfa01").getUserNm());
        assertEquals(6, globals.getUserDataMap().size()); // the people of the sales areas and their parent departments
        assertEquals("달노렉스(주)", globals.getDeptData().get(0).getName());
        assertEquals(9, globals.getMenuData().size());
        assertEquals("sfa01", PreferenceUtil.getInstance(app()).getUserCompanyId());
    }

    @Test
    public void customerLoginFillsCustomerAndSalesGroups() {
        LoginActivity login = open();
        tapLogin(login, "cust01", "pass1234");

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(globals.isCustomer);
        assertEquals("(주)한빛축산", globals.getCustomerData().get(0).getName());
        assertEquals(2, globals.getCustomerSaelsGrpData().size());
        assertEquals("식육사업부", globals.getCustomerSaelsGrpData().get(1).getSalesGrpNm());
        assertEquals(3, globals.getMenuData().size());
        assertTrue(globals.getUserDataMap().isEmpty());
    }

    @Test
    public void loginReturnsBeforeTheServersAnswerIsHandled() {
        // Calling login on LoginProcess directly skips the button's empty-field checks and its
        // double-tap guard.
        new LoginProcess(open()).login("sfa01", "pass1234", globals.TOTAL_LOGIN_URL);
        assertTrue(globals.getMenuData().isEmpty()); // the main thread has not waited for the server
        settle();
        assertEquals(9, globals.getMenuData().size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = open();
        tapLogin(login, "sfa01", "wrong");

        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // A refused login neither starts Home nor finishes the screen, and it leaves the progress
        // dialog dismissed and the menu data empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(globals.getMenuData().isEmpty());
    }

    @Test
    public void emptyFieldsShowOwnMessagesAndAQuickRetapIsIgnored() {
        LoginActivity login = open();
        tapLogin(login, "", "pass1234");
        assertEquals(app().getString(R.string.login_msg_id), ShadowToast.getTextOfLatestToast());
        tapLogin(login, "sfa01", "pass1234"); // within two seconds of the last tap: the guard drops it
        // Only one toast has been shown, so the second tap produced no message and started
        // nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A new screen has no recent tap, so its empty-password tap is checked at once. No dialog
        // exists afterwards, which shows the progress dialog appears only after both fields pass.
        tapLogin(open(), "sfa01", "");
        assertEquals(app().getString(R.string.login_msg_pw), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void volumeLongPressOpensHostDialogAndOkStoresTheAddress() {
        LoginActivity login = open();
        View dialog = login.findViewById(R.id.rl_host_dialog);
        EditText host = login.findViewById(R.id.et_host_url);
        longPress(login, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(Globals.hostUrl, host.getText().toString());

        // An empty address is refused and the dialog stays open.
        host.setText("");
        login.findViewById(R.id.btn_host_modify_ok).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());

        // The new address points at the running server's port, so requests made later in the test
        // still reach it.
        String address = "http://localhost:" + AppTestSupport.server.getPort();
        host.setText(address);
        login.findViewById(R.id.btn_host_modify_ok).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(address, PreferenceUtil.getInstance(app()).getHost());
        assertEquals(address, Globals.hostUrl);

        // Volume-up opens the same dialog as volume-down.
        longPress(login, KeyEvent.KEYCODE_VOLUME_UP);
        login.onBackPressed(); // back closes the dialog first and stays on the screen
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(login.isFinishing());
    }

    /**
     * Sends a down event, then a repeat down with FLAG_LONG_PRESS 600 ms later, then the up event.
     * Android reports onKeyLongPress only for a key that is being tracked and whose repeat carries
     * that flag, so the first down must come first.
     */
    private static void longPress(LoginActivity login, int key) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0);
        login.dispatchKeyEvent(down);
        login.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        login.dispatchKeyEvent(KeyEvent.changeAction(KeyEvent.changeTimeRepeat(down, now + 700, 0, KeyEvent.FLAG_LONG_PRESS), KeyEvent.ACTION_UP));
    }
}
