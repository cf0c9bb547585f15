package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.active.ActiveFragment;
import com.dalnorex.sunjincnsfa.client.ClientFragment;
import com.dalnorex.sunjincnsfa.dept.DeptFragment;
import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.web.WebDetailActivity;
import com.dalnorex.sunjincnsfa.web.WebFragment;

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
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as Home opens it, its report spinner, and notification intents. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static WebView web(MainActivity main) {
        return content(main).getView().findViewById(R.id.webview);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeMenusOpenTheirScreensAndTheTopButtonReturnsHome() throws Exception {
        home = loginHome("sfa01");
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
            assertEquals(m[0].equals("401004"), shown(main, R.id.btn_schedule_add));
            assertEquals(m[0].equals("401003"), shown(main, R.id.btn_client_add));
            assertEquals(m[0].equals("401010"), shown(main, R.id.boardSubjectSpinner));
            if (m[0].equals("401010")) {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
            } else if (m[0].equals("501005")) {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
                assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeList.do", shadowOf(web(main)).getLastLoadedUrl());
            }
            main.findViewById(R.id.btn_top_menu).performClick();
            assertTrue(main.isFinishing());
            home.resume();
            settle();
        }
    }

    @Test
    public void aClosedMainScreenLeavesTheScreenList() throws Exception {
        home = loginHome("sfa01");
        ActivityController<MainActivity> main = openMenu(home, "501005");
        main.get().findViewById(R.id.btn_top_menu).performClick();
        main.pause().stop().destroy();
        assertFalse(Globals.mActivityList.contains(main.get()));
    }

    @Test
    public void reportSpinnerLoadsTheChosenReport() throws Exception {
        home = loginHome("sfa01");
        MainActivity main = openMenu(home, "401010").get();
        Spinner spinner = main.findViewById(R.id.boardSubjectSpinner);
        assertEquals(5, spinner.getAdapter().getCount());
        spinner.setSelection(3, false);
        settle();
        assertEquals("A/R Balance II by Customer", ((TextView) spinner.getSelectedView().findViewById(R.id.boardType)).getText());
        assertEquals(Globals.hostUrl + "/project/sfaSalesMng/mobile/salesSBSList.do", shadowOf(web(main)).getLastLoadedUrl());
        main.findViewById(R.id.btn_top_menu).performClick();
        home.resume();
        settle();

        main = openMenu(home, "401011").get();
        spinner = main.findViewById(R.id.boardSubjectSpinner);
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
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aspn://fnBackTarget");
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
    }

    static MainActivity running() {
        for (Activity a : Globals.mActivityList) {
            if (a instanceof MainActivity && !a.isFinishing()) return (MainActivity) a;
        }
        return null;
    }

    @Test
    public void notificationOpensItsMenuAfterLoginAndSwitchesTheRunningMenu() throws Exception {
        String notice = "/project/sfaNotice/mobile/sfaNoticeDetail.do?notice=2";
        Intent push = new Intent(app(), IntroActivity.class).putExtra("menuId", "501005").putExtra("actionUrl", notice);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, push).setup().get();
        settle();
        Activity login = follow(intro);
        assertTrue(login instanceof LoginActivity);
        AppTestSupport.login(login, "sfa01", "pass1234");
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

        Robolectric.buildActivity(IntroActivity.class, new Intent(app(), IntroActivity.class)
                .putExtra("menuId", "401004").putExtra("calendar", "1001")).setup();
        settle();
        assertTrue(content(main) instanceof ActiveFragment);
        assertEquals(app().getString(R.string.active_manage), title(main));
    }
}
