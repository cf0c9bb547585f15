/*
 * Displays the signed-in user's profile from the global user data map, keyed by the stored company
 * user id, and lets the user log out or replace the profile photo. Tapping the photo area shows an
 * in-layout camera or gallery chooser. The chosen picture lands in a file made by PhotoUtil, whose
 * Uri is kept in mProfilePhotoUri. It is shrunk, rotated, passed to a crop activity that writes
 * back to that Uri, and then uploaded as multipart data. A successful reply updates the cached
 * user entry and the shown image. The activity stays in Globals.mActivityList while alive so
 * LogoutDialog can finish it.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PhotoUtil;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends Activity implements View.OnClickListener {
    private PreferenceUtil mPreference;
    private Globals mGlobals;

    private RelativeLayout rl_profile_setting_photo;
    private NetworkImageView niv_profile_setting_user_photo;
    private TextView tv_profile_setting_user_name;
    private TextView tv_profile_setting_grade;
    private TextView tv_profile_setting_team;
    private TextView tv_profile_setting_bizcall;
    private TextView tv_profile_setting_mobile;
    private TextView tv_profile_setting_email;
    private Button btn_logout;

    //사진처리 영역
    private View dialog_photo_bg;
    private RelativeLayout rl_photo_dialog;
    private Button btn_photo_camera;
    private Button btn_photo_gallery;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera, gallery and crop results apart.
     */
    private final int CAMERA_RESULTCODE = 1001;
    private final int GALLERY_RESULTCODE = 1002;
    private final int CROP_RESULTCODE = 1003;
    /**
     * Uri of the working photo file. It is set before launching the camera or during gallery
     * handling, and read when later results arrive. Being static, it is shared by every instance
     * and outlives a recreated activity object while the process lives.
     */
    private static Uri mProfilePhotoUri;

    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);

        Globals.mActivityList.add(this);
        mPreference = PreferenceUtil.getInstance(this);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled camera, gallery or crop results stop here. Nothing is resized or uploaded, and
        // mProfilePhotoUri keeps its last value.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case GALLERY_RESULTCODE:

                // Resolves the picked content Uri to a File before mProfilePhotoUri is replaced
                // below.
                File galleryFile = PhotoUtil.getImageFile(this, data.getData());

                mProfilePhotoUri = data.getData();


                // 갤러리에서 선택된 사진의 절대경로를 선언한 파일에 복사
                mProfilePhotoUri = PhotoUtil.createSaveCropFile(this);
                // The copy goes into a fresh app-created file, so the resize, rotate and crop
                // steps rewrite that file and not the picked gallery image.
                File tempFile = new File(mProfilePhotoUri.getPath());
                PhotoUtil.copyFile(galleryFile, tempFile);

                // 파일의 사이즈를 줄여서 선언한파일에 저장
                photoReFactoring(tempFile);

            // The gallery case has no break, so it continues here and its copied file is resized a
            // second time and cropped the same way as a camera shot. For a camera shot, the camera
            // app has written the picture to the Uri set in callCamera.
            case CAMERA_RESULTCODE:
                Intent cropIntent;
                photoReFactoring(new File(mProfilePhotoUri.getPath()));

                cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(mProfilePhotoUri, "image/*");
                // The crop output overwrites the same file. The aspect values of 1 and output
                // sizes of 256 ask for a square 256 by 256 result, which returns as
                // CROP_RESULTCODE.
                cropIntent.putExtra("output", mProfilePhotoUri);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);
                startActivityForResult(cropIntent, CROP_RESULTCODE);
                break;
            case CROP_RESULTCODE:

                // After cropping, the path of mProfilePhotoUri names the finished image to upload.
                String imagePath = mProfilePhotoUri.getPath();

                // 선택한 사진을 서버로 전송
                File sendImage = new File(imagePath);
                sendPhotoFile(sendImage);
                break;
        }
    }

    /**
     * Shrinks large photos and fixes their rotation in place. The size test uses the given file,
     * but decoding, rotation and writing all use the path of mProfilePhotoUri, and every caller
     * here passes that same file. For example, a 1,500,000-byte file is over 1,000,000 but not
     * over 2,000,000, so photoResize gets 2. A 2,500,000-byte file gets 4, and an 800,000-byte
     * file is decoded at full size.
     */
    private void photoReFactoring(File selectePhoto) {
        Bitmap photoBitmap;
        if (selectePhoto.length() > 2000000) {
            photoBitmap = PhotoUtil.photoResize(mProfilePhotoUri.getPath(), 4);
        } else if (selectePhoto.length() > 1000000) {
            photoBitmap = PhotoUtil.photoResize(mProfilePhotoUri.getPath(), 2);
        } else {
            photoBitmap = BitmapFactory.decodeFile(mProfilePhotoUri.getPath());
        }

        photoBitmap = PhotoUtil.setPhotoRotate(mProfilePhotoUri.getPath(), photoBitmap);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(mProfilePhotoUri.getPath());
            // The result overwrites the file it was read from. PNG is lossless, so Bitmap.compress
            // ignores the quality value of 80.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        mImageLoader = VolleySingleton.getInstance(this).getImageLoader();

        mGlobals = Globals.getInstance();
        rl_profile_setting_photo = (RelativeLayout) findViewById(R.id.rl_profile_setting_photo);

        niv_profile_setting_user_photo = (NetworkImageView) findViewById(R.id.niv_profile_setting_user_photo);
        tv_profile_setting_user_name = (TextView) findViewById(R.id.tv_profile_setting_user_name);
        tv_profile_setting_grade = (TextView) findViewById(R.id.tv_profile_setting_grade);
        tv_profile_setting_team = (TextView) findViewById(R.id.tv_profile_setting_team);
        tv_profile_setting_bizcall = (TextView) findViewById(R.id.tv_profile_setting_bizcall);
        tv_profile_setting_mobile = (TextView) findViewById(R.id.tv_profile_setting_mobile);
        tv_profile_setting_email = (TextView) findViewById(R.id.tv_profile_setting_email);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        //사진선택 다이얼로그 창
        dialog_photo_bg = findViewById(R.id.dialog_photo_bg);
        rl_photo_dialog = (RelativeLayout) findViewById(R.id.rl_photo_dialog);
        btn_photo_camera = (Button) findViewById(R.id.btn_photo_camera);
        btn_photo_gallery = (Button) findViewById(R.id.btn_photo_gallery);

        rl_profile_setting_photo.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_photo_camera.setOnClickListener(this);
        btn_photo_gallery.setOnClickListener(this);

        // Profile views are filled only when the map has an entry for the stored company id;
        // otherwise they keep their layout defaults. The photo URL is Globals.hostUrl followed by
        // the entry's file_url.
        if (mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()) != null) {
            niv_profile_setting_user_photo.setImageUrl(Globals.hostUrl + mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getFile_url(), mImageLoader);
            tv_profile_setting_user_name.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getUserNm());
            tv_profile_setting_grade.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getJob_grade());
            tv_profile_setting_team.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getName());
            tv_profile_setting_bizcall.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getBizCall());
            tv_profile_setting_mobile.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getPhone());
            tv_profile_setting_email.setText(mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).getEmail());
        }
    }

    /**
     * Uploads the cropped image to the AppUserFile.do path on Globals.hostUrl. The user's company
     * id and a MODULE value of "9" go as text parts, and the file goes under the name fileList.
     */
    private void sendPhotoFile(File imageFile) {
        HashMap<String, String> stringPart = new HashMap<>();
        HashMap<String, File> filePart = new HashMap<>();

        stringPart.put("user_id", mPreference.getUserCompanyId());
        stringPart.put("MODULE", "9");

        //Add Image to Multipart
        filePart.put("fileList", imageFile);

        HttpMultipartSender multipartPost = new HttpMultipartSender(this, Globals.hostUrl + "/sys/attach/AppUserFile.do", stringPart, filePart) {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A null or empty response only shows the server_response_null toast.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // JSONObject.get throws JSONException when a key is absent. A reply
                        // without resCd, fileUrl or resMsg therefore ends in the catch below with
                        // no toast.
                        if (!TextUtils.isEmpty(jsonObject.get("resCd").toString())) {
                            // Success needs resCd to be the string "0000", and a numeric value
                            // would not equal it. Any other code shows the server's resMsg.
                            if (jsonObject.get("resCd").equals("0000")) {
                                // The cached user entry, when there is one, takes the new photo URL.
                                if (mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()) != null) {
                                    mGlobals.getUserDataMap().get(mPreference.getUserCompanyId()).setFile_url(jsonObject.get("fileUrl").toString());
                                    mGlobals.changeProfilePhoto = true;
                                }
                                // The displayed photo updates even when no cached user entry
                                // exists.
                                niv_profile_setting_user_photo.setImageUrl(Globals.hostUrl + jsonObject.get("fileUrl").toString(), mImageLoader);

                                PhotoUtil.setCncFolder();
                            } else {
                                Toast.makeText(ProfileSettingActivity.this, jsonObject.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProfileSettingActivity.this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The response is handled when the upload finishes.
        multipartPost.execute(null, null, null);
    }

    private void callCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //이미지 파일을 생성하고 절대 경로를 사진앱에 전달한다.
        mProfilePhotoUri = PhotoUtil.createSaveCropFile(this);
        // The file is created before launch and its Uri is passed as EXTRA_OUTPUT. The camera app
        // saves the picture there, and the CAMERA result reads it back through mProfilePhotoUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mProfilePhotoUri);
        startActivityForResult(intent, CAMERA_RESULTCODE);

    }

    /**
     * 앨범에서 사진을 선택하도록 갤러리를 호출한다.
     */
    private void callAlbum() {

        // The picked image comes back as the result's data Uri and is handled in the GALLERY case.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, GALLERY_RESULTCODE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the list on destroy keeps LogoutDialog from finishing an activity that is
        // already gone.
        Globals.mActivityList.remove(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo chooser overlay when it is showing, and only otherwise
        // leaves the activity.
        if (rl_photo_dialog.getVisibility() == View.VISIBLE) {
            dialog_photo_bg.setVisibility(View.GONE);
            rl_photo_dialog.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_profile_setting_photo:
                dialog_photo_bg.setVisibility(View.VISIBLE);
                rl_photo_dialog.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_logout:
                LogoutDialog dialog = new LogoutDialog(this);
                dialog.show();
                break;
            case R.id.btn_photo_camera:
                // The overlay is hidden before the camera or gallery is launched, so it is not
                // showing on return.
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);

                callCamera();

                break;
            case R.id.btn_photo_gallery:
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);

                callAlbum();
                break;
        }
    }
}
