/*
 * Robolectric tests that open the person detail screen from the org chart's people list and check
 * four things: the fields on its page, the intents its buttons start, the contact rows it inserts,
 * and paging to colleagues and to the schedule. person() finds a list row by its displayed name,
 * clicks it and follows the started activity. page() finds the fragment whose "page" argument
 * equals the pager's current item, so lookups and clicks hit the visible person. next() takes
 * started intents from the application's queue one at a time, so each assertion uses the intent of
 * the button clicked just before it. One test changes the server's employee data before the screen
 * loads, and another recreates a detail screen after a second one was built.
 */
package com.dalnorex.sunjincnsfa.dept.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.ActiveOtherActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
import static android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.dept.DeptFragmentTest.open;
import static com.dalnorex.sunjincnsfa.dept.DeptFragmentTest.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person screen as the org chart opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    /**
     * The server must be running before any screen is opened in a test, and it is stopped again
     * after each test.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Taps the person in the chart's people list and opens the detail screen. */
    private static UserDetailActivity person(MainActivity main, String name) throws Exception {
        // Each row view is built fresh with getView(i, null, people) so its name can be read
        // without the list being laid out. Every row whose name matches is clicked, and
        // performItemClick passes the index as both position and id; if no row matches, nothing is
        // clicked.
        ListView people = main.findViewById(R.id.lv_dept_user);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (((TextView) people.getAdapter().getView(i, null, people).findViewById(R.id.tv_listview_item_user_name)).getText().toString().equals(name)) {
                people.performItemClick(null, i, i);
            }
        }
        // The cast throws ClassCastException if the activity that main last started is not the
        // detail screen.
        return (UserDetailActivity) AppTestSupport.follow(main);
    }

    /** The page the pager shows. */
    private static View page(Activity activity) {
        FragmentActivity detail = (FragmentActivity) activity;
        int current = ((ViewPager) detail.findViewById(R.id.vp_user_detail)).getCurrentItem();
        // getFragments can hold null entries, hence the null check; a page fragment without
        // arguments would make getArguments() throw.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt("page") == current) {
                return f.getView();
            }
        }
        // Reached when the pager has not created a fragment for its current index, and the failure
        // message gives that index.
        throw new AssertionError("no page " + current);
    }

    /**
     * Views are looked up inside the current page because the pager can hold neighbouring pages
     * that use the same ids. Settling afterwards lets posted work and replies finish before the
     * test asserts.
     */
    private static void click(Activity detail, int id) {
        page(detail).findViewById(id).performClick();
        AppTestSupport.settle();
    }

    /**
     * The slide arrows belong to the activity and not to a page, so they are looked up on the
     * activity itself.
     */
    private static void slide(Activity detail, int arrow) {
        detail.findViewById(arrow).performClick();
        AppTestSupport.settle();
    }

    /**
     * Returns null once every started intent has been taken, which the missing-numbers test relies
     * on.
     */
    private static Intent next() {
        return shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }

    @Test
    public void personCardDialsTextsSavesSharesAndOpensTheSchedule() throws Exception {
        UserDetailActivity detail = person(open("sfa01", "401002"), "이서연");

        assertEquals("이서연", text(detail, R.id.tv_search_listview_item_user_name));
        assertEquals("부장", text(detail, R.id.tv_search_listview_item_grade));
        View page = page(detail);
        // The five page fields are compared as one list, so a failure shows all of them at once.
        assertEquals(asList("서울사료팀", "사료영업본부", "010-2345-1002", "02-3456-1002", "sylee@dalnorex.example"),
                asList(text(page, R.id.tv_team_name), text(page, R.id.tv_commend_name), text(page, R.id.tv_detail_mobile),
                        text(page, R.id.tv_detail_call), text(page, R.id.tv_detail_email)));

        click(detail, R.id.btn_mobile);
        Intent dial = next();
        // Action and data are joined into one string so a single assertion checks both;
        // ACTION_DIAL opens the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:010-2345-1002", dial.getAction() + " " + dial.getData());
        click(detail, R.id.btn_sms);
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO + " smsto:010-2345-1002", sms.getAction() + " " + sms.getData());
        click(detail, R.id.btn_call);
        assertEquals("tel:02-3456-1002", next().getData().toString());
        // Sharing starts an SMS with no recipient, and its body holds the name, office number,
        // mobile number and e-mail, one per line in that order.
        click(detail, R.id.btn_user_info_export);
        Intent share = next();
        assertEquals("smsto:", share.getData().toString());
        assertEquals("이서연\n02-3456-1002\n010-2345-1002\nsylee@dalnorex.example", share.getStringExtra("sms_body"));

        click(detail, R.id.btn_my_phone_save);
        assertEquals("연락처에 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        // For a structured-name row the given name is taken, and for any other row DATA1 is taken.
        // The first insert has neither, so it adds the leading null.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(detail.getContentResolver()).getInsertStatements()) {
            ContentValues row = insert.getContentValues();
            saved.add(row.getAsString(CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)) ? GIVEN_NAME : Data.DATA1));
        }
        assertEquals(asList(null, "이서연", "02-3456-1002", "010-2345-1002", "sylee@dalnorex.example"), saved);

        // The right arrow moves to the next person in the department, and both the header and the
        // page switch to that person; the left arrow comes back.
        slide(detail, R.id.ib_slide_right);
        assertEquals("정하늘", text(detail, R.id.tv_search_listview_item_user_name));
        assertEquals("010-2345-1005", text(page(detail), R.id.tv_detail_mobile));
        slide(detail, R.id.ib_slide_left);
        assertEquals("이서연", text(detail, R.id.tv_search_listview_item_user_name));

        click(detail, R.id.btn_schedule);
        // The schedule button starts the activity screen, titled with the person's name and a
        // fixed suffix.
        Activity schedule = AppTestSupport.follow(detail);
        assertTrue(schedule instanceof ActiveOtherActivity);
        assertEquals("이서연님의 활동", text(schedule, R.id.tv_other_schedule_title));
    }

    /** A page rebuilt after another person screen was opened still shows its own person. */
    @Test
    public void pageRebuiltAfterAnotherPersonScreenShowsItsOwnPerson() throws Exception {
        MainActivity main = open("sfa01", "401002");
        ListView tree = main.findViewById(R.id.tvl_dept);
        tap(tree, "달노렉스(주)");
        tap(tree, "사료영업본부");
        tap(tree, "서울사료팀");
        ((ListView) main.findViewById(R.id.lv_dept_user)).performItemClick(null, 1, 1);
        ActivityController<UserDetailActivity> first = AppTestSupport.open(UserDetailActivity.class);
        assertEquals("010-2345-1002", text(page(first.get()), R.id.tv_detail_mobile));
        // A second detail screen built in between with search_flag "all" must not change the page
        // the first screen rebuilds on recreate.
        Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("search_flag", "all")).setup();
        first.recreate();
        AppTestSupport.settle();
        assertEquals("010-2345-1002", text(page(first.get()), R.id.tv_detail_mobile));
    }

    @Test
    public void missingNumbersGiveTheirMessagesInsteadOfDialling() throws Exception {
        // The employee JSON held by the server is edited in place, before the screen loads it, so
        // that user's mobile and office numbers come back empty.
        JSONArray employees = AppTestSupport.server.data().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("USER_ID").equals("sfa03")) {
                employees.getJSONObject(i).put("PHONE", "").put("TELEPHONE", "");
            }
        }
        UserDetailActivity detail = person(open("sfa01", "401002"), "박지훈");

        // Each number button shows its own message when its number is empty; SMS uses the mobile
        // number, so it reuses the mobile message.
        click(detail, R.id.btn_mobile);
        assertEquals("등록된 휴대폰 번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.btn_call);
        assertEquals("등록된 대표 전화번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.btn_sms);
        assertEquals("등록된 휴대폰 번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        // None of the three buttons started an activity.
        assertNull(next());
        // The SMS button is dimmed to exactly 0.5 alpha (a delta of 0).
        assertEquals(0.5f, page(detail).findViewById(R.id.btn_sms).getAlpha(), 0f);
        click(detail, R.id.btn_user_info_export);
        // The shared body leaves out the empty numbers, which leaves only the name and the e-mail.
        assertEquals("박지훈\njhpark@dalnorex.example", next().getStringExtra("sms_body"));
    }

    @Test
    public void generalChartPersonPagesThroughTheDepartmentWithoutActivities() throws Exception {
        // This opening shows the general chart, where the activities block is hidden and the
        // arrows hide at the ends of the list. The list paged here has two people: the left arrow
        // is hidden on the first, and one slide right reaches the last.
        MainActivity main = open("sfa01", "401009");
        ListView tree = main.findViewById(R.id.tvl_dept);
        tap(tree, "달노렉스(주)");
        tap(tree, "경영지원본부");
        UserDetailActivity detail = person(main, "윤소희");

        assertEquals("일반 조직도", text(detail, R.id.tv_dept_detail_title));
        assertEquals("인사팀", text(page(detail), R.id.tv_team_name));
        assertEquals("경영지원본부", text(page(detail), R.id.tv_commend_name));
        assertEquals(View.GONE, page(detail).findViewById(R.id.rl_activities).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_left).getVisibility());
        slide(detail, R.id.ib_slide_right);
        assertEquals("장태호", text(detail, R.id.tv_search_listview_item_user_name));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_right).getVisibility());
    }
}
