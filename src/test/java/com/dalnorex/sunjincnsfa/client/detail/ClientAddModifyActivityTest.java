/*
 * Drives ClientAddModifyActivity in two ways: from MainActivity's add button, to register a target
 * customer, and from a target detail's modify button, to change one. The helpers open the form's
 * code dialogs, type into fields and save, settling the looper so the server round trip completes.
 * The checks read customerTargets straight from server.data() and the list kept in Globals. A
 * slowed server lets one test see the form while the save is still in flight. The detail that a
 * modify is started from is reused from ClientTargetDetailTest.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.ClientTargetFragmentVn;
import com.dalnorex.sunjincnsfa.property.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.client.ClientScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a target customer from MainActivity's add button and modifying one from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientAddModifyActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the login so that the login step has something to answer
        // it.
        AppTestSupport.startServer();
        loginHome();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // The static add flag is cleared so that a test that stops midway does not leave it set
        // for the next one.
        MainActivity.mClientAddState = false;
    }

    /**
     * Opens the client menu, taps its add button and builds the form from the intent that the tap
     * started.
     */
    private static ClientAddModifyActivity openAdd() {
        openMenu("401003").findViewById(R.id.btn_client_add).performClick();
        return launch(ClientAddModifyActivity.class);
    }

    /** Opens a code dialog of the form, optionally searches it, and taps the named row. */
    private static void choose(Activity form, int rowId, String query, String row) {
        // The tapped row opens a dialog, which is taken as the latest one shown; the query, when
        // given, filters its list, and choosing a row must close it.
        form.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (query != null) ((EditText) d.findViewById(R.id.et_client_company_search)).setText(query);
        tap(d.findViewById(R.id.lv_client_company_list), R.id.tv_client_company, row);
        assertFalse(d.isShowing());
    }

    private static void type(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * Settling after the tap lets the save request and its reply finish before the caller checks
     * the result.
     */
    private static void save(Activity form) {
        form.findViewById(R.id.btn_client_save).performClick();
        AppTestSupport.settle();
    }

    /**
     * This is the server's own array, so it reflects each write that a save made.
     */
    private static JSONArray targets() throws Exception {
        return AppTestSupport.server.data().getJSONArray("customerTargets");
    }

    @Test
    public void addTargetCustomerThenListsReload() throws Exception {
        ClientAddModifyActivity form = openAdd();
        assertEquals("목표 고객 등록", text(form.getWindow().getDecorView(), R.id.tv_client_detail_title));
        // The initials ㄷㄱ narrow the area list to 대구식육팀, which is saved as SALES_AREA 1220.
        choose(form, R.id.ll_client_area, "ㄷㄱ", "대구식육팀");
        form.findViewById(R.id.ll_client_company_target).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May: the form shows 2027.05.20 and
        // saves DATE_T 20270520.
        picker.updateDate(2027, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals("2027.05.20", text(form.getWindow().getDecorView(), R.id.tv_client_company_target));
        // The stage 계약 is saved as SALES_PROC 40.
        choose(form, R.id.ll_client_company_process, null, "계약");
        type(form, R.id.et_client_company, "초록한우");
        type(form, R.id.et_client_company_ceo, "나초록");
        type(form, R.id.et_client_company_needs, "번식우 사료 상담 & 단가");
        type(form, R.id.et_client_company_address, "대구광역시 동구 1");
        // The save reply is slowed by about a second, so after idling 200 ms the progress dialog
        // still shows and the form is still open.
        Thread slow = AppTestSupport.slowServer(1000);
        form.findViewById(R.id.btn_client_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        // Joining waits for the slowed reply, and settle delivers it to the form.
        slow.join();
        AppTestSupport.settle();

        // The three seeded targets grow to four; the new one is appended last and gets the next
        // code, P20004.
        assertEquals(4, targets().length());
        JSONObject added = targets().getJSONObject(3);
        assertEquals("P20004", added.getString("CUSTOMER"));
        assertEquals("초록한우", added.getString("NAME"));
        assertEquals("나초록", added.getString("CEO_NAME"));
        assertEquals("1220", added.getString("SALES_AREA"));
        assertEquals("20270520", added.getString("DATE_T"));
        assertEquals("40", added.getString("SALES_PROC"));
        assertEquals("번식우 사료 상담 & 단가", added.getString("NEEDS"));
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // Pausing and resuming MainActivity reloads the target list: the new customer is placed in
        // name order, Globals holds four, and the add flag is cleared.
        main.pause().resume();
        AppTestSupport.settle();
        assertEquals(Arrays.asList("새봄농장", "초록한우", "하늘축산", "해운대식자재"), clients(page(main.get(), ClientTargetFragmentVn.class), R.id.lv_dept_user));
        assertEquals(4, Globals.getInstance().getClientTargetList().size());
        assertFalse(MainActivity.mClientAddState);
    }

    @Test
    public void saveNamesTheFirstMissingFieldAndSendsNothing() throws Exception {
        // Each save names only the first missing field, in the order area, name, CEO, stage,
        // needs, and sends nothing: the form stays open and the server still has three targets.
        ClientAddModifyActivity form = openAdd();
        save(form);
        assertEquals("영업 지역을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        choose(form, R.id.ll_client_area, null, "서울사료팀");
        save(form);
        assertEquals("거래처명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_client_company, "초록한우");
        save(form);
        assertEquals("대표자명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_client_company_ceo, "나초록");
        save(form);
        assertEquals("영업 단계를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        choose(form, R.id.ll_client_company_process, null, "접촉");
        save(form);
        assertEquals("고객 니즈를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(3, targets().length());
    }

    /** Modify of a customer the target list no longer holds opens the form, with no date chosen. */
    @Test
    public void modifyOfACustomerNotListedOpensTheForm() {
        // N9999 matches no listed target, yet the form opens in modify mode, with no target date
        // filled in.
        Intent i = new Intent(AppTestSupport.app(), ClientAddModifyActivity.class).putExtra("modifyCustNo", "N9999");
        ClientAddModifyActivity form = Robolectric.buildActivity(ClientAddModifyActivity.class, i).setup().get();
        assertEquals("목표 고객 수정", text(form.getWindow().getDecorView(), R.id.tv_client_detail_title));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.tv_client_company_target));
    }

    @Test
    public void modifyFromDetailUpdatesAndClosesTheDetail() throws Exception {
        // The detail is opened from the target tree list, with no query.
        ClientTargetDetailActivity detail = ClientTargetDetailTest.openTarget(null, "하늘축산");
        current(detail).findViewById(R.id.btn_client_modify).performClick();
        // The modify form is prefilled from the customer: its name, area, target date and stage.
        ClientAddModifyActivity form = launch(ClientAddModifyActivity.class);
        View screen = form.getWindow().getDecorView();
        assertEquals("목표 고객 수정", text(screen, R.id.tv_client_detail_title));
        assertEquals("하늘축산", text(screen, R.id.et_client_company));
        assertEquals("경기사료팀", text(screen, R.id.tv_client_area));
        assertEquals("2027.03.01", text(screen, R.id.tv_client_company_target));
        assertEquals("접촉", text(screen, R.id.tv_client_company_process));
        type(form, R.id.et_client_company_needs, "분만사 환기 개선");
        save(form);

        // A modify changes the stored record in place: the count stays at three, NEEDS is
        // replaced, and area and CUSTNO are kept.
        assertEquals(3, targets().length());
        JSONObject stored = ClientTargetDetailTest.target("P20002");
        assertEquals("분만사 환기 개선", stored.getString("NEEDS"));
        assertEquals("1120", stored.getString("SALES_AREA"));
        assertEquals("N2002", stored.getString("CUSTNO"));
        assertTrue(form.isFinishing());

        // Robolectric does not deliver activity results by itself, so the form's result code and
        // intent are handed to the detail, which finishes on receiving them.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(detail.isFinishing());
        // After a reload, 하늘축산 is second in the Globals list and carries the new needs.
        main.pause().resume();
        AppTestSupport.settle();
        assertEquals("분만사 환기 개선", Globals.getInstance().getClientTargetList().get(1).getNeeds());
    }
}
