package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.session.SessionControl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import java.time.Duration;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.follow;
import static com.dalnorex.sunjincnsfa.AppTestSupport.loginHome;
import static com.dalnorex.sunjincnsfa.AppTestSupport.openMenu;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static com.dalnorex.sunjincnsfa.MainActivityTest.content;
import static com.dalnorex.sunjincnsfa.MainActivityTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A web menu (the notice list) and the aspn:// links of its page. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private ActivityController<HomeActivity> home;
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        home = loginHome("sfa01");
        main = openMenu(home, "501005").get();
        web = web(main);
    }

    /**
     * Runs after every test, including the one that has already stopped the server itself.
     */
    @After
    public void tearDown() {
        // set by the googleFile and googleLogin links; the detail screen's onDestroy and the list's onResume
        // would reset them, which Robolectric does not run here
        Globals.getInstance().openGoogleFile = false;
        Globals.getInstance().gDriveLogin = false;
        AppTestSupport.stopServer();
    }

    /**
     * Reaches the client as a tapped link in the page would, but loads no page; settle() then runs
     * the work the link queued so the effects can be asserted.
     */
    private void link(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    /**
     * Robolectric only records the URL given to the WebView, so this is the URL, not fetched
     * content.
     */
    private static String loaded(Activity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl();
    }

    private static String detailTitle(Activity detail) {
        return ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString();
    }

    @Test
    public void webMenuLoadsWithSessionAndItsLinksOpenDetailAndWritePages() throws Exception {
        assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeList.do", shadowOf(web).getLastLoadedUrl());
        // The login's JSESSIONID must be copied into the WebView's cookie store for hostUrl, or
        // the page would be requested without the session.
        assertTrue(CookieManager.getInstance().getCookie(Globals.hostUrl).contains("JSESSIONID=" + SessionControl.cookies.get(0).getValue()));

        // Both url and title are percent-encoded here, and the assertions expect them decoded,
        // with the url joined to hostUrl.
        link("aspn://detail?url=%2Fproject%2FsfaNotice%2Fmobile%2FsfaNoticeDetail.do%3Fnotice%3D1&title=%EC%83%81%EC%84%B8");
        Activity detail = follow(main);
        assertEquals("상세", detailTitle(detail));
        assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeDetail.do?notice=1", loaded(detail));

        // The write button is a native view in the fragment, not part of the page, so it is looked
        // up once and checked across several links.
        View write = content(main).getView().findViewById(R.id.btn_write);
        // Unlike the detail link, this url is not encoded; the button's later click opens it under
        // the fixed title 공지사항.
        link("aspn://write?visible=Y&url=/project/sfaNotice/mobile/sfaNoticeWrite.do");
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        detail = follow(main);
        assertEquals("공지사항", detailTitle(detail));
        assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeWrite.do", loaded(detail));
        link("aspn://write?visible=N");
        assertEquals(View.GONE, write.getVisibility());

        // A full http address is loaded as it is, without hostUrl in front, under the
        // reference_str title.
        link("aspn://googleFile?url=http%3A%2F%2Fdrive.example%2Ffile%2F7");
        detail = follow(main);
        assertEquals(app().getString(R.string.reference_str), detailTitle(detail));
        assertEquals("http://drive.example/file/7", loaded(detail));
    }

    @Test
    public void logoutLinkRenewsTheSessionAndReloadsOrShowsTheServersMessage() throws Exception {
        int reloads = shadowOf(web).getReloadInvocations();
        // The reply is held back about a second, so the 200 ms idle below shows no reload yet;
        // join and settle then let the late reply trigger exactly one reload.
        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the reply
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aspn://logout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        slow.join();
        settle();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // The next logout is expected to fail, which relies on the first employee in the live data
        // being the logged-in user. The toast text is the resMsg the server sends for
        // keepAliveLogin.do when it finds no user, and no reload follows.
        AppTestSupport.server.data().getJSONArray("employees").remove(0);
        link("aspn://logout");
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals("사용자 정보가 없습니다. 다시 로그인해 주세요.", ShadowToast.getTextOfLatestToast());

        AppTestSupport.stopServer();
        link("aspn://logout"); // no reply at all: the page stays as it is
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aMenuWithAFullHttpsAddressLoadsItAsIs() throws Exception {
        // The menu list comes with the login reply, so the URL is changed in the live data before
        // logging in again.
        JSONArray menus = AppTestSupport.server.data().getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            if (menus.getJSONObject(i).getString("MENU").equals("401005")) menus.getJSONObject(i).put("MENU_URL", "https://claims.example/mobile/claimList.do");
        }
        home = loginHome("sfa01");
        assertEquals("https://claims.example/mobile/claimList.do", shadowOf(web(openMenu(home, "401005").get())).getLastLoadedUrl());
    }

    @Test
    public void googleLoginLinkAsksFirstAndOpensTheLoginPageOnOk() throws Exception {
        link("aspn://googleLogin?url=/sys/google/login.do");
        // Cancel must leave no detailUrl behind and start no activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_cancel).performClick();
        assertNull(Globals.getInstance().detailUrl);
        assertNull(shadowOf(app()).getNextStartedActivity());

        link("aspn://googleLogin?url=/sys/google/login.do");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString().contains("구글 로그인"));
        // OK is pressed on the second dialog, because the first was dismissed by the cancel above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_ok).performClick();
        settle();
        assertEquals(Globals.hostUrl + "/sys/google/login.do", loaded(follow(main)));
    }

    @Test
    public void backKeyCallsThePagesBackTargetOrWalksHistoryBeforeLeaving() throws Exception {
        // The first back press calls the page's function instead of leaving; the second finishes
        // the screen.
        link("aspn://fnBackTarget");
        main.onBackPressed();
        assertEquals("javascript: fnBackTarget();", shadowOf(web).getLastLoadedUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The previous screen has finished, so home is resumed and the menu is reopened before
        // `main` and `web` are replaced.
        home.resume();
        main = openMenu(home, "501005").get();
        web = web(main);
        link("aspn://historyBack?use=Y");
        // With use=Y, back walks the WebView history while canGoBack is true and finishes only
        // once it turns false.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pullingThePageDownReloadsItAndEndsTheRefresh() {
        PullToRefreshLayout ptr = content(main).getView().findViewById(R.id.ptr_webview_layout);
        int reloads = shadowOf(web).getReloadInvocations();
        // 150dp in pixels, past the touch slop and past the layout's 100dp refresh threshold. x
        // stays at 50, so the drag counts as vertical.
        float pull = 150 * app().getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t. The page is not scrolled, so the pull starts at
        // its top.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + pull, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertFalse(ptr.isRefreshing());
    }
}
