/*
 * Drives the activity form through its real screens against a local server: date picker,
 * three-level purpose chooser, client chooser, gallery and save. Helpers pick a labelled row in
 * the open chooser dialog, hand a finished callee's result back to its caller, and list the
 * attachment names the server holds for one group. Tests check what the server stores after save
 * and that modifying keeps an entry's own date and type. They also check that a new entry defaults
 * to plan only for a future day, that save is refused without a full purpose, and that a save with
 * no reply keeps the form open.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarInfo;
import com.dalnorex.sunjincnsfa.client.ClientChoiceActivity;
import com.dalnorex.sunjincnsfa.client.ClientOrgFragmentVn;
import com.dalnorex.sunjincnsfa.dept.choice.HorizontalListView;
import com.dalnorex.sunjincnsfa.gallery.GalleryFolderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static com.dalnorex.sunjincnsfa.AppTestSupport.open;
import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.active.ActiveScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveAddModifyActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        MainActivity.mScheduleState = false;
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Picks the list entry with this text in the open chooser dialog. */
    private static void choose(String label) {
        // Every chooser level reuses the same list id, so the latest dialog is read again on each
        // call.
        ListView list = dialog().findViewById(R.id.lv_client_company_list);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Rows are drawn as their visible texts joined by '|'. Matching on the label plus '|'
            // skips a row whose text only begins with the label.
            if (rows.get(i).startsWith(label + "|")) {
                tap(list, i);
                return;
            }
        }
        // The message lists the rows that were offered, so a renamed or missing option is easy to
        // spot.
        fail(label + " not offered in " + rows);
    }

    /**
     * Ends the callee through pause, stop and destroy, then gives its result code and intent to
     * the caller. The result is keyed by the intent that started the callee, so the caller can
     * match it to its request.
     */
    private static void result(Activity caller, ActivityController<? extends Activity> callee, Intent started) {
        callee.pause().stop().destroy();
        shadowOf(caller).receiveResult(started, shadowOf(callee.get()).getResultCode(), shadowOf(callee.get()).getResultIntent());
        AppTestSupport.settle();
    }

    private static JSONArray attachments(String grp) {
        JSONArray all = AppTestSupport.server.data().optJSONArray("attachments"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Keeps the NAME of each entry whose GRP matches, so the result is a JSON array of
            // file names; an unknown group gives an empty array.
            if (all.optJSONObject(i).optString("GRP").equals(grp)) {
                out.put(all.optJSONObject(i).optString("NAME"));
            }
        }
        return out;
    }

    @Test
    public void addRecordWithClientPurposeMemoAndPhotos() throws Exception {
        // Two 4x4 PNG files are written to the public pictures folder. The gallery then offers a
        // Pictures folder with 2 photos, found later as the row "Pictures|2|".
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ActivityController<MainActivity> main = openActivities();
        click(main.get(), R.id.btn_schedule_add);
        Activity add = open(ActiveAddModifyActivity.class).get();
        // A new entry opens with the result type selected.
        assertTrue(((RadioButton) add.findViewById(R.id.rb_result)).isChecked());

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        click(add, R.id.ll_active_date);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months start at 0, hence getMonthValue() - 1.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(add, R.id.tv_active_date));

        click(add, R.id.ll_active_purpose);
        // Each pick moves the same dialog to the next level. Three picks fill the purpose path,
        // joined by " > ".
        choose("기술지원");
        choose("사양 관리");
        choose("질병 상담");
        assertEquals("기술지원 > 사양 관리 > 질병 상담", text(add, R.id.tv_active_purpose));

        click(add, R.id.ll_active_client);
        choose("거래처");
        // The intent that started the client chooser is kept so its result can be routed back to
        // the form.
        Intent started = shadowOf(add).peekNextStartedActivityForResult().intent;
        ActivityController<ClientChoiceActivity> choice = open(ClientChoiceActivity.class);
        ListView clients = choice.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClientOrgFragmentVn).findFirst().get().getView().findViewById(R.id.lv_dept_user);
        assertEquals("(주)한빛축산|", rows(clients).get(0));
        tap(clients, 0);
        result(add, choice, started);
        assertEquals("(주)한빛축산", text(add, R.id.tv_active_client));

        ((EditText) add.findViewById(R.id.et_active_memo)).setText("새 사료 시식 & 상담");

        click(add, R.id.ll_active_photo_add);
        started = shadowOf(add).peekNextStartedActivityForResult().intent;
        ActivityController<GalleryFolderActivity> gallery = open(GalleryFolderActivity.class);
        ListView folders = gallery.get().findViewById(R.id.lv_gallery_folder);
        // The folder is found by its drawn text, name then photo count.
        tap(folders, rows(folders).indexOf("Pictures|2|"));
        tap(gallery.get().findViewById(R.id.gv_gallery_photo), 0);
        tap(gallery.get().findViewById(R.id.gv_gallery_photo), 1);
        click(gallery.get(), R.id.btn_gallery_confirm);
        result(add, gallery, started);
        HorizontalListView photos = add.findViewById(R.id.hlv_active_photo);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping a photo asks whether to remove it. Confirming leaves one photo, so the saved
        // record later has one attachment.
        tap(photos, 0);
        click(dialog(), R.id.btn_pofile_logout_ok);
        assertEquals(1, photos.getAdapter().getCount());

        // The server's reply takes 1000 ms while the looper is idled only 200 ms. The checks below
        // therefore see the form still open and no record stored; join then waits for the reply.
        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the reply
        add.findViewById(R.id.btn_active_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(add.isFinishing());
        assertNull(serverActivity("1013"));
        slow.join();
        AppTestSupport.settle();
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JSONObject saved = serverActivity("1013");
        // Expected fields in order: member, client code, client kind 1, the three purpose codes,
        // tomorrow as yyyyMMdd, type 2 and the memo.
        assertEquals("sfa01|O0001|1|P200|P210|P212|" + tomorrow.format(DAY) + "|2|새 사료 시식 & 상담",
                String.join("|", saved.optString("MEMBER"), saved.optString("CUSTOMER"), saved.optString("CD_CUSTOMER"), saved.optString("PURPOSE1"),
                        saved.optString("PURPOSE2"), saved.optString("PURPOSE3"), saved.optString("ACT_DAY"), saved.optString("ACT_TYPE"), saved.optString("MEMO")));
        assertEquals(1, attachments(saved.optString("ATTACH_GRP_NO")).length());  // the removed photo is not sent

        // Pausing and resuming the main screen lets it load again. The list toggle and next-month
        // button then lead to two rows, with the new record second.
        main.pause().resume();
        AppTestSupport.settle();
        View cal = tab(main.get(), 0);
        click(cal, R.id.btn_schedule_list_up_down);
        click(cal, R.id.ib_calendar_next_month);
        List<String> listed = rows((ListView) cal.findViewById(R.id.lv_schedule));
        assertEquals(2, listed.size());
        assertTrue(listed.get(1).startsWith("실적|[기존 거래처](주)한빛축산|"));
        assertTrue(listed.get(1).endsWith("|기술지원 > 사양 관리 > 질병 상담|"));
    }

    /** Opens the modify screen from the detail of row {@code row} of the calendar (0) or plan (1) tab. */
    private static Activity modify(ActivityController<MainActivity> main, int page, int row) {
        // The plan tab has to be shown before its list is read.
        if (page == 1) {
            click(main.get(), R.id.rl_provider);
        }
        tap((ListView) tab(main.get(), page).findViewById(R.id.lv_schedule), row);
        ActiveDetailActivity detail = open(ActiveDetailActivity.class).get();
        click(shownPage(detail), R.id.btn_active_modify);
        return open(ActiveAddModifyActivity.class).get();
    }

    @Test
    public void modifyFromDetailUpdatesMemoAndDropsRemovedServerPhoto() throws Exception {
        // Row 0 of the calendar tab is record 1001, which has one server photo.
        Activity edit = modify(openActivities(), 0, 0);
        assertEquals("영업활동 > 기존 거래처 관리 > 정기 방문", text(edit, R.id.tv_active_purpose));
        assertEquals("(주)한빛축산", text(edit, R.id.tv_active_client));
        HorizontalListView photos = edit.findViewById(R.id.hlv_active_photo);
        assertEquals(1, photos.getAdapter().getCount());
        // Removing the server photo and saving must leave only memo.txt in group AG0001 and must
        // create no new record.
        tap(photos, 0);
        click(dialog(), R.id.btn_pofile_logout_ok);
        ((EditText) edit.findViewById(R.id.et_active_memo)).setText("단가 합의 완료");
        click(edit, R.id.btn_active_save);

        assertEquals("수정되었습니다.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = serverActivity("1001");
        assertEquals("단가 합의 완료", saved.optString("MEMO"));
        assertEquals("[\"memo.txt\"]", attachments("AG0001").toString());
        assertNull(serverActivity("1013"));
    }

    @Test
    public void modifyKeepsTheEntrysOwnDateAndType() throws Exception {
        // Row 1 of the plan tab is record 1005, dated three days ahead. Saving it unchanged must
        // keep that date and type 1 rather than the form's defaults.
        Activity edit = modify(openActivities(), 1, 1);
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_plan)).isChecked());
        click(edit, R.id.btn_active_save);
        JSONObject saved = serverActivity("1005");
        assertEquals(LocalDate.now().plusDays(3).format(DAY), saved.optString("ACT_DAY"));
        assertEquals("1", saved.optString("ACT_TYPE"));
    }

    @Test
    public void newEntryIsAPlanOnlyForAFutureDay() throws Exception {
        ActivityController<MainActivity> main = openActivities();
        View cal = tab(main.get(), 0);
        // day 1 of the next month, then of the previous month
        for (int[] step : new int[][]{{R.id.ib_calendar_next_month, 1, R.id.rb_plan}, {R.id.ib_calendar_last_month, 2, R.id.rb_result}}) {
            for (int i = 0; i < step[1]; i++) {
                click(cal, step[0]);
            }
            GridView grid = cal.findViewById(R.id.gv_calendar_day);
            // Leading cells belong to the month before, so skipping cells whose getIsInMonth is
            // false finds day 1.
            int first = 0;
            while (!((CalendarInfo) grid.getAdapter().getItem(first)).getIsInMonth()) {
                first++;
            }
            tap(grid, first);
            click(main.get(), R.id.btn_schedule_add);
            Activity add = open(ActiveAddModifyActivity.class).get();
            // Day 1 of next month is in the future, so plan is preselected; day 1 of the previous
            // month is past, so result is preselected.
            assertTrue(((RadioButton) add.findViewById(step[2])).isChecked());
        }
    }

    @Test
    public void purposeChooserOffersOneLevelAtATimeAndSaveNeedsAllThree() throws Exception {
        ActivityController<MainActivity> main = openActivities();
        click(main.get(), R.id.btn_schedule_add);
        Activity add = open(ActiveAddModifyActivity.class).get();
        click(add, R.id.ll_active_purpose);
        // Each level lists only the children of the previous pick. Closing before the third level
        // leaves the purpose empty.
        assertEquals("[영업활동|, 기술지원|, 내부업무|]", rows((ListView) dialog().findViewById(R.id.lv_client_company_list)).toString());
        choose("영업활동");
        assertEquals("[신규 개척|, 기존 거래처 관리|]", rows((ListView) dialog().findViewById(R.id.lv_client_company_list)).toString());
        choose("기존 거래처 관리");
        assertEquals("[정기 방문|, 수금|]", rows((ListView) dialog().findViewById(R.id.lv_client_company_list)).toString());
        click(dialog(), R.id.btn_client_company_list_close);
        assertEquals("", text(add, R.id.tv_active_purpose));

        click(add, R.id.ll_active_client);
        // A non-client kind fills the client field, so only the missing purpose can block the
        // save.
        choose("회의");
        click(add, R.id.btn_active_save);
        assertEquals("활동 목적을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(serverActivity("1013"));
    }

    @Test
    public void saveWithNoReplyKeepsTheScreenOpen() throws Exception {
        ActivityController<MainActivity> main = openActivities();
        click(main.get(), R.id.btn_schedule_add);
        Activity add = open(ActiveAddModifyActivity.class).get();
        click(add, R.id.ll_active_purpose);
        choose("영업활동");
        choose("기존 거래처 관리");
        choose("정기 방문");
        click(add, R.id.ll_active_client);
        choose("회의");
        // With the server stopped the save request gets no reply. The form must stay open with no
        // dialog left showing.
        AppTestSupport.stopServer();
        click(add, R.id.btn_active_save);
        assertFalse(add.isFinishing());
        assertFalse(dialog().isShowing());
    }
}
