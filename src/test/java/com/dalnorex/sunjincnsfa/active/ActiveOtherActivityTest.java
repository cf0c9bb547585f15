/*
 * Checks that a member found in the org chart leads to a read-only view of that member's
 * activities. Each test runs against a local server started in setUp and stopped in tearDown. The
 * test logs in, opens the member's detail screen, goes to their activity screen and checks the
 * calendar and plan tabs. It then opens one entry's detail and expects its delete and modify
 * buttons to be hidden.
 */
package com.dalnorex.sunjincnsfa.active;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.detail.ActiveDetailActivity;
import com.dalnorex.sunjincnsfa.dept.detail.UserDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static com.dalnorex.sunjincnsfa.AppTestSupport.next;
import static com.dalnorex.sunjincnsfa.AppTestSupport.open;
import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.active.ActiveScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActiveOtherActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The flag is a static field, so it is cleared before each test to keep an earlier test's
        // value out of this one.
        MainActivity.mScheduleState = false;
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void personScreenOpensTheirCalendarAndPlansReadOnly() throws Exception {
        openActivities();
        // the org chart's search result for 이서연 (sfa02), as DeptFragment opens it
        UserDetailActivity person = Robolectric.buildActivity(UserDetailActivity.class, new Intent(AppTestSupport.app(), UserDetailActivity.class)
                .putExtra("member_seq", "1002").putExtra("search_flag", "all")).setup().get();
        AppTestSupport.settle();
        click(shownPage(person), R.id.btn_schedule);
        // The schedule button on the member page is expected to have started the other-member
        // activity screen.
        ActiveOtherActivity other = open(ActiveOtherActivity.class).get();

        assertEquals("이서연님의 활동", text(other, R.id.tv_other_schedule_title));
        // Tab 0 is the calendar. Its list holds today's single entry, drawn as type, client kind
        // and name, then team and member.
        View cal = tab(other, 0);
        List<String> today = rows((ListView) cal.findViewById(R.id.lv_schedule));
        assertEquals(1, today.size());
        assertTrue(today.get(0).startsWith("실적|[기존 거래처](주)한빛축산|"));
        assertTrue(today.get(0).contains("|서울사료팀 / 이서연|"));

        // The provider row switches to the plan tab (index 1). It holds one plan dated two days
        // ahead, written as yyyy.MM.dd.
        click(other, R.id.rl_provider);
        List<String> plans = rows((ListView) tab(other, 1).findViewById(R.id.lv_schedule));
        assertEquals(1, plans.size());
        assertTrue(plans.get(0).startsWith("계획|[기존 거래처]푸른목장|" + LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))));
        // The null from next() is taken to mean that tapping the empty-list area on this screen
        // starts no screen.
        click(tab(other, 1), R.id.ll_schedule_null);
        assertNull(next());

        // The calendar view read before the tab switch is reused, so its list must still hold
        // today's row.
        tap((ListView) cal.findViewById(R.id.lv_schedule), 0);
        ActiveDetailActivity detail = open(ActiveDetailActivity.class).get();
        View shown = shownPage(detail);
        assertTrue(texts(shown).contains("대표 면담|"));
        assertEquals(View.GONE, shown.findViewById(R.id.btn_active_delete).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_active_modify).getVisibility());
    }
}
