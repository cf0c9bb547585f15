/*
 * Logs in as a customer in each test and checks the customer profile screen: its fields, the
 * password dialog, the sales-group picker that rebuilds Home's menus, and logout. changePassword
 * and the apply button send requests to the server, and the tests use slowServer to show the
 * screen does not wait for the reply. The stored password and group change only after the reply is
 * handled. customer() reads the server's live customer record, and prefs reads the stored login,
 * so each test can compare the server side with the app side. homeMenus() pauses and resumes Home,
 * then reads the names of the menu tiles it lays out.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's profile: its fields, the password dialog, the sales group and logout. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileSettingActivityTest {
    /**
     * Home stays open for the whole test, so homeMenus() can bring it back and logout can be seen
     * finishing it.
     */
    private Activity home;
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        home = AppTestSupport.loginHome("cust01").get();
        prefs = PreferenceUtil.getInstance(home);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static JSONObject customer() throws Exception {
        // Reads the server's first customer record each time, so changes the server makes during
        // the test show up.
        return AppTestSupport.server.data().getJSONArray("customers").getJSONObject(0);
    }

    /** Back on Home: it comes to the front again and lays out its menu grid; the menu names it shows. */
    private Set<String> homeMenus() {
        // A pause followed by a resume brings Home to the front again. Only the grid's laid-out
        // children are read, so settling must come first.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        AppTestSupport.settle();
        GridView grid = home.findViewById(R.id.gv_home_menu);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_home_menu_name)).getText().toString());
        }
        return names;
    }

    private static Set<String> menus(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** Fills the password dialog (old, new, confirm), presses OK and lets the reply come back. */
    private static void changePassword(Activity profile, String old, String pw, String confirm) {
        submitPassword(profile, old, pw, confirm);
        // Settles afterwards so that the toast and any stored change from the reply can be
        // checked.
        AppTestSupport.settle();
    }

    /** Fills the password dialog (old, new, confirm) and presses OK. */
    private static void submitPassword(Activity profile, String old, String pw, String confirm) {
        profile.findViewById(R.id.ll_password_modify).performClick();
        // The latest dialog is the password dialog that the row click just opened, and it shows
        // the logged-in id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("cust01", ((TextView) dialog.findViewById(R.id.tv_dialog_pw_modify_id)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_dialog_before_pw)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_dialog_new_pw)).setText(pw);
        ((EditText) dialog.findViewById(R.id.et_dialog_new_pw_confirm)).setText(confirm);
        dialog.findViewById(R.id.btn_dialog_pw_modify_ok).performClick();
        // The dialog closes on OK even when the input is then refused, which the refusal test
        // relies on.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsOpenTheCustomerProfileWhereThePasswordChanges() throws Exception {
        home.findViewById(R.id.btn_home_setting).performClick();
        Activity settings = AppTestSupport.follow(home);
        settings.findViewById(R.id.rl_cnc_profile).performClick();
        Activity profile = AppTestSupport.follow(settings);
        assertTrue(profile instanceof CustomerProfileSettingActivity);
        assertEquals("(주)한빛축산", text(profile, R.id.tv_client_name));
        assertEquals("사료사업부", text(profile, R.id.tv_client_area));
        assertEquals("110111-1234567", text(profile, R.id.tv_corperation_no));
        assertEquals("02-771-2001", text(profile, R.id.tv_phone_no));
        assertEquals("010-7700-2001", text(profile, R.id.tv_mobile_phone_no));
        assertEquals("02-771-2009", text(profile, R.id.tv_fax_no));
        assertEquals("order@hanbit-farm.example", text(profile, R.id.tv_email));
        assertEquals("서울특별시 중구 세종대로 110", text(profile, R.id.tv_address));

        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the reply
        submitPassword(profile, "pass1234", "newpass99", "newpass99");
        // 200 ms into a reply that takes 1000 ms, the stored password is still the old one, so it
        // changes only when the reply is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("pass1234", prefs.getUserPw());
        slow.join();
        AppTestSupport.settle();
        // After the slow reply, the toast, the server record and the stored password all hold the
        // new value.
        assertEquals(profile.getString(R.string.modify_complet), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass99", customer().getString("PASSWORD"));
        assertEquals("newpass99", prefs.getUserPw());
    }

    @Test
    public void passwordDialogRefusesEmptyWrongOldAndDifferingNew() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        changePassword(profile, "pass1234", "", "newpass99");
        assertEquals(profile.getString(R.string.pw_input_null), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "wrong123", "newpass99", "newpass99");
        assertEquals(profile.getString(R.string.pw_input_fail), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "pass1234", "newpass99", "newpass98");
        assertEquals(profile.getString(R.string.pw_different), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts changed the server record or the stored password.
        assertEquals("pass1234", customer().getString("PASSWORD"));
        assertEquals("pass1234", prefs.getUserPw());
    }

    @Test
    public void anotherSalesGroupRebuildsHomeMenus() throws Exception {
        assertEquals(menus("공지사항", "예약 주문", "그룹웨어"), homeMenus());
        Activity profile = AppTestSupport.openProfile(home);
        profile.findViewById(R.id.tv_client_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView groups = dialog.findViewById(R.id.lv_client_company_list);
        assertEquals(2, groups.getAdapter().getCount());
        TextView second = groups.getAdapter().getView(1, null, groups).findViewById(R.id.tv_client_company);
        assertEquals("식육사업부", second.getText().toString());
        // Picking a row changes only the label, and the server still holds S10 until apply is
        // pressed.
        groups.performItemClick(second, 1, 1);
        assertEquals("식육사업부", text(profile, R.id.tv_client_area));
        assertEquals("S10", customer().getString("SAELS_GROUP"));

        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the reply
        profile.findViewById(R.id.btn_client_area).performClick();
        // During the slow reply, both the server and Globals still hold the old group.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("S10", customer().getString("SAELS_GROUP"));
        assertEquals("S10", Globals.getInstance().getCustomerData().get(0).getSalesGrp());
        slow.join();
        AppTestSupport.settle();
        assertEquals(profile.getString(R.string.changed), ShadowToast.getTextOfLatestToast());
        // Once the reply is handled, the server holds S20, Home shows that group's menus, and a
        // reopened profile shows the new group.
        assertEquals("S20", customer().getString("SAELS_GROUP"));
        assertEquals(menus("정육 예약 주문", "공지사항"), homeMenus());
        assertEquals("식육사업부", text(AppTestSupport.openProfile(home), R.id.tv_client_area));
    }

    @Test
    public void applyWithoutPickingKeepsTheCurrentGroup() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        // Apply with nothing picked still reports the change, but the server keeps S10 and Home
        // keeps its menus.
        profile.findViewById(R.id.btn_client_area).performClick();
        AppTestSupport.settle();
        assertEquals(profile.getString(R.string.changed), ShadowToast.getTextOfLatestToast());
        assertEquals("S10", customer().getString("SAELS_GROUP"));
        assertEquals(menus("공지사항", "예약 주문", "그룹웨어"), homeMenus());
        assertEquals("사료사업부", text(AppTestSupport.openProfile(home), R.id.tv_client_area));
    }

    @Test
    public void logoutFromTheCustomerProfile() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        profile.findViewById(R.id.btn_logout).performClick();
        // Confirming in the logout dialog clears the stored id and password to empty strings and
        // finishes both the profile and Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getUserPw());
        assertTrue(profile.isFinishing());
        assertTrue(home.isFinishing());
    }
}
