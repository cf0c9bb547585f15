/*
 * Drives menu 401003 the way a user reaches it, through the ClientScreens helpers, against the
 * local server that AppTestSupport starts, and checks what the organisation and target pages,
 * their department trees, the search box and ClientOrgDetailActivity show. Each test gets a
 * running server and a fresh login from setUp. Some tests edit server.data() before opening the
 * menu so that the screens load the edited data. tearDown stops the server and clears
 * MainActivity's static department-type flag, because one test sets it by opening 401009.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.detail.ClientOrgDetailActivity;
import com.dalnorex.sunjincnsfa.property.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.client.ClientScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu 401003: the organisation and target tabs, their department trees, search and the organisation detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the login so that the login and every later menu load have
        // something to answer them.
        AppTestSupport.startServer();
        loginHome();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // The department type is static on MainActivity, and opening 401009 leaves it true, so it
        // is cleared here for the next test in the same run.
        MainActivity.setDeptType(false);
    }

    @Test
    public void browseBothTabsSortedAndFilteredByDepartment() {
        MainActivity main = openMenu("401003");
        View org = page(main, ClientOrgFragmentVn.class);
        // Before any department is picked, the organisation page lists all five clients in this
        // order, and the tree shows only the collapsed root.
        assertEquals(Arrays.asList("(주)한빛축산", "경기한우농원", "남해양돈", "대구정육마트", "푸른목장"), clients(org, R.id.lv_dept_user));
        assertEquals(Arrays.asList("달노렉스(주)"), tree(org));

        // Tapping the root expands it to its two divisions and still lists all five clients.
        tapTree(org, "달노렉스(주)");
        assertEquals(Arrays.asList("달노렉스(주)", "사료영업본부", "식육영업본부"), tree(org));
        assertEquals(5, clients(org, R.id.lv_dept_user).size());
        // A division filters to the clients under it, its teams included; its teams then appear in
        // the tree, so a team such as 대구식육팀 can be tapped to narrow the list to one client.
        tapTree(org, "식육영업본부");
        assertEquals(Arrays.asList("남해양돈", "대구정육마트"), clients(org, R.id.lv_dept_user));
        tapTree(org, "대구식육팀");
        assertEquals(Arrays.asList("대구정육마트"), clients(org, R.id.lv_dept_user));

        // rl_provider switches the pager to item 1, the target tab; settle lets the switch and any
        // load it starts finish before the page is read.
        main.findViewById(R.id.rl_provider).performClick();
        AppTestSupport.settle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        View target = page(main, ClientTargetFragmentVn.class);
        assertEquals(Arrays.asList("새봄농장", "하늘축산", "해운대식자재"), clients(target, R.id.lv_dept_user));
        // The target page keeps its own tree state, so the root has to be expanded here again
        // before its division can be tapped.
        tapTree(target, "달노렉스(주)");
        tapTree(target, "사료영업본부");
        assertEquals(Arrays.asList("새봄농장", "하늘축산"), clients(target, R.id.lv_dept_user));
    }

    @Test
    public void searchByNameCeoPhoneAddressOrNumberWithInitials() {
        MainActivity main = openMenu("401003");
        View org = page(main, ClientOrgFragmentVn.class);
        // Each pair is the query typed and the one hit expected, shown as "(code)name"; the cases
        // match on initials, CEO name, a phone fragment, an address and a number, as the test name
        // lists.
        String[][] orgCases = {{"ㄴㅎ", "(C10004)남해양돈"}, {"오푸름", "(C10002)푸른목장"}, {"7700-4001", "(C10003)경기한우농원"},
                {"북구", "(C10005)대구정육마트"}, {"o0004", "(C10004)남해양돈"}};
        for (String[] c : orgCases) {
            ((EditText) org.findViewById(R.id.et_user_search)).setText(c[0]);
            // The query is passed as the assertion message so that a failure names the case.
            assertEquals(c[0], Arrays.asList(c[1]), found(org));
        }
        // While a query is present, the tree is made INVISIBLE and the hit list is shown.
        assertEquals(View.INVISIBLE, org.findViewById(R.id.ll_dept).getVisibility());
        assertEquals(View.VISIBLE, org.findViewById(R.id.lv_user_search).getVisibility());
        ((EditText) org.findViewById(R.id.et_user_search)).setText(" ");
        assertEquals(View.VISIBLE, org.findViewById(R.id.ll_dept).getVisibility());
        assertEquals(View.GONE, org.findViewById(R.id.lv_user_search).getVisibility());

        View target = page(main, ClientTargetFragmentVn.class);
        ((EditText) target.findViewById(R.id.et_user_search)).setText("ㅎㅇㄷ");
        // The target page has its own search box; initials and a customer number (N2002) each find
        // one target.
        assertEquals(Arrays.asList("(P20003)해운대식자재"), found(target));
        ((EditText) target.findViewById(R.id.et_user_search)).setText("N2002");
        assertEquals(Arrays.asList("(P20002)하늘축산"), found(target));
    }

    @Test
    public void organisationDetailPagesFieldsAndDials() throws Exception {
        // The fifth stored organisation loses its TEL before the menu loads it; the third detail
        // page below relies on that to show the no-phone toast.
        JSONObject mart = AppTestSupport.server.data().getJSONArray("customerOrgs").getJSONObject(4);
        mart.put("TEL", "");
        MainActivity main = openMenu("401003");
        tapClient(page(main, ClientOrgFragmentVn.class), R.id.lv_dept_user, "경기한우농원");
        // launch builds the detail from the next started intent aimed at ClientOrgDetailActivity,
        // skipping any others.
        ClientOrgDetailActivity detail = launch(ClientOrgDetailActivity.class);

        View p = current(detail);
        assertEquals("C10003", text(p, R.id.tv_client_code));
        assertEquals("[기존 거래처]", text(p, R.id.tv_client_division));
        assertEquals("경기한우농원", text(p, R.id.tv_client_name));
        assertEquals("경기사료팀", text(p, R.id.tv_client_dept));
        assertEquals("임한우", text(p, R.id.tv_client_ceo_name));
        assertEquals("B등급", text(p, R.id.tv_client_level));
        assertEquals("134511-1112223", text(p, R.id.tv_client_company_no));
        // The left arrow shows because 경기한우농원 is second in the list, so there is a page before it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ib_slide_left).getVisibility());

        // Each contact button starts an intent; started() checks its action and returns its data
        // URI, so the mobile number is used for both dial and SMS, and the main number for call.
        p.findViewById(R.id.btn_client_mobile).performClick();
        assertEquals("tel:010-7700-4001", started(detail, Intent.ACTION_DIAL));
        p.findViewById(R.id.btn_client_sms).performClick();
        assertEquals("smsto:010-7700-4001", started(detail, Intent.ACTION_SENDTO));
        p.findViewById(R.id.btn_client_call).performClick();
        assertEquals("tel:031-644-4001", started(detail, Intent.ACTION_DIAL));

        // The right arrow moves to the next client in list order: 남해양돈, then 대구정육마트.
        detail.findViewById(R.id.ib_slide_right).performClick();
        AppTestSupport.settle();
        p = current(detail);
        assertEquals("남해양돈", text(p, R.id.tv_client_name));
        assertEquals("[거래 중지]", text(p, R.id.tv_client_division));
        p.findViewById(R.id.btn_client_mobile).performClick();
        assertEquals("등록된 휴대폰 번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so that the next check sees the SMS button's own toast and
        // not the one left from the mobile button.
        ShadowToast.reset();
        p.findViewById(R.id.btn_client_sms).performClick();
        assertEquals("등록된 휴대폰 번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        // Neither missing-number tap started an activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.ib_slide_right).performClick();
        AppTestSupport.settle();
        p = current(detail);
        assertEquals("대구정육마트", text(p, R.id.tv_client_name));
        p.findViewById(R.id.btn_client_call).performClick();
        assertEquals("등록된 대표 전화번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void clientTreeAfterGeneralOrgChartWasOpened() throws Exception {
        // A department outside sales ahead of the sales divisions: the general chart's order differs from the sales one.
        AppTestSupport.server.data().getJSONArray("departments").put(1,
                new JSONObject("{\"DIVISION\":\"1050\",\"NAME\":\"감사실\",\"PARENT_DIVISION\":\"1000\",\"DATE_C\":\"20100101\",\"DATE_E\":\"99991231\"}"));
        // Opening the general chart sets the static department type and stores the general
        // department list, with 감사실 second, in Globals.
        openMenu("401009");
        assertTrue(MainActivity.getDeptType());
        assertEquals("감사실", Globals.getInstance().getDeptNormalData().get(1).getName());
        backHome();

        // After the general chart, the client tree must still follow the sales order and leave 감사실
        // out, on both tabs.
        View org = page(openMenu("401003"), ClientOrgFragmentVn.class);
        tapTree(org, "달노렉스(주)");
        assertEquals(Arrays.asList("달노렉스(주)", "사료영업본부", "식육영업본부"), tree(org));
        tapTree(org, "사료영업본부");
        assertEquals(Arrays.asList("달노렉스(주)", "사료영업본부", "서울사료팀", "경기사료팀", "식육영업본부"), tree(org));
        assertEquals(Arrays.asList("(주)한빛축산", "경기한우농원", "푸른목장"), clients(org, R.id.lv_dept_user));
        // main is the controller that ClientScreens kept from the openMenu call above.
        assertFalse(tree(page(main.get(), ClientTargetFragmentVn.class)).contains("감사실"));
    }

    /** Opened for the first time just after a client was added: one load, its dialog closed, each client once. */
    @Test
    public void firstOpenAfterAClientWasAddedLoadsOnce() {
        // The static flag is set before the first open; the load must close every dialog it shows,
        // list each client once and clear the flag.
        MainActivity.mClientAddState = true;
        View org = page(openMenu("401003"), ClientOrgFragmentVn.class);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        assertEquals(Arrays.asList("(주)한빛축산", "경기한우농원", "남해양돈", "대구정육마트", "푸른목장"), clients(org, R.id.lv_dept_user));
        assertFalse(MainActivity.mClientAddState);
    }

    /** A reply without the sales-stage list is a failed load, with the server message. */
    @Test
    public void replyMissingAListIsAFailedLoad() throws Exception {
        // With codes.salesProc removed, the reply lacks the sales-stage list, and the screen shows
        // the failure toast.
        AppTestSupport.server.data().getJSONObject("codes").remove("salesProc");
        openMenu("401003");
        assertEquals("서버 응답이 없습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pops the detail's next started intent, checks its action and returns its data string.
     */
    private static String started(ClientOrgDetailActivity detail, String action) {
        Intent i = shadowOf(detail).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i.getDataString();
    }
}
