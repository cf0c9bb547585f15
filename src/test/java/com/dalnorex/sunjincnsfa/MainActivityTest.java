/*
 * These tests cover MainActivity as opened from Home for each menu id. They check which fragment
 * fills the content frame, the title, which header controls show, the screen orientation and web
 * URL, and the top button that finishes back to Home. Other tests tap the side menu grid,
 * including recycled cells after scrolling. Further tests pick reports from the spinner, English
 * and Chinese, and hand over a QR result. Notification intents sent to IntroActivity are checked
 * before login, when they open the page after login, and while MainActivity runs, when they switch
 * its menu. The static helpers read the current fragment, title, web view and running
 * MainActivity.
 */
package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.active.ActiveFragment;
import com.dalnorex.sunjincnsfa.client.ClientFragment;
import com.dalnorex.sunjincnsfa.dept.DeptFragment;
import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.web.WebDetailActivity;
import com.dalnorex.sunjincnsfa.web.WebFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.follow;
import static com.dalnorex.sunjincnsfa.AppTestSupport.loginHome;
import static com.dalnorex.sunjincnsfa.AppTestSupport.openMenu;
import static com.dalnorex.sunjincnsfa.AppTestSupport.server;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as Home opens it, its report spinner, and notification intents. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Home's controller is kept so that tests can resume it after a MainActivity finishes and open
     * the next menu from it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString();
    }

    public static Fragment content(MainActivity main) {
        // content_frame holds the fragment for the menu now open; the tests compare its class.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static WebView web(MainActivity main) {
        // This is meaningful only when the content is a web fragment whose view has a webview.
        return content(main).getView().findViewById(R.id.webview);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeMenusOpenTheirScreensAndTheTopButtonReturnsHome() throws Exception {
        home = loginHome("sfa01");
        // Each row holds a menu id, the expected content fragment class and the expected title.
        Object[][] menus = {
                {"401002", DeptFragment.class, app().getString(R.string.dept_title)},
                {"401009", DeptFragment.class, app().getString(R.string.dept_normal_title)},
                {"401004", ActiveFragment.class, app().getString(R.string.active_manage)},
                {"401003", ClientFragment.class, app().getString(R.string.client_info)},
                {"401010", WebFragment.class, "영업 리포트"},
                {"501005", WebFragment.class, "공지사항"}};
        for (Object[] m : menus) {
            MainActivity main = openMenu(home, (String) m[0]).get();
            assertSame(m[1], content(main).getClass());
            assertEquals(m[2], title(main));
            // Each equality checks both cases: the schedule add button shows only for 401004, the
            // client add button only for 401003, and the spinner only for 401010.
            assertEquals(m[0].equals("401004"), shown(main, R.id.btn_schedule_add));
            assertEquals(m[0].equals("401003"), shown(main, R.id.btn_client_add));
            assertEquals(m[0].equals("401010"), shown(main, R.id.boardSubjectSpinner));
            if (m[0].equals("401010")) {
                // The report menu turns the screen to landscape, while the notice menu keeps
                // portrait and loads its list page under the host.
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
            } else if (m[0].equals("501005")) {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
                assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeList.do", shadowOf(web(main)).getLastLoadedUrl());
            }
            // The top button finishes MainActivity, and Home must be resumed and settled before
            // the next openMenu.
            main.findViewById(R.id.btn_top_menu).performClick();
            assertTrue(main.isFinishing());
            home.resume();
            settle();
        }
    }

    /** Taps the side menu's entry with this id, as the user does. */
    private static void tap(GridView grid, String menuId) {
        // pos becomes the index in Globals' menu data whose id matches. An id not in the list runs
        // past its end and throws.
        int pos = 0;
        while (!Globals.getInstance().getMenuData().get(pos).getMenuId().equals(menuId)) pos++;
        // GridView keeps children only for visible positions, so the child index is pos minus the
        // first visible position. The entry must be on screen.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
        settle();
    }

    @Test
    public void sideMenuOpensEachIdsScreenAndItsScrolledCellsShowTheirOwnEntries() throws Exception {
        JSONArray menus = server.data().getJSONArray("menus"), mine = server.data().getJSONArray("employeeMenus");
        // Six extra menus, 409001 to 409006, with SEQ_DSP 21 to 26, are added both to the menu
        // list and to sfa01's own menus. This makes the grid long enough to scroll.
        for (int i = 1; i <= 6; i++) {
            menus.put(new JSONObject().put("MENU", "40900" + i).put("NAME", "메뉴 " + i).put("SEQ_DSP", String.valueOf(20 + i)).put("MENU_URL", "/project/m" + i + ".do"));
            mine.put("40900" + i);
        }
        home = loginHome("sfa01");
        MainActivity main = openMenu(home, "501005").get();
        GridView grid = main.findViewById(R.id.gv_menu);
        tap(grid, "401003");
        assertSame(ClientFragment.class, content(main).getClass());
        assertEquals(app().getString(R.string.client_info), title(main));
        assertTrue(shown(main, R.id.btn_client_add));
        tap(grid, "401009");
        assertSame(DeptFragment.class, content(main).getClass());
        assertEquals(app().getString(R.string.dept_normal_title), title(main));

        // Selecting the last entry scrolls the grid, and the next assert proves it moved past the
        // top.
        grid.setSelection(grid.getCount() - 1);
        settle();
        assertTrue(grid.getFirstVisiblePosition() > 0);
        // Each visible child must show the name at its own position, first visible + i, so
        // recycled cells do not keep an earlier entry's name.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(Globals.getInstance().getMenuData().get(grid.getFirstVisiblePosition() + i).getMenuName(),
                    text(grid.getChildAt(i), R.id.tv_slidemenu_name));
        }
        tap(grid, "409006");
        // Tapping 409006 loads its MENU_URL under the host.
        assertEquals(Globals.hostUrl + "/project/m6.do", shadowOf(web(main)).getLastLoadedUrl());
        View last = grid.getChildAt(grid.getCount() - 1 - grid.getFirstVisiblePosition());
        assertEquals("메뉴 6", text(last, R.id.tv_slidemenu_name));
        // The entry just tapped is drawn in the highlight colour.
        assertEquals(Color.parseColor("#fb6e52"), ((TextView) last.findViewById(R.id.tv_slidemenu_name)).getCurrentTextColor());
    }

    @Test
    public void aClosedMainScreenLeavesTheScreenList() throws Exception {
        home = loginHome("sfa01");
        ActivityController<MainActivity> main = openMenu(home, "501005");
        main.get().findViewById(R.id.btn_top_menu).performClick();
        // Running the full teardown after the top button must remove this MainActivity from
        // Globals.mActivityList.
        main.pause().stop().destroy();
        assertFalse(Globals.mActivityList.contains(main.get()));
    }

    @Test
    public void reportSpinnerLoadsTheChosenReport() throws Exception {
        home = loginHome("sfa01");
        MainActivity main = openMenu(home, "401010").get();
        Spinner spinner = main.findViewById(R.id.boardSubjectSpinner);
        // The 401010 menu offers five reports. Selection 3 picks the A/R Balance II report and
        // loads its list URL.
        assertEquals(5, spinner.getAdapter().getCount());
        // The false argument sets the selection without animation, and settle() then lets the
        // selection listener load the page.
        spinner.setSelection(3, false);
        settle();
        assertEquals("A/R Balance II by Customer", ((TextView) spinner.getSelectedView().findViewById(R.id.boardType)).getText());
        assertEquals(Globals.hostUrl + "/project/sfaSalesMng/mobile/salesSBSList.do", shadowOf(web(main)).getLastLoadedUrl());
        main.findViewById(R.id.btn_top_menu).performClick();
        home.resume();
        settle();

        main = openMenu(home, "401011").get();
        spinner = main.findViewById(R.id.boardSubjectSpinner);
        // The 401011 menu offers seven reports, and the last, index 6, loads the purchase status
        // invoice list.
        assertEquals(7, spinner.getAdapter().getCount());
        spinner.setSelection(6, false);
        settle();
        assertEquals(Globals.hostUrl + "/project/sfaSalesMng/mobile/purchaseStatusInvoiceList.do", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh")
    public void reportSpinnerShowsChineseTitlesInChinese() throws Exception {
        home = loginHome("sfa01");
        Spinner spinner = openMenu(home, "401011").get().findViewById(R.id.boardSubjectSpinner);
        assertEquals(7, spinner.getAdapter().getCount());
        assertEquals("物种销售趋势", ((TextView) spinner.getSelectedView().findViewById(R.id.boardType)).getText());
    }

    @Test
    public void scannedQrCodeOpensItsPageWhereBackLeaves() throws Exception {
        home = loginHome("sfa01");
        MainActivity main = openMenu(home, "501005").get();
        // no scanner is in the app: hand MainActivity the result it expects from one
        main.onActivityResult(133072, Activity.RESULT_OK, new Intent().putExtra("quCodeResultUrl", "http://qr.example/p/77"));
        Activity qr = follow(main);
        WebView web = qr.findViewById(R.id.wv_detail);
        assertEquals(app().getString(R.string.search_qrcode), ((TextView) qr.findViewById(R.id.tv_detail_title)).getText());
        assertEquals("http://qr.example/p/77", shadowOf(web).getLastLoadedUrl());
        // After the page sends its back target through the WebViewClient, Back finishes the QR
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aspn://fnBackTarget");
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
    }

    /**
     * Returns the first MainActivity in the global list that is not finishing, or null if there is
     * none.
     */
    static MainActivity running() {
        for (Activity a : Globals.mActivityList) {
            if (a instanceof MainActivity && !a.isFinishing()) return (MainActivity) a;
        }
        return null;
    }

    @Test
    public void notificationOpensItsMenuAfterLoginAndSwitchesTheRunningMenu() throws Exception {
        String notice = "/project/sfaNotice/mobile/sfaNoticeDetail.do?notice=2";
        // The push intent carries a menu id and an action URL relative to the host.
        Intent push = new Intent(app(), IntroActivity.class).putExtra("menuId", "501005").putExtra("actionUrl", notice);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, push).setup().get();
        settle();
        // Nothing is stored, so the intro leads to login first, and the push is kept across it.
        Activity login = follow(intro);
        assertTrue(login instanceof LoginActivity);
        AppTestSupport.login(login, "sfa01", "pass1234");
        // After login, the top screen is the detail page for the action URL, and a MainActivity on
        // the 501005 notice menu runs beneath it.
        Activity top = follow(login);
        assertTrue(top instanceof WebDetailActivity);
        assertEquals(Globals.hostUrl + notice, shadowOf((WebView) top.findViewById(R.id.wv_detail)).getLastLoadedUrl());
        MainActivity main = running();
        assertEquals("공지사항", title(main));

        // the app is running: the notification is handed to the menu
        Robolectric.buildActivity(IntroActivity.class, new Intent(app(), IntroActivity.class).putExtra("menuId", "401005")).setup();
        settle();
        assertTrue(content(main) instanceof WebFragment);
        assertEquals("클레임", title(main));
        assertEquals(Globals.hostUrl + "/project/claim/mobile/claimList.do", shadowOf(web(main)).getLastLoadedUrl());

        // Menu 401004 with a calendar extra switches the running screen to activity management.
        Robolectric.buildActivity(IntroActivity.class, new Intent(app(), IntroActivity.class)
                .putExtra("menuId", "401004").putExtra("calendar", "1001")).setup();
        settle();
        assertTrue(content(main) instanceof ActiveFragment);
        assertEquals(app().getString(R.string.active_manage), title(main));
    }
}
