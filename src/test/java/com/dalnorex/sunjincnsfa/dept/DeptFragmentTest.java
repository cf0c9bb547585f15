/*
 * Opens the sales org chart (401002) and the general one (401009) from the home menu after a real
 * login, and checks the department tree, the people list, the search box and the person detail.
 * rows reads the tree from its laid-out child views and also checks their count against the
 * adapter. tap clicks one of those children. Other tests edit server.data() to make the general
 * chart fail, or to show that it is fetched once per login and then kept until the next login.
 */
package com.dalnorex.sunjincnsfa.dept;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The org charts (menus 401002 and 401009) as the home menu opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeptFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Only the server is started here; each test logs in through open or loginHome.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in through the login screen and opens the home menu item. */
    public static MainActivity open(String user, String menuId) {
        // Logs the user in, opens the menu item and returns the MainActivity it started.
        return AppTestSupport.openMenu(AppTestSupport.loginHome(user), menuId).get();
    }

    /** The department names the tree shows, top to bottom. */
    public static List<String> rows(ListView tree) {
        // Reads only the child views that are laid out; the count check below fails if any adapter
        // row is not on screen.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            names.add(((TextView) tree.getChildAt(i).findViewById(R.id.tv_treeview_item_dept_name)).getText().toString());
        }
        assertEquals(tree.getAdapter().getCount(), names.size());
        return names;
    }

    public static void tap(ListView tree, String dept) {
        int row = rows(tree).indexOf(dept);
        // Clicks the laid-out child for that row, passing the adapter's item id for it.
        tree.performItemClick(tree.getChildAt(row), row, tree.getAdapter().getItemId(row));
        AppTestSupport.settle();
    }

    static List<String> people(Activity main) {
        return AppTestSupport.rows((ListView) main.findViewById(R.id.lv_dept_user), R.id.tv_listview_item_user_name);
    }

    @Test
    public void salesChartShowsTheTreeAndFiltersPeopleByDepartment() throws Exception {
        MainActivity main = open("sfa01", "401002");
        ListView tree = main.findViewById(R.id.tvl_dept);

        assertEquals("조직도", ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString());
        assertEquals(asList("달노렉스(주)"), rows(tree));
        // Before any department is picked, all six sales people are listed in name order.
        assertEquals(asList("강도현", "김민준", "박지훈", "이서연", "정하늘", "최유진"), people(main));

        tap(tree, "달노렉스(주)");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "식육영업본부"), rows(tree));
        // Expanding a division inserts its teams directly under it and narrows the people to that
        // division.
        tap(tree, "사료영업본부");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "서울사료팀", "경기사료팀", "식육영업본부"), rows(tree));
        assertEquals(asList("강도현", "김민준", "박지훈", "이서연"), people(main));

        tap(tree, "서울사료팀");
        assertEquals(asList("김민준", "이서연"), people(main));
        // Tapping the open division again collapses it, removing its teams, while the people stay
        // filtered to it.
        tap(tree, "사료영업본부");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "식육영업본부"), rows(tree));
        assertEquals(asList("강도현", "김민준", "박지훈", "이서연"), people(main));
    }

    /** A row reused for another department loses the highlight; the chosen one keeps it in any row. */
    @Test
    public void highlightStaysWithTheChosenDepartmentInReusedRows() throws Exception {
        ListView tree = open("sfa01", "401002").findViewById(R.id.tvl_dept);
        tap(tree, "달노렉스(주)");
        tap(tree, "식육영업본부");
        // After root then 식육영업본부 are tapped, row 2 holds the chosen division; rebinding root into
        // that view must give the unselected colour #1b1b1b.
        TextView reused = tree.getAdapter().getView(0, tree.getChildAt(2), tree).findViewById(R.id.tv_treeview_item_dept_name);
        assertEquals("달노렉스(주)", reused.getText().toString());
        assertEquals(Color.parseColor("#1b1b1b"), reused.getCurrentTextColor());
        // Rebinding the chosen division into the view that showed root must give the selected
        // colour #ffffff.
        reused = tree.getAdapter().getView(2, tree.getChildAt(1), tree).findViewById(R.id.tv_treeview_item_dept_name);
        assertEquals(Color.parseColor("#ffffff"), reused.getCurrentTextColor());
    }

    /** A server error answer instead of the general chart is a failed load, with the server message. */
    @Test
    public void generalChartErrorAnswerIsAFailedLoad() throws Exception {
        ActivityController<HomeActivity> home = AppTestSupport.loginHome("sfa01");
        // A plain string added to the employee array makes the general chart reply an error, per
        // the test name, and opening the menu shows the failure toast.
        AppTestSupport.server.data().getJSONArray("employees").put("broken");
        AppTestSupport.openMenu(home, "401009");
        assertEquals("서버 응답이 없습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generalChartIsFetchedWithAProgressDialog() throws Exception {
        MainActivity main = open("sfa01", "401009");
        ListView tree = main.findViewById(R.id.tvl_dept);

        // The fetch showed a progress dialog with this message, and the finished load dismissed
        // it.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("데이터를 불러오는 중입니다…", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertEquals("일반 조직도", ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString());
        assertEquals(asList("달노렉스(주)"), rows(tree));
        // The general chart lists eight people, two more than the sales chart, and its root
        // expands to a fourth division.
        assertEquals(asList("강도현", "김민준", "박지훈", "윤소희", "이서연", "장태호", "정하늘", "최유진"), people(main));

        tap(tree, "달노렉스(주)");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "식육영업본부", "경영지원본부"), rows(tree));
        tap(tree, "경영지원본부");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "식육영업본부", "경영지원본부", "인사팀", "재무팀"), rows(tree));
        assertEquals(asList("윤소희", "장태호"), people(main));
    }

    @Test
    public void searchFiltersEveryoneByNamePhoneDepartmentOrGrade() throws Exception {
        MainActivity main = open("sfa01", "401002");
        EditText box = main.findViewById(R.id.et_user_search);
        ListView results = main.findViewById(R.id.lv_user_search);
        View tree = main.findViewById(R.id.ll_dept);

        // Typing hides the tree (INVISIBLE) and shows the hits; the queries cover initials, a name
        // with a trailing initial, a number, a job grade and a department name.
        box.setText("ㅊㅇ");
        assertEquals(View.INVISIBLE, tree.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(asList("최유진"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));
        box.setText("이ㅅ");
        assertEquals(asList("이서연"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));
        box.setText("1003");
        assertEquals(asList("박지훈"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));
        box.setText("과장");
        assertEquals(asList("박지훈"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));
        box.setText("식육");
        assertEquals(asList("정하늘", "최유진"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));

        // Position 1 is 최유진, the second hit for 식육; follow opens the activity that the click
        // started.
        results.performItemClick(null, 1, 1);
        Activity detail = AppTestSupport.follow(main);
        assertEquals("최유진", ((TextView) detail.findViewById(R.id.tv_search_listview_item_user_name)).getText().toString());

        // Clearing the box brings the tree back and makes the hit list GONE.
        box.setText("");
        assertEquals(View.VISIBLE, tree.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    /** A general-chart search hit outside the department picked in the tree opens that person, paged over the whole chart. */
    @Test
    public void generalChartSearchHitOpensThatPerson() throws Exception {
        MainActivity main = open("sfa01", "401009");
        ListView tree = main.findViewById(R.id.tvl_dept);
        // The department picked in the tree does not limit the search: 재무 still finds 장태호 in 재무팀.
        tap(tree, "달노렉스(주)");
        tap(tree, "사료영업본부");
        ((EditText) main.findViewById(R.id.et_user_search)).setText("재무");
        ListView results = main.findViewById(R.id.lv_user_search);
        assertEquals(asList("장태호"), AppTestSupport.rows(results, R.id.tv_search_listview_item_user_name));

        results.performItemClick(null, 0, 0);
        Activity detail = AppTestSupport.follow(main);
        assertEquals("장태호", AppTestSupport.text(detail, R.id.tv_search_listview_item_user_name));
        // The detail's title shows that it pages over the general chart.
        assertEquals("일반 조직도", AppTestSupport.text(detail, R.id.tv_dept_detail_title));
    }

    /** The general chart is kept for the login; after leaving home and logging in again it is fetched anew, once. */
    @Test
    public void generalChartIsFetchedOncePerLogin() throws Exception {
        ActivityController<HomeActivity> home = AppTestSupport.loginHome("sfa01");
        AppTestSupport.openMenu(home, "401009");
        // The first fetch's progress dialog is kept, then a new employee is added on the server.
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.server.data().getJSONArray("employees").put(new JSONObject().put("USER_ID", "hr02")
                .put("MEMBER_SEQ", "1009").put("USER_NM", "한지민").put("DIVISION", "1310").put("JOB_GRADE", "사원"));

        MainActivity again = AppTestSupport.openMenu(home, "401009").get();
        // A second open in the same login shows no new progress dialog and lacks the new employee,
        // so the chart kept from the first fetch is used.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertFalse(people(again).contains("한지민"));

        // Destroying home ends the session; the next login fetches the chart again, with the new
        // employee, and the tree starts collapsed.
        home.pause().stop().destroy();
        MainActivity next = open("sfa01", "401009");
        ListView tree = next.findViewById(R.id.tvl_dept);
        assertTrue(people(next).contains("한지민"));
        assertEquals(asList("달노렉스(주)"), rows(tree));
        tap(tree, "달노렉스(주)");
        assertEquals(asList("달노렉스(주)", "사료영업본부", "식육영업본부", "경영지원본부"), rows(tree));
    }
}
