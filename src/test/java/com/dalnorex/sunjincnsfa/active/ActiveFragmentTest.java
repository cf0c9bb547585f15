/*
 * These tests cover the activity management screen's calendar and plan tabs against sfa01's
 * activities on the test server, dated relative to today. The bold day marks must equal the
 * server's days. The chosen day lists its memos. The arrows step months, or days across a month
 * end once the calendar is collapsed to a day view. The leading and trailing cells of the 42-cell
 * grid switch months when tapped. Setup clears MainActivity.mScheduleState and opens the screen
 * through the ActiveScreens helpers. The expected counts, such as two memos today, one tomorrow
 * and one yesterday, come from the server data.
 */
package com.dalnorex.sunjincnsfa.active;

import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TreeSet;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.active.ActiveScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveFragmentTest {
    /**
     * today is captured once per test instance, and every expected date is computed from it.
     */
    private final LocalDate today = LocalDate.now();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View cal;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // mScheduleState is static, so it is cleared before each open. The rebuild test sets it to
        // true.
        MainActivity.mScheduleState = false;
        controller = openActivities();
        main = controller.get();
        cal = tab(main, 0);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private GridView grid() {
        return cal.findViewById(R.id.gv_calendar_day);
    }

    private YearMonth shown() {
        // The shown month is read back from the year and month title texts.
        return YearMonth.of(Integer.parseInt(text(cal, R.id.tv_calendar_title_year)), Integer.parseInt(text(cal, R.id.tv_calendar_title_month)));
    }

    /** Days of the shown month whose cells are drawn bold, i.e. marked as having activities. */
    private TreeSet<Integer> marked() {
        TreeSet<Integer> out = new TreeSet<>();
        for (int i = 0; i < grid().getCount(); i++) {
            // Passing a null convertView builds a fresh cell for each position, so cells scrolled
            // out of view are checked too.
            TextView cell = grid().getAdapter().getView(i, null, grid()).findViewById(R.id.tv_cell_day);
            // Only in-month cells count, because leading and trailing cells repeat day numbers
            // from the neighbouring months. A marked day has FAKE_BOLD_TEXT_FLAG set.
            if (((CalendarInfo) grid().getAdapter().getItem(i)).getIsInMonth() && (cell.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0) {
                out.add(Integer.parseInt(cell.getText().toString()));
            }
        }
        return out;
    }

    /** Days of a month on which the server holds sfa01's activities. */
    private static TreeSet<Integer> serverDays(YearMonth month) {
        TreeSet<Integer> out = new TreeSet<>();
        JSONArray acts = AppTestSupport.server.data().optJSONArray("activities");
        for (int i = 0; i < acts.length(); i++) {
            String day = acts.optJSONObject(i).optString("ACT_DAY");
            // ACT_DAY is yyyyMMdd. A month of 2027-03 gives the prefix 202703, and substring(6)
            // turns 20270305 into day 5.
            if (acts.optJSONObject(i).optString("MEMBER").equals("sfa01") && day.startsWith(month.toString().replace("-", ""))) {
                out.add(Integer.parseInt(day.substring(6)));
            }
        }
        return out;
    }

    private void tapDay(LocalDate day) {
        for (int i = 0; i < grid().getCount(); i++) {
            CalendarInfo info = (CalendarInfo) grid().getAdapter().getItem(i);
            if (info.getIsInMonth() && info.getDay() == day.getDayOfMonth()) {
                tap(grid(), i);
                return;
            }
        }
        // fail() is reached only when no in-month cell has that day.
        fail("no cell for " + day);
    }

    private List<String> listed() {
        return rows((ListView) cal.findViewById(R.id.lv_schedule));
    }

    private void goTo(YearMonth month) {
        // Each click moves one month toward the target. If an arrow fails to move, the loop never
        // ends.
        while (!shown().equals(month)) {
            click(cal, shown().isAfter(month) ? R.id.ib_calendar_last_month : R.id.ib_calendar_next_month);
        }
    }

    @Test
    public void calendarMarksDaysListsTheChosenDayAndStepsByDay() {
        assertEquals(YearMonth.from(today), shown());
        assertEquals(serverDays(shown()), marked());
        assertTrue(marked().contains(today.getDayOfMonth()));
        assertEquals(2, listed().size());
        // Row fields are joined with "|" and start with type, customer and date, as rows() builds
        // them.
        assertTrue(listed().get(0).startsWith("실적|[기존 거래처](주)한빛축산|" + today.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))));
        assertTrue(listed().get(1).contains("회의|"));
        // The go-today button is hidden while today is the selected day.
        assertEquals(View.GONE, cal.findViewById(R.id.btn_go_today).getVisibility());

        // This picks another day in the same month: tomorrow, or yesterday on the month's last
        // day, for example the 30th when today is the 31st.
        LocalDate other = today.plusDays(1).getMonth() == today.getMonth() ? today.plusDays(1) : today.minusDays(1);
        tapDay(other);
        assertEquals(memosOn("sfa01", other).size(), listed().size());
        assertEquals(View.VISIBLE, cal.findViewById(R.id.btn_go_today).getVisibility());
        click(cal, R.id.btn_go_today);
        assertEquals(2, listed().size());

        // 32 days back always falls in an earlier month and 35 days ahead in a later one, since no
        // month is longer than 31 days. goTo may cross two months.
        goTo(YearMonth.from(today.minusDays(32)));
        assertEquals(serverDays(shown()), marked());
        assertTrue(marked().contains(today.minusDays(32).getDayOfMonth()));
        goTo(YearMonth.from(today.plusDays(35)));
        assertTrue(marked().contains(today.plusDays(35).getDayOfMonth()));

        click(cal, R.id.btn_go_today);
        // The toggle collapses the month grid into the day view, after which the arrows step one
        // day at a time.
        click(cal, R.id.btn_schedule_list_up_down);
        assertEquals(View.GONE, cal.findViewById(R.id.rl_calender).getVisibility());
        click(cal, R.id.ib_calendar_next_month);
        LocalDate tomorrow = today.plusDays(1);
        // In day view the title shows the day as ".DD", zero-padded.
        assertEquals(String.format(".%02d", tomorrow.getDayOfMonth()), text(cal, R.id.tv_calendar_title_day));
        assertEquals(1, listed().size());
        assertTrue(listed().get(0).contains("[목표 고객]새봄농장|"));
        click(cal, R.id.ib_calendar_last_month);
        // Two back steps from tomorrow land on yesterday, each with its own listing.
        click(cal, R.id.ib_calendar_last_month);
        assertEquals(String.format(".%02d", today.minusDays(1).getDayOfMonth()), text(cal, R.id.tv_calendar_title_day));
        assertEquals(1, listed().size());
        assertTrue(listed().get(0).contains("[기존 거래처]푸른목장|"));
    }

    @Test
    public void planTabListsAllPlansOfTheUser() {
        click(main, R.id.rl_provider);
        List<String> rows = rows((ListView) tab(main, 1).findViewById(R.id.lv_schedule));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        assertEquals(3, rows.size());
        // Plans are listed by date ascending, across months, not just for the shown month.
        assertTrue(rows.get(0).startsWith("계획|[목표 고객]새봄농장|" + today.plusDays(1).format(f)));
        assertTrue(rows.get(1).startsWith("계획|[기존 거래처](주)한빛축산|" + today.plusDays(3).format(f)));
        assertTrue(rows.get(2).startsWith("계획|[목표 고객]새봄농장|" + today.plusDays(35).format(f)));
    }

    @Test
    public void monthGridShowsLeadingAndTrailingDaysAndTheirTapsChangeMonth() {
        YearMonth month = YearMonth.from(today);
        // getValue() gives Monday 1 to Sunday 7, and % 7 makes Sunday 0, so weeks start on Sunday.
        // A month starting on a Sunday gets a full leading week: 0 becomes 7. A month starting on
        // a Wednesday gets 3 leading cells.
        int leading = month.atDay(1).getDayOfWeek().getValue() % 7;
        leading = leading == 0 ? 7 : leading;
        // The grid has six rows of seven cells, whatever the month's length.
        assertEquals(42, grid().getCount());
        for (int i = 0; i < 42; i++) {
            CalendarInfo info = (CalendarInfo) grid().getAdapter().getItem(i);
            String shownDay = ((TextView) grid().getAdapter().getView(i, null, grid()).findViewById(R.id.tv_cell_day)).getText().toString();
            // Cell i holds the first of the month plus (i - leading) days; a negative offset gives
            // days of the previous month.
            LocalDate date = month.atDay(1).plusDays(i - leading);
            assertEquals(String.valueOf(date.getDayOfMonth()), shownDay);
            assertEquals(YearMonth.from(date).equals(month), info.getIsInMonth());
            assertEquals(date.format(DAY), info.getDateToString());
        }
        // getDateToString pads the month and day: 2027, 3, 5 gives 20270305.
        CalendarInfo info = new CalendarInfo();
        info.setYear(2027);
        info.setMonth(3);
        info.setDay(5);
        assertEquals("20270305", info.getDateToString());

        // Cell 0 is always in the previous month, since at least one day leads. Cell 41 is always
        // in the next month, since the last in-month cell is at most 7 + 31 - 1 = 37.
        tap(grid(), 0);
        assertEquals(month.minusMonths(1), shown());
        assertEquals(serverDays(shown()), marked());
        tap(grid(), 41);
        assertEquals(month, shown());
        tap(grid(), 41);
        assertEquals(month.plusMonths(1), shown());
    }

    @Test
    public void dayViewStepsOverTheMonthEndAndListsThatDay() {
        click(cal, R.id.btn_schedule_list_up_down);
        LocalDate day = today;
        // The view steps one day at a time until the date leaves today's month. Only the main
        // looper idles between steps, and it settles once at the end.
        while (YearMonth.from(day).equals(YearMonth.from(today))) {
            cal.findViewById(R.id.ib_calendar_next_month).performClick();  // steps in a month need no server
            shadowOf(Looper.getMainLooper()).idle();
            day = day.plusDays(1);
        }
        AppTestSupport.settle();
        // Crossing the month end in day view also changes the shown month.
        assertEquals(YearMonth.from(day), shown());
        click(cal, R.id.ib_calendar_last_month);
        day = day.minusDays(1);
        assertEquals(String.format(".%02d", day.getDayOfMonth()), text(cal, R.id.tv_calendar_title_day));
        assertEquals(memosOn("sfa01", day).size(), listed().size());
        // The empty-list placeholder shows only when the day has no rows.
        assertEquals(listed().isEmpty() ? View.VISIBLE : View.GONE, cal.findViewById(R.id.ll_schedule_null).getVisibility());
    }

    @Test
    public void goTodayLeavesDayModeSoArrowsStepMonths() {
        YearMonth month = YearMonth.from(today);
        click(cal, R.id.btn_schedule_list_up_down);
        click(cal, R.id.ib_calendar_next_month);
        // Go-today also restores the month grid, so the next arrows step months: two clicks reach
        // two months ahead.
        click(cal, R.id.btn_go_today);
        assertEquals(View.VISIBLE, cal.findViewById(R.id.rl_calender).getVisibility());
        click(cal, R.id.ib_calendar_next_month);
        click(cal, R.id.ib_calendar_next_month);
        assertEquals(month.plusMonths(2), shown());
    }

    @Test
    public void rowWithUnknownPurposeDoesNotShowThePreviousRowsPurpose() throws Exception {
        // These purpose codes have no names. The test moves a month away and back before reading
        // the list, and the second row must show blank parts, not the first row's purposes.
        serverActivity("1002").put("PURPOSE1", "P999").put("PURPOSE2", "P998").put("PURPOSE3", "P997");
        goTo(YearMonth.from(today).plusMonths(1));
        goTo(YearMonth.from(today));
        assertEquals(2, listed().size());
        assertTrue(listed().get(0).contains("|영업활동 > 기존 거래처 관리 > 정기 방문|"));
        assertTrue(listed().get(1), listed().get(1).contains("| >  > |"));
    }

    @Test
    public void reloadAfterTheViewIsRebuiltListsTheDay() {
        Fragment active = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActiveFragment).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().detach(active).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // The flag is set while the fragment is detached, so the rebuilt view takes the reload
        // path. The assert below shows the fragment cleared it.
        MainActivity.mScheduleState = true;
        main.getSupportFragmentManager().beginTransaction().attach(active).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.settle();
        // The old tab view is gone after the re-attach, so it is looked up again.
        cal = tab(main, 0);
        assertFalse(MainActivity.mScheduleState);
        assertEquals(2, listed().size());
        assertEquals(YearMonth.from(today), shown());
    }

    @Test
    public void rebuildingTheScreenDoesNotCrash() {
        // recreate() destroys the activity and rebuilds it from saved state, with the fragments
        // restored.
        controller.recreate();
        AppTestSupport.settle();
        assertFalse(controller.get().isFinishing());
    }
}
