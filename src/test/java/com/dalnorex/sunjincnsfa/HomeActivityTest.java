/*
 * Tests the home screen reached through a real login against the stub server, using the server's
 * own data both as input and as the record of what the app sent. Each test starts a fresh server
 * and fresh app state and stops the server afterwards. Helpers log in, open the screens the app
 * asks for, and settle the main looper so that background requests have answered before anything
 * is asserted. The tests cover menu order and icons, device info upload, navigation, double back
 * to exit, the customer's password change and the app lock.
 */
package com.dalnorex.sunjincnsfa;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.settings.CncSettingActivity;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.web.WebDetailActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.server;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after login, the customer's forced password change and the app lock. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Finds the user whose USER_ID matches in the named array of the server data, and fails with
     * the id if none does; the device-info test reads changes back through the returned object.
     */
    private static JSONObject user(String list, String id) throws Exception {
        JSONArray users = server.data().getJSONArray(list);
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("USER_ID").equals(id)) return users.getJSONObject(i);
        }
        throw new AssertionError(id);
    }

    @Test
    public void homeShowsUserNoticeAndMenusInOrderAndSendsDeviceInfo() throws Exception {
        JSONArray menus = server.data().getJSONArray("employeeMenus");
        // Replaces the shipped menu list with four ids, one taken from the shipped list, so the
        // grid must follow the server's order, not a fixed one.
        server.data().put("employeeMenus", new JSONArray().put("501006").put("401004").put(menus.get(0)).put("401011"));

        HomeActivity home = AppTestSupport.loginHome("sfa01").get();

        assertEquals("서울사료팀 / 김민준 대리", text(home, R.id.tv_login_user_info));
        assertEquals("[공지사항 ] 연말 재고 실사 및 출하 일정 안내", text(home, R.id.tv_home_notice));
        GridView grid = home.findViewById(R.id.gv_home_menu);
        // An employee's grid has 3 columns; the customer test below expects 2.
        assertEquals(3, grid.getNumColumns());
        String[] names = {"조직도", "활동 관리", "EIS", "그룹웨어"};
        // Only the first three icons are checked; the loop skips the icon of the fourth menu.
        int[] icons = {R.drawable.selector_btn_home_menu_dept, R.drawable.selector_btn_home_menu_schedule, R.drawable.selector_btn_home_menu_eis};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_home_menu_name)).getText().toString());
            if (i < icons.length) {
                assertEquals(icons[i], shadowOf(((ImageView) item.findViewById(R.id.iv_home_menu_icon)).getDrawable()).getCreatedFromResId());
            }
        }
        // The device info the app posted at login is read back from the stub server's record for
        // sfa01, so this checks what went over the wire.
        JSONObject device = user("employees", "sfa01").getJSONObject("DEVICE");
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, device.getString("DEVICE_NM"));
        assertEquals(Build.VERSION.RELEASE, device.getString("DEVICE_VER"));
        assertEquals("1.0.0", device.getString("APP_VER"));
        assertEquals("A", device.getString("CD_PLATFORM"));
        assertFalse(device.getString("PUSH_ID").isEmpty());
    }

    @Test
    public void noticeMenusAndSettingsOpenTheirScreens() throws Exception {
        HomeActivity home = AppTestSupport.loginHome("sfa01").get();

        home.findViewById(R.id.tv_home_notice).performClick();
        WebDetailActivity notice = (WebDetailActivity) AppTestSupport.follow(home);
        assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeDetail.do?notice=2",
                shadowOf((WebView) notice.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        GridView grid = home.findViewById(R.id.gv_home_menu);
        // Positions index the shipped menu list, which this test leaves unchanged.
        grid.performItemClick(null, 6, 0); // 공지사항
        MainActivity main = (MainActivity) AppTestSupport.follow(home);
        assertEquals("공지사항", ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString());

        grid.performItemClick(null, 8, 0); // 그룹웨어 opens in the browser
        // The browser intent names no component of ours, which follow would pass over, so it is
        // read straight from the home activity.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The test expects the login id and password the user logged in with to appear as query
        // parameters.
        assertEquals(Globals.hostUrl + "/groupware/ssoLogin.do?group_id=sfa01&group_pw=pass1234", browser.getDataString());

        home.findViewById(R.id.btn_home_setting).performClick();
        assertTrue(AppTestSupport.follow(home) instanceof CncSettingActivity);
    }

    @Test
    public void deviceInfoGoesOutWithoutWaitingForASlowServer() throws Exception {
        HomeActivity home = AppTestSupport.loginHome("sfa01").get();
        JSONObject sfa01 = user("employees", "sfa01");
        sfa01.remove("DEVICE");
        // slowServer holds the server's lock for 1000 ms, so any request the app makes waits until
        // then.
        Thread slow = AppTestSupport.slowServer(1000); // the server answers only after a second
        home.sendDeviceInfo();
        // DEVICE still missing here shows that sendDeviceInfo returned without blocking until the
        // server answered.
        assertFalse(sfa01.has("DEVICE"));
        slow.join();
        // After the lock is released, settle lets the pending request finish and its result come
        // back.
        settle();
        assertTrue(sfa01.has("DEVICE"));
    }

    @Test
    public void closingHomeForgetsTheUsersActivities() throws Exception {
        ActivityController<HomeActivity> home = AppTestSupport.loginHome("sfa01");
        AppTestSupport.openMenu(home, "401004");
        Globals g = Globals.getInstance();
        assertFalse(g.getActiveList().isEmpty() || g.getActivePlanList().isEmpty() || g.getActivePurposeList().isEmpty());
        // The controller steps through stop before destroy, as the real lifecycle does; the three
        // activity lists loaded by the menu must then be empty.
        home.stop().destroy();
        assertTrue(g.getActiveList().isEmpty() && g.getActivePlanList().isEmpty() && g.getActivePurposeList().isEmpty());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomeActivity home = AppTestSupport.loginHome("sfa01").get();
        // The first back press only shows the "again" toast; the activity finishes only on the
        // second.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(app().getString(R.string.again), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMsg)).getText().toString());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void customerMustSetANewPasswordByTheFormsRules() throws Exception {
        HomeActivity home = AppTestSupport.loginHome("cust02").get();
        assertEquals("푸른목장", text(home, R.id.tv_login_user_info));
        assertEquals(2, ((GridView) home.findViewById(R.id.gv_home_menu)).getNumColumns());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_pw).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.et_dialog_before_pw).getVisibility());

        // The failures are checked in order: an empty field, then a mismatched confirmation, then
        // the password rule, each with its own toast.
        submit(home, "", "newpass99", "");
        assertEquals(app().getString(R.string.password_text_empty), ShadowToast.getTextOfLatestToast());
        submit(home, "", "newpass99", "newpass98");
        assertEquals(app().getString(R.string.new_password_different), ShadowToast.getTextOfLatestToast());
        submit(home, "", "short7!", "short7!");
        assertEquals(app().getString(R.string.password_rule), ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts may reach the server, so the stored password is unchanged.
        assertEquals("pass1234", user("customers", "cust02").getString("PASSWORD"));

        submit(home, "", "newpass99", "newpass99");
        assertEquals(app().getString(R.string.modify_complet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.ll_pw).getVisibility());
        assertEquals("newpass99", user("customers", "cust02").getString("PASSWORD"));
        // A successful change resets PW_CHNG to "0" on the server and stores the new password
        // locally.
        assertEquals("0", user("customers", "cust02").getString("PW_CHNG"));
        assertEquals("newpass99", PreferenceUtil.getInstance(app()).getUserPw());
    }

    @Test
    public void aNewPasswordInKoreanArrivesIntact() throws Exception {
        HomeActivity home = AppTestSupport.loginHome("cust02").get();
        // Korean characters must survive the request encoding and arrive unchanged on the server.
        submit(home, "", "선진사료비밀번호1", "선진사료비밀번호1");
        assertEquals("선진사료비밀번호1", user("customers", "cust02").getString("PASSWORD"));
    }

    @Test
    public void customerResettingAPasswordMustGiveTheOldOne() throws Exception {
        // PW_CHNG "2" makes the form ask for the old password, which "cust02" with its shipped
        // value does not.
        user("customers", "cust01").put("PW_CHNG", "2");
        HomeActivity home = AppTestSupport.loginHome("cust01").get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.et_dialog_before_pw).getVisibility());

        submit(home, "", "newpass99", "newpass99");
        assertEquals(app().getString(R.string.password_text_empty), ShadowToast.getTextOfLatestToast());
        submit(home, "wrongold", "newpass99", "newpass99");
        // A wrong old password is rejected with its own toast before any change is saved.
        assertEquals(app().getString(R.string.pw_input_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("pass1234", user("customers", "cust01").getString("PASSWORD"));

        submit(home, "pass1234", "newpass99", "newpass99");
        assertEquals("newpass99", user("customers", "cust01").getString("PASSWORD"));
        assertEquals(View.GONE, home.findViewById(R.id.ll_pw).getVisibility());
    }

    @Test
    public void storedAppLockOpensLockScreenAtStart() throws Exception {
        // The lock PIN is stored before login so that Home finds it when it starts.
        PreferenceUtil.getInstance(app()).putLockPw("1234");
        HomeActivity home = AppTestSupport.loginHome("sfa01").get();
        LockActivity lock = (LockActivity) AppTestSupport.follow(home); // Home opens the lock screen over itself
        assertEquals(app().getString(R.string.lock_input), ((TextView) lock.findViewById(R.id.tv_lock_title)).getText().toString());
    }

    /**
     * Fills all three fields, even a hidden old-password field, then taps OK and settles so that
     * any server request has answered before the caller asserts.
     */
    private static void submit(HomeActivity home, String old, String pw, String confirm) {
        ((EditText) home.findViewById(R.id.et_dialog_before_pw)).setText(old);
        ((EditText) home.findViewById(R.id.et_dialog_new_pw)).setText(pw);
        ((EditText) home.findViewById(R.id.et_dialog_new_pw_confirm)).setText(confirm);
        home.findViewById(R.id.btn_dialog_pw_modify_ok).performClick();
        settle();
    }
}
