/*
 * Checks the detail screen opened from the first calendar row of the main screen. setUp logs in,
 * taps row 0 of the calendar tab, pauses the main screen and keeps the detail activity. fields()
 * joins the visible texts of chosen views on the shown page. Tests cover the first entry's fields,
 * photo preview, file download and opening, and paging to the day's next entry. They also cover
 * delete confirmation and a file address with no format part.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.ActiveDeleteDialog;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.dept.choice.HorizontalListView;
import com.dalnorex.sunjincnsfa.property.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import static com.dalnorex.sunjincnsfa.AppTestSupport.open;
import static com.dalnorex.sunjincnsfa.active.ActiveScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveDetailActivityTest {
    private ActivityController<MainActivity> main;
    private ActiveDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        MainActivity.mScheduleState = false;
        main = openActivities();
        tap((ListView) tab(main.get(), 0).findViewById(R.id.lv_schedule), 0);
        // Main is paused here so that a later resume can make it reload after a delete.
        main.pause();
        detail = open(ActiveDetailActivity.class).get();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private View page() {
        return shownPage(detail);
    }

    private String fields(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(texts(page().findViewById(id)));
        }
        return sb.toString();
    }

    @Test
    public void detailPagesThroughTheDayAndOpensPhotosAndFiles() {
        LocalDate today = LocalDate.now();
        // The expected date is year.month.day without zero padding, followed by the short Korean
        // weekday in parentheses.
        String date = today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth()
                + "(" + today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN) + ")";
        assertEquals("실적|[기존 거래처]|(주)한빛축산|서울사료팀 / 김민준|" + date + "|영업활동 > 기존 거래처 관리 > 정기 방문|사료 단가 협의, 다음 달 물량 20% 증량 요청|",
                fields(R.id.tv_act_type, R.id.tv_active_client_division, R.id.tv_active_client_name, R.id.tv_active_area,
                        R.id.tv_active_date, R.id.tv_active_purpose, R.id.tv_active_memo));
        // The left arrow is hidden on the day's first entry, and the right arrow on its last.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_left).getVisibility());

        HorizontalListView photos = page().findViewById(R.id.hlv_active_photo);
        assertEquals(1, photos.getAdapter().getCount());
        tap(photos, 0);
        ActiveImageView big = dialog().findViewById(R.id.aiv_photo_detail);
        // The preview loads from the server's download address, carrying the group and file name.
        assertTrue(big.getImageURL().startsWith(Globals.hostUrl + "/sys/attach/admin/fileDownload.do?attach_grp_no=AG0001&name=visit.png"));
        click(dialog(), R.id.btn_photo_detail_close);

        tap((ListView) page().findViewById(R.id.lv_active_file), 0);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("memo.txt"));
        click(dialog(), R.id.btn_pofile_logout_ok);
        // Confirming the file dialog queues exactly one download request, for memo.txt.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        Uri asked = shadowOf(downloads.getRequest(0)).getUri();
        assertEquals("memo.txt", asked.getQueryParameter("name"));
        // A completion broadcast for download id 0 must open the file from the Download folder as
        // text/plain. No second screen may start.
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppTestSupport.settle();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/Download/memo.txt"));
        assertEquals("text/plain", view.getType());
        assertNull(shadowOf(detail).getNextStartedActivity());  // only the page that downloaded opens it

        click(detail, R.id.ib_slide_right);
        assertEquals("실적|회의|내부업무 > 회의/교육 > 팀 회의|주간 팀 회의|",
                fields(R.id.tv_act_type, R.id.tv_active_client_division, R.id.tv_active_client_name, R.id.tv_active_purpose, R.id.tv_active_memo));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_right).getVisibility());
    }

    @Test
    public void deleteAsksAndDeletesOnlyOnOk() {
        click(page(), R.id.btn_active_delete);
        Dialog ask = dialog();
        // Cancel keeps record 1001 and the screen open; OK removes the record and finishes the
        // screen.
        assertTrue(ask instanceof ActiveDeleteDialog);
        click(ask, R.id.btn_pofile_logout_cancel);
        assertNotNull(serverActivity("1001"));
        assertFalse(detail.isFinishing());

        click(page(), R.id.btn_active_delete);
        click(dialog(), R.id.btn_pofile_logout_ok);
        assertNull(serverActivity("1001"));
        assertTrue(detail.isFinishing());
        // After resume the calendar tab lists only the entry that is left.
        main.resume();
        AppTestSupport.settle();
        assertEquals(1, rows((ListView) tab(main.get(), 0).findViewById(R.id.lv_schedule)).size());
        assertTrue(rows((ListView) tab(main.get(), 0).findViewById(R.id.lv_schedule)).get(0).contains("회의|"));
    }

    @Test
    public void fileAddressWithoutFormatStillOffersItsName() {
        // The seeded entry's file address has a name parameter but no format part, and the list
        // must still show memo.txt.
        Globals.getInstance().getActiveList().add(new ActiveData("1099", "1", "", "", "C10001", "O0001", "N0001", "(주)한빛축산", "", "P100", "P120", "P121",
                "20990101", "2", "메모", "sfa01", "", "AG0001", "/sys/attach/admin/fileDownload.do?attach_grp_no=AG0001&attach=2&name=memo.txt"));
        // The detail is built directly from type, record id and date extras rather than through
        // the calendar.
        detail = Robolectric.buildActivity(ActiveDetailActivity.class, new Intent().putExtra("type", "calendar").putExtra("sfaAct", "1099").putExtra("date", "20990101")).setup().get();
        AppTestSupport.settle();
        assertEquals("[memo.txt|]", rows((ListView) page().findViewById(R.id.lv_active_file)).toString());
        tap((ListView) page().findViewById(R.id.lv_active_file), 0);
        // The dialog text starts with the file name followed by a line break.
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("memo.txt\n"));
    }
}
