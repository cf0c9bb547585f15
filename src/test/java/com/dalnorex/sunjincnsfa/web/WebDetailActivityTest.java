package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.detail.UserDetailActivity;
import com.dalnorex.sunjincnsfa.gallery.GalleryFolderActivity;
import com.dalnorex.sunjincnsfa.property.Globals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import static com.dalnorex.sunjincnsfa.AppTestSupport.app;
import static com.dalnorex.sunjincnsfa.AppTestSupport.follow;
import static com.dalnorex.sunjincnsfa.AppTestSupport.loginHome;
import static com.dalnorex.sunjincnsfa.AppTestSupport.openMenu;
import static com.dalnorex.sunjincnsfa.AppTestSupport.settle;
import static com.dalnorex.sunjincnsfa.MainActivityTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail page screen and the aspn:// commands of its pages. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {
    /**
     * home comes from the login in setUp. detail and web are set either by openDetail or directly
     * by the notice test.
     */
    private ActivityController<HomeActivity> home;
    private WebDetailActivity detail;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        home = loginHome("sfa01");
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the activity, so it is reset here before the next test
        // can see it.
        MainActivity.mWebRefresh = false; // set by refreshList
        AppTestSupport.stopServer();
    }

    /** Opens a detail page from the notice list's aspn://detail link. */
    private void openDetail(String path) throws Exception {
        MainActivity main = openMenu(home, "501005").get();
        // The detail link carries the page path URL-encoded. The web view client of the menu's
        // page handles it, and follow then picks up the detail activity this starts.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), "aspn://detail?url=" + enc(path));
        settle();
        detail = (WebDetailActivity) follow(main);
        web = detail.findViewById(R.id.wv_detail);
    }

    /**
     * Returns whether the client took over the URL. settle runs any queued work, so the command's
     * effects can be asserted right after.
     */
    private boolean link(String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
        return handled;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * The UTF-8 bytes are Base64-encoded on one line and then URL-encoded, because Base64 output
     * may contain +, / and =.
     */
    private static String b64(String s) throws Exception {
        return enc(Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    /**
     * Depth-first walk of the view tree. It is true only for a TextView whose whole text equals
     * the given string, and it descends into every ViewGroup.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Under Robolectric this is the last URL given to loadUrl, including javascript: calls, which
     * is how script callbacks are checked.
     */
    private String last() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void noticePageFromHomeAndThePagesCommands() throws Exception {
        home.get().findViewById(R.id.tv_home_notice).performClick();
        detail = (WebDetailActivity) follow(home.get());
        web = detail.findViewById(R.id.wv_detail);
        assertEquals(app().getString(R.string.common_current_notice), ((TextView) detail.findViewById(R.id.tv_detail_title)).getText());
        assertEquals(Globals.hostUrl + "/project/sfaNotice/mobile/sfaNoticeDetail.do?notice=2", last());

        assertFalse(link("http://127.0.0.1/other.do"));
        assertFalse(link("tel:0212345678"));
        link("aspn://link?url=http://www.example.com/guide");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/guide", view.getDataString());

        int reloads = shadowOf(web).getReloadInvocations();
        link("aspn://logout");
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // memberInfo opens the user detail screen for that member, whose view tree must show the
        // member's name.
        link("aspn://memberInfo?memberSeq=1002");
        Activity user = follow(detail);
        assertTrue(user instanceof UserDetailActivity);
        assertTrue(shows(user.getWindow().getDecorView(), "이서연"));

        // refreshList always sets MainActivity.mWebRefresh, but the screen finishes only when
        // closeDoc is Y.
        link("aspn://refreshList?closeDoc=N");
        assertTrue(MainActivity.mWebRefresh);
        assertFalse(detail.isFinishing());
        link("aspn://refreshList?closeDoc=Y");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fileDownloadGoesToTheDownloadManagerAndOpensTheFileWhenDone() throws Exception {
        // as on a device, the public Download folder lies in external storage, and FileProvider reads its roots afresh
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is FileProvider's static map of path roots. It is cleared by reflection so the
        // roots are built again from the moved public directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        openDetail("/project/claim/mobile/claimDetail.do?claim=1");
        // The relative URL gets hostUrl in front, and the download lands in the public Downloads
        // folder under the decoded file name.
        link("aspn://fileDownload?url=" + b64("/sys/attach/admin/fileDownload.do?attach=2") + "&file_nm=" + b64("memo.txt"));
        assertEquals(app().getString(R.string.start_file_download), ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
        assertEquals(Globals.hostUrl + "/sys/attach/admin/fileDownload.do?attach=2", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/memo.txt"));

        // The completion broadcast carries no extras, yet the screen must toast and open memo.txt
        // as text/plain.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        assertEquals(app().getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/memo.txt"));
        assertEquals("text/plain", view.getType());
        // Android 7 and later: the viewer gets the app's content address and the right to read it
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void photoFromTheCameraIsUploadedWithThePagesFieldsAndCanBeDropped() throws Exception {
        openDetail("/project/claim/mobile/claimDetail.do?claim=1");
        link("aspn://submitFail"); // a failed save before any photo leaves the page as it was
        assertFalse(detail.isFinishing());
        // photo?count=1 opens the choice layer. The camera button hides it and starts a capture
        // intent with an output file.
        link("aspn://photo?count=1");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_photo_dialog).getVisibility());
        detail.findViewById(R.id.btn_photo_camera).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.rl_photo_dialog).getVisibility());
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test writes an 8x8 PNG where the camera would. After the result, the page gets a
        // fnMobileSetImg call and the photo list holds one file.
        writePng(shot);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertTrue(last().startsWith("javascript: fnMobileSetImg('"));
        assertEquals(1, Globals.getInstance().getPhotoFile().size());

        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the upload
        // The command is passed directly, without link's settle. With the server slowed by 1000 ms
        // and 200 ms idled, the progress dialog is still up and no new script call has been made.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aspn://photoSubmit?MODULE=30&ATTACH_GRP_NO=AG0001&DEL_SEQ=1&actionUrl=" + enc("/sys/attach/appFileSubmit.do"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(last().startsWith("javascript: fnMobileSetImg('"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        slow.join();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the upload finishes, the dialog closes and the page is told through fnFileSubmitYn.
        assertEquals("javascript: fnFileSubmitYn();", last());
        JSONArray att = AppTestSupport.server.data().getJSONArray("attachments");
        // The upload is stored after the server's existing attachment. It keeps the shot's file
        // name, and its group and module come from the photoSubmit parameters.
        assertEquals(2, att.length());
        assertEquals("memo.txt", att.getJSONObject(0).getString("NAME"));
        assertEquals(shot.getName(), att.getJSONObject(1).getString("NAME"));
        assertEquals("AG0001", att.getJSONObject(1).getString("GRP"));
        assertEquals("30", att.getJSONObject(1).getString("MODULE"));

        // photoDel finds the file by its name and removes it from the shared list.
        link("aspn://photoDel?imgNm=" + shot.getName());
        assertEquals(0, Globals.getInstance().getPhotoFile().size());
    }

    @Test
    public void aCroppedGalleryPhotoIsTheOneAttached() throws Exception {
        openDetail("/project/claim/mobile/claimDetail.do?claim=1");
        link("aspn://photo?count=1");
        detail.findViewById(R.id.btn_photo_gallery).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "p1.png");
        Uri media = detail.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = detail.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            writePng(new File(c.getString(0)));
        }
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
        settle();
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop result is 3x5 while the picked image is 8x8, so a width of 3 below proves the
        // cropped file, not the original, was attached.
        try (FileOutputStream out = new FileOutputStream(cropped)) { // the crop app writes its 3x5 result
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        assertTrue(last().startsWith("javascript: fnMobileSetImg('"));
        assertEquals(1, Globals.getInstance().getPhotoFile().size());
        assertEquals(3, BitmapFactory.decodeFile(Globals.getInstance().getPhotoFile().get(0).getPath()).getWidth());
    }

    /**
     * Writes an 8x8 PNG and first creates the missing parent folders.
     */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void severalPhotosArePickedInTheGallery() throws Exception {
        openDetail("/project/claim/mobile/claimDetail.do?claim=1");
        // Two PNGs in the public Pictures folder give the app's gallery one folder with two
        // photos.
        writePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png"));
        writePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b.png"));
        // With count=3, the gallery button opens the app's own gallery activity, marked with type
        // "web", rather than a pick intent.
        link("aspn://photo?count=3");
        detail.findViewById(R.id.btn_photo_gallery).performClick();
        Activity gallery = follow(detail);
        assertEquals("web", gallery.getIntent().getStringExtra("type"));
        ListView folders = gallery.findViewById(R.id.lv_gallery_folder);
        folders.performItemClick(null, 0, 0);
        GridView photos = gallery.findViewById(R.id.gv_gallery_photo);
        // populateItems makes the GridView create its child views, so getChildAt returns cells to
        // click.
        shadowOf(photos).populateItems();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        gallery.findViewById(R.id.btn_gallery_confirm).performClick();
        // The gallery's result is delivered by hand with the gallery's own result code. Two photos
        // are picked, which is below the limit of three, and both land in the list.
        shadowOf(detail).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), null);
        settle();
        assertEquals(2, Globals.getInstance().getPhotoFile().size());

        // Unlike the earlier submitFail with no photos, this one empties the two picked files.
        link("aspn://submitFail");
        assertEquals(0, Globals.getInstance().getPhotoFile().size());
    }

    @Test
    public void backKeyClosesLayersAsksOnEditPagesAndPageDialogsAnswerTheScript() throws Exception {
        openDetail("/project/claim/mobile/claimEdit.do?claim=1");
        // After goBack, the back key calls fnBackList instead of closing the screen, and the zoom
        // close button stays hidden.
        link("aspn://goBack");
        detail.onBackPressed();
        assertEquals("javascript: fnBackList();", last());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_photo_zoom_close).getVisibility());
        // With the photo layer open, back only hides the layer.
        link("aspn://photo?count=2");
        detail.onBackPressed();
        assertEquals(View.GONE, detail.findViewById(R.id.rl_photo_dialog).getVisibility());
        // After fnBackTarget, back calls fnBackTarget. After the second fnBackTarget below, back
        // instead asks whether to cancel the edit, and confirming finishes the screen.
        link("aspn://fnBackTarget");
        // under Robolectric a javascript: load replaces the web view's original URL; put the page back
        web.loadUrl(Globals.hostUrl + "/project/claim/mobile/claimEdit.do?claim=1");
        detail.onBackPressed();
        assertEquals("javascript: fnBackTarget();", last());
        link("aspn://fnBackTarget");

        web.loadUrl(Globals.hostUrl + "/project/claim/mobile/claimEdit.do?claim=1");
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        assertEquals(app().getString(R.string.edit_cancel), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_ok).performClick();
        assertTrue(detail.isFinishing());

        // An alert shows its message with the cancel button hidden, and OK confirms it. Cancel on
        // a confirm gives false, and back on the dialog cancels the JsResult.
        JsResult alert = jsResult(), confirm = jsResult();
        shadowOf(web).getWebChromeClient().onJsAlert(web, null, "저장되었습니다.", alert);
        assertEquals("저장되었습니다.", dialogText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_cancel).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_ok).performClick();
        assertTrue(alert.getResult());
        shadowOf(web).getWebChromeClient().onJsConfirm(web, null, "삭제하시겠습니까?", confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_cancel).performClick();
        assertFalse(confirm.getResult());
        JsResult backed = jsResult();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, null, "삭제하시겠습니까?", backed);
        ShadowDialog.getLatestDialog().onBackPressed();
        settle();
        assertTrue(shadowOf(backed).wasCancelled());
    }

    /**
     * Reads the message text of the dialog shown most recently.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    private static JsResult jsResult() {
        // The receiver does nothing, so confirm and cancel only record the result that the test
        // reads.
        return new JsResult(r -> { });
    }
}
