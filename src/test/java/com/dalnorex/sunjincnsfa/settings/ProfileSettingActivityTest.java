/*
 * Robolectric tests of the profile screen reached from Home, run against a local test server that
 * is started before each test and stopped after it. Each test logs in as sfa01, opens the profile
 * and plays the gallery, camera, crop or logout flow by handing activity results back through the
 * shadow activity. The checks read the server's stored employee and attachment data, the photo
 * view's URL and the saved login preferences. Test photos are written to disk by two helpers, and
 * their decoded sizes are read without loading any pixels.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The employee's profile from Home's user line: the user's data, a new photo, logout. */
@RunWith(RobolectricTestRunner.class)
// NATIVE graphics' BitmapFactory.decodeFile needs --add-opens java.base/java.io on JDK 17; LEGACY decodes real sizes too.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProfileSettingActivityTest {
    /**
     * The controller is kept so the first test can take Home through pause, stop and destroy. home
     * is its activity, which opens the profile and must finish on logout.
     */
    private ActivityController<HomeActivity> homeScreen;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        homeScreen = AppTestSupport.loginHome("sfa01");
        home = homeScreen.get();
    }

    @After
    public void tearDown() {
        // Paired with startServer in setUp, so no test leaves a server running for the next one.
        AppTestSupport.stopServer();
    }

    /** A 40x20 JPEG whose EXIF says it was taken turned 90 degrees. */
    private static void sidewaysJpeg(File file) throws Exception {
        // The path may come from the media store's DATA column, whose folder need not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is 40 wide and 20 high, so a 90-degree turn should give 20 by 40, as the
            // first test asserts for the crop input.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is written only after the JPEG stream is closed. saveAttributes rewrites the
        // file in place with orientation ROTATE_90.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** A 1000x1000 PNG of noise, over 2 MB. */
    private static void bigPng(File file) throws Exception {
        // With seed 1 the noise is the same on every run. Each pixel is opaque with a random
        // 24-bit colour, and such noise barely compresses, so the 1000x1000 PNG exceeds the
        // 2,000,000 bytes checked later.
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no bitmap but fills outWidth and
        // outHeight, which is all the size checks need.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    @Test
    public void profileShowsTheUserAndAGalleryPhotoIsRotatedCroppedAndUploaded() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        assertTrue(profile instanceof ProfileSettingActivity);
        assertEquals("김민준", text(profile, R.id.tv_profile_setting_user_name));
        assertEquals("대리", text(profile, R.id.tv_profile_setting_grade));
        assertEquals("서울사료팀", text(profile, R.id.tv_profile_setting_team));
        assertEquals("02-3456-1001", text(profile, R.id.tv_profile_setting_bizcall));
        assertEquals("010-2345-1001", text(profile, R.id.tv_profile_setting_mobile));
        assertEquals("mjkim@dalnorex.example", text(profile, R.id.tv_profile_setting_email));

        // Tapping the photo area shows the choice layer. Choosing the gallery hides it again and
        // starts a pick intent.
        profile.findViewById(R.id.rl_profile_setting_photo).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_photo_dialog).getVisibility());
        profile.findViewById(R.id.btn_photo_gallery).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.rl_photo_dialog).getVisibility());
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery app hands back the media URI of a photo taken sideways.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "p1.jpg");
        // Robolectric's media provider gives the new row a DATA file path. The test writes the
        // sideways JPEG there, so the screen finds a real file behind the returned URI.
        Uri media = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = profile.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            sidewaysJpeg(new File(c.getString(0)));
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Before starting the crop, the screen has already written the turned image to the crop
        // output: 40x20 turned 90 degrees is 20 wide and 40 high.
        Uri cropped = crop.getParcelableExtra("output");
        assertEquals(20, size(cropped.getPath()).outWidth);
        assertEquals(40, size(cropped.getPath()).outHeight);
        // With the server slowed by 1000 ms and only 200 ms idled, the upload has not finished, so
        // the photo view must not yet point at the cropped file. join and settle then let the
        // response arrive and be applied.
        Thread slow = AppTestSupport.slowServer(1000); // the screen does not wait for the upload
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(String.valueOf(((NetworkImageView) profile.findViewById(R.id.niv_profile_setting_user_photo)).getImageURL()).contains(cropped.getLastPathSegment()));
        slow.join();
        AppTestSupport.settle();

        // The first employee entry belongs to sfa01. Its FILE_URL must name the cropped file, the
        // newest attachment must carry module "9", and the photo view must show hostUrl plus that
        // FILE_URL.
        JSONObject user = AppTestSupport.server.data().getJSONArray("employees").getJSONObject(0);
        assertEquals("sfa01", user.getString("USER_ID"));
        String fileUrl = user.getString("FILE_URL");
        assertTrue(fileUrl, fileUrl.contains("&name=" + cropped.getLastPathSegment()));
        JSONArray attachments = AppTestSupport.server.data().getJSONArray("attachments");
        assertEquals("9", attachments.getJSONObject(attachments.length() - 1).getString("MODULE"));
        assertEquals(Globals.hostUrl + fileUrl, ((NetworkImageView) profile.findViewById(R.id.niv_profile_setting_user_photo)).getImageURL());

        // Home closes, clearing the app's state, and a customer, who has no employee entry, logs in next
        homeScreen.pause().stop().destroy();
        // After Home is destroyed, a second login with a different account must still fill Home's
        // user line.
        assertEquals("(주)한빛축산", text(AppTestSupport.loginHome("cust01").get(), R.id.tv_login_user_info));
    }

    @Test
    public void aLargeCameraPhotoIsShrunkBeforeTheCrop() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        profile.findViewById(R.id.rl_profile_setting_photo).performClick();
        profile.findViewById(R.id.btn_photo_camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        bigPng(new File(output.getPath()));
        assertTrue(new File(output.getPath()).length() > 2000000);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The crop works on the same file the camera wrote, and that file was rewritten
        // beforehand: 1000 pixels wide became 250.
        assertEquals(output, crop.getParcelableExtra("output"));
        assertEquals(250, size(output.getPath()).outWidth);

        // with no cached entry for the user (the profile shows its defaults then) the upload still shows the photo
        Globals.getInstance().getUserDataMap().remove(PreferenceUtil.getInstance(profile).getUserCompanyId());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        AppTestSupport.settle();
        String fileUrl = AppTestSupport.server.data().getJSONArray("employees").getJSONObject(0).getString("FILE_URL");
        assertEquals(Globals.hostUrl + fileUrl, ((NetworkImageView) profile.findViewById(R.id.niv_profile_setting_user_photo)).getImageURL());
    }

    @Test
    public void logoutClearsTheLoginAndClosesEveryScreen() throws Exception {
        Activity profile = AppTestSupport.openProfile(home);
        PreferenceUtil prefs = PreferenceUtil.getInstance(profile);
        profile.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_cancel).performClick();
        assertEquals("sfa01", prefs.getUserId());
        assertFalse(profile.isFinishing());

        profile.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        assertEquals(profile.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getUserPw());
        assertEquals("", prefs.getLoginUrl());
        assertEquals("", prefs.getPushId());
        assertTrue(profile.isFinishing());
        assertTrue(home.isFinishing());
    }
}
