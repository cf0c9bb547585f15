/*
 * Opens a target customer's detail from menu 401003 and checks its fields and the stop-sales
 * button, which asks for a date to stop from and, once stopped, asks for confirmation to resume.
 * Each change is checked in three places: the server's customerTargets, the detail page's views
 * and the customer list in Globals. One test slows the server to show that the stored record
 * changes only when the reply arrives. Another removes the customer on the server to show that a
 * refused stop leaves all three unchanged.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.ClientTargetFragmentVn;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.property.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.client.ClientScreens.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The target customer detail: its fields, stop sales from a date and resume, for the customer the pager shows. */
@RunWith(RobolectricTestRunner.class)
public class ClientTargetDetailTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        loginHome();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Opens 401003, the target tab, and the given customer from the tree list or, with a query, from the search hits. */
    static ClientTargetDetailActivity openTarget(String query, String name) {
        // Package-visible so that ClientAddModifyActivityTest can reuse it; rl_provider switches
        // to the target tab before its page is read.
        MainActivity main = openMenu("401003");
        main.findViewById(R.id.rl_provider).performClick();
        View target = page(main, ClientTargetFragmentVn.class);
        if (query == null) {
            tapClient(target, R.id.lv_dept_user, name);
        } else {
            ((EditText) target.findViewById(R.id.et_user_search)).setText(query);
            // With a query, the name must be the search row text, in the form "(code)name".
            tap(target.findViewById(R.id.lv_user_search), R.id.tv_search_client_name, name);
        }
        return launch(ClientTargetDetailActivity.class);
    }

    @Test
    public void stopFromChosenDateThenResumeAfterConfirming() throws Exception {
        View p = current(openTarget(null, "새봄농장"));
        assertEquals("P20001", text(p, R.id.tv_client_code));
        assertEquals("[목표 고객]", text(p, R.id.tv_client_division));
        assertEquals("서울사료팀", text(p, R.id.tv_client_dept));
        assertEquals("한우 120두", text(p, R.id.tv_client_scale));
        assertEquals("2027.01.15", text(p, R.id.tv_client_target));
        assertEquals("제안", text(p, R.id.tv_client_process));
        assertEquals("송아지 육성 사료 단가 인하", text(p, R.id.tv_client_needs));
        // The stop line is GONE while the customer is not stopped.
        assertEquals(View.GONE, p.findViewById(R.id.tv_sales_stop).getVisibility());

        p.findViewById(R.id.btn_client_defer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so month 1 is February: the stop is stored as 20270203 and shown
        // as 2027.02.03.
        picker.updateDate(2027, 1, 3);
        Thread slow = AppTestSupport.slowServer(1000);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Because the reply is slowed, the server still holds CD_DEFER 0 after the main looper
        // idles; it becomes 1 only after the join and settle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", target("P20001").getString("CD_DEFER"));
        slow.join();
        AppTestSupport.settle();
        JSONObject stored = target("P20001");
        assertEquals("1", stored.getString("CD_DEFER"));
        assertEquals("20270203", stored.getString("DATE_DEFER"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_sales_stop).getVisibility());
        assertEquals("영업 정지 : 2027.02.03", text(p, R.id.tv_sales_stop));
        assertEquals("영업 재개", text(p, R.id.btn_client_defer));
        assertEquals("영업이 정지되었습니다.", ShadowToast.getTextOfLatestToast());
        // The customer list in Globals is updated along with the page.
        assertEquals("1", listed("새봄농장").getCdDefer());

        p.findViewById(R.id.btn_client_defer).performClick();
        // Once the customer is stopped, the same button asks for confirmation to resume instead of
        // opening a date picker; cancel leaves the stop in place.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("영업을 재개하시겠습니까?", text(confirm.findViewById(android.R.id.content), R.id.tv_dialog_msg));
        confirm.findViewById(R.id.btn_pofile_logout_cancel).performClick();
        assertEquals("1", target("P20001").getString("CD_DEFER"));
        p.findViewById(R.id.btn_client_defer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppTestSupport.settle();
        // Resuming sets CD_DEFER back to 0, empties DATE_DEFER and restores the button and the
        // stop line.
        assertEquals("0", target("P20001").getString("CD_DEFER"));
        assertEquals("", target("P20001").getString("DATE_DEFER"));
        assertEquals(View.GONE, p.findViewById(R.id.tv_sales_stop).getVisibility());
        assertEquals("영업 정지", text(p, R.id.btn_client_defer));
        assertEquals("영업이 재개되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", listed("새봄농장").getCdDefer());
    }

    @Test
    public void stopFromSearchedListChangesOnlyThatCustomer() throws Exception {
        // The search ㅎㄴ finds 하늘축산, whose hit row reads (P20002)하늘축산.
        View p = current(openTarget("ㅎㄴ", "(P20002)하늘축산"));
        assertEquals("하늘축산", text(p, R.id.tv_client_name));
        p.findViewById(R.id.btn_client_defer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();

        // Only the customer that the pager shows is stopped, on the server and in Globals; 새봄농장
        // keeps CD_DEFER 0 and an empty date.
        assertEquals("1", target("P20002").getString("CD_DEFER"));
        assertEquals("0", target("P20001").getString("CD_DEFER"));
        assertEquals("1", listed("하늘축산").getCdDefer());
        assertEquals("20270310", listed("하늘축산").getDateDefer());
        assertEquals("0", listed("새봄농장").getCdDefer());
        assertEquals("", listed("새봄농장").getDateDefer());
    }

    /** A customer removed on the server meanwhile: the stop is refused and nothing changes. */
    @Test
    public void refusedStopChangesNothing() throws Exception {
        View p = current(openTarget(null, "새봄농장"));
        // The opened customer is removed from the server's array after its detail is shown, and
        // the picker is confirmed with its preset date.
        AppTestSupport.server.data().getJSONArray("customerTargets").remove(0);
        p.findViewById(R.id.btn_client_defer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        // The refused stop leaves the page, the button label and the Globals list unchanged, and
        // shows the failure toast.
        assertEquals(View.GONE, p.findViewById(R.id.tv_sales_stop).getVisibility());
        assertEquals("영업 정지", text(p, R.id.btn_client_defer));
        assertEquals("0", listed("새봄농장").getCdDefer());
        assertEquals("서버 응답이 없습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans the server's targets by code; an unknown code ends the scan with the JSONException
     * that getJSONObject throws past the end of the array.
     */
    static JSONObject target(String customer) throws Exception {
        for (int i = 0; ; i++) {
            JSONObject t = AppTestSupport.server.data().getJSONArray("customerTargets").getJSONObject(i);
            if (t.getString("CUSTOMER").equals(customer)) return t;
        }
    }

    /**
     * Returns the first customer with that name in the Globals list, and fails the test if there
     * is none.
     */
    private static ClientTargetData listed(String name) {
        for (ClientTargetData t : Globals.getInstance().getClientTargetList()) if (t.getClientName().equals(name)) return t;
        throw new AssertionError(name);
    }
}
