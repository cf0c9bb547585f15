package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.dept.detail.UserDetailActivity;
import com.dalnorex.sunjincnsfa.gallery.GalleryFolderActivity;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.session.SessionLogout;
import com.dalnorex.sunjincnsfa.utils.PhotoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Shared singleton, fetched in initView; it carries urls and titles from other screens and the
     * photo lists kept between picks.
     */
    private Globals mGlobals;

    private WebView wv_detail;

    private TextView tv_detail_title;
    /**
     * Address picked in initView from Globals; onBackPressed later overwrites it with the
     * WebView's current original URL.
     */
    private String mUrl;
    private String mTitle;
    /**
     * Name of the last download, set by the DownloadListener or the fileDownload command;
     * startFileContent opens Downloads/mFileName, so a later download changes which file opens.
     */
    private String mFileName;
    /**
     * Path appended to Globals.hostUrl for the upload, taken from the photoSubmit command's
     * actionUrl parameter.
     */
    private String mSubmitUrl;
    /**
     * The first three are form fields of the upload and come from photoSubmit; mDelImgId comes
     * from photoDel and names the file to drop.
     */
    private String mAttachGrpNo, mModuleNo, mDelSeq, mDelImgId;
    /**
     * The page's "count" value; 1 picks single-photo mode (system picker, then crop), and any
     * other value uses GalleryFolderActivity and adds several photos at once.
     */
    private int mPhotoCount;
    /**
     * mQrState is set when the screen opens with a qrUrl extra and turns off fnBackTarget back
     * handling; mWrite comes from the "write" extra and selects writeUrl.
     */
    private boolean mQrState, mWrite;
    /**
     * Bitmap produced by setPhotoResized or by decoding the crop output, compressed afterwards in
     * the background thread.
     */
    private Bitmap mPhotoBitmap;
    /**
     * Parallel to mArrPhotoFile: entry i is the Base64 PNG of file i, and onPostExecute sends them
     * to the page in pairs.
     */
    private ArrayList<String> mArrPhotoEncoded;
    private ArrayList<File> mArrPhotoFile;
    private File mPhotoFile;
    /**
     * Chooses the branch in addPhotoThumbAsyncTask; onActivityResult sets it before starting the
     * task.
     */
    private int mPhotoType;
    /**
     * File address where the camera or the crop app writes its image, read back through getPath();
     * being static, it is shared by every instance, so onCreate resets it.
     */
    private static Uri mPhotoUri;
    /**
     * Holds only the latest spinner, since each getLoadingCircleDialog call replaces it.
     */
    private ProgressDialog mProgress;
    private ImageView line_title;
    private View dialog_photo_bg;
    private RelativeLayout rl_photo_dialog;
    private Button btn_photo_camera, btn_photo_gallery, btn_photo_zoom_close;

    /**
     * Fetched in onCreate; the next three fields are filled by downloadFileAsyncTask, and latestId
     * stays -1 until the first enqueue.
     */
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private Uri urlToDownload;
    private long latestId = -1;

    /**
     * Request codes; GALLERY_RESULTCODE and PHOTO_ADD_CANCEL are also compared with the result
     * code, so a picker activity can return them as its result.
     */
    private final int CAMERA_RESULTCODE = 1001;
    private final int GALLERY_RESULTCODE = 1002;
    private final int PHOTO_ADD_CANCEL = 1005;
    private final int CROP_RESULTCODE = 1006;

    /**
     * Toggled by the fnBackTarget command; while true, back calls the page's fnBackTarget instead
     * of leaving.
     */
    private boolean mBackKeyControll = false;
    /**
     * Set to true by the googleLogin command.
     */
    private boolean mGoogleLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the title and write extras and clears the static photo address before initView,
        // because initView already uses mWrite to choose the URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdetail);
        // Removed from the list again in onDestroy.
        Globals.mActivityList.add(this);

        mTitle = getIntent().getStringExtra("title");
        mWrite = getIntent().getBooleanExtra("write", false);
        // Static field, so an address left by an earlier instance would otherwise carry over.
        mPhotoUri = null;

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Checks run in a fixed order: the cancel result first, then gallery by request or result
        // code, then camera and crop; each matching case sets mPhotoType and starts the thumbnail
        // task.
        super.onActivityResult(requestCode, resultCode, intent);
        // A new list for each result, so encoded strings from the previous batch are dropped
        // before the task fills it.
        mArrPhotoEncoded = new ArrayList<String>();
        mArrPhotoEncoded.clear();

        // A PHOTO_ADD_CANCEL result stops here whatever the request was, and no task starts.
        if (resultCode == PHOTO_ADD_CANCEL) {
            Toast.makeText(this, R.string.photo_attach_cancel, Toast.LENGTH_SHORT).show();
            return;

        } else if (requestCode == GALLERY_RESULTCODE || resultCode == GALLERY_RESULTCODE) {
            mPhotoType = GALLERY_RESULTCODE;
            if (requestCode == GALLERY_RESULTCODE && resultCode != GALLERY_RESULTCODE) {
                // With no intent there is no picked image, so the method returns without starting
                // the task.
                if (intent == null) {
                    return;
                }
                mArrPhotoEncoded.clear();
                // A single pick replaces the attachments rather than adding to them.
                mGlobals.getPhotoFile().clear();

                mPhotoUri = intent.getData();
                mPhotoFile = PhotoUtil.getImageFile(WebDetailActivity.this, mPhotoUri);

                // The resolved path is appended to the gallery list, which the task's gallery
                // branch reads.
                mGlobals.getGalleryPhoto().add(mPhotoFile.getPath());
            }
            addPhotoThumbAsyncTask();

        } else if (requestCode == CAMERA_RESULTCODE) {
            mPhotoType = CAMERA_RESULTCODE;
            // In single-photo mode a new shot replaces any earlier attachments.
            if (mPhotoCount == 1) {
                mArrPhotoEncoded.clear();
                mGlobals.getPhotoFile().clear();
            }
            addPhotoThumbAsyncTask();

        } else if (requestCode == CROP_RESULTCODE) {
            mPhotoType = CROP_RESULTCODE;
            addPhotoThumbAsyncTask();
        }
    }

    private void initView() {
        // Globals must be fetched first, since every later step reads it.
        mGlobals = Globals.getInstance();
        if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {
            // The push menu id is consumed here, so it applies only once.
            mGlobals.pushMenuId = null;
        }
        tv_detail_title = findViewById(R.id.tv_detail_title);
        btn_photo_zoom_close = findViewById(R.id.btn_photo_zoom_close);
        btn_photo_zoom_close.setOnClickListener(this);

        wv_detail = findViewById(R.id.wv_detail);
        wv_detail.getSettings().setJavaScriptEnabled(true);
        wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_detail.getSettings().setUseWideViewPort(true);
        wv_detail.getSettings().setLoadWithOverviewMode(true);
        wv_detail.getSettings().setBuiltInZoomControls(true);
        wv_detail.getSettings().setSupportZoom(true);
        wv_detail.getSettings().setDomStorageEnabled(true);
        wv_detail.getSettings().setDatabaseEnabled(true);
        wv_detail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_detail.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        wv_detail.setWebChromeClient(new CncWebChromClient(WebDetailActivity.this));
        wv_detail.setWebViewClient(new CncWebViewDetailClient());

        // A title left in Globals takes priority over the intent's title and is cleared, so the
        // next detail screen does not reuse it.
        if (!TextUtils.isEmpty(mGlobals.detailTitle)) {
            tv_detail_title.setText(mGlobals.detailTitle);
            mGlobals.detailTitle = null;
        } else {
            tv_detail_title.setText(mTitle);
        }
        // Set up before any page loads, so downloads the page starts directly are already caught.
        initWebViewDownload();

        line_title = findViewById(R.id.line_title);
        dialog_photo_bg = findViewById(R.id.dialog_photo_bg);
        rl_photo_dialog = findViewById(R.id.rl_photo_dialog);
        btn_photo_camera = findViewById(R.id.btn_photo_camera);
        btn_photo_gallery = findViewById(R.id.btn_photo_gallery);
        btn_photo_camera.setOnClickListener(this);
        btn_photo_gallery.setOnClickListener(this);


        // openGoogleFile uses detailUrl as a full address without the host prefix, lets the screen
        // rotate and shows the close button; write mode and the default both add Globals.hostUrl
        // in front.
        if (mGlobals.openGoogleFile) {
            mUrl = mGlobals.detailUrl;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            tv_detail_title.setText(getResources().getString(R.string.reference_str));
            btn_photo_zoom_close.setVisibility(View.VISIBLE);

        } else if (mWrite) {
            mUrl = Globals.hostUrl + mGlobals.writeUrl;

        } else {
            mUrl = Globals.hostUrl + mGlobals.detailUrl;
        }

        Intent intent = getIntent();
        String qrUrl = intent.getStringExtra("qrUrl");
        String newNoticeUrl = intent.getStringExtra("newNoticeUrl");
        // A qrUrl extra (full address) or a newNoticeUrl extra (path under the host) is loaded
        // instead of mUrl, with its own title.
        if (qrUrl != null) {
            wv_detail.loadUrl(qrUrl);
            mQrState = true;
            // The static flag on WebFragment is set as well as this screen's own.
            WebFragment.mQrState = true;
            tv_detail_title.setText(getResources().getString(R.string.search_qrcode));
        } else if (newNoticeUrl != null) {
            wv_detail.loadUrl(Globals.hostUrl + newNoticeUrl);
            tv_detail_title.setText(getResources().getString(R.string.common_current_notice));
        } else {
            wv_detail.loadUrl(mUrl);
        }
        // detailUrl is consumed once, so a later screen does not reuse it.
        mGlobals.detailUrl = null;

        // Both lists exist before any photo action, since the bridge commands and the task use
        // them.
        mArrPhotoEncoded = new ArrayList<String>();
        mArrPhotoFile = new ArrayList<File>();
    }

    private void downloadFileAsyncTask(final String url) {
        // Only the enqueue runs off the UI thread; it uses the thread pool, so it does not wait
        // behind AsyncTasks started with execute(), which run one at a time.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                urlToDownload = Uri.parse(url);

                request = new DownloadManager.Request(urlToDownload);
                request.setTitle(mFileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Log.e("SONG", "mFileName = " + mFileName);
                // mFileName was already cut down to a plain name by fileNameOnly in the
                // fileDownload command.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The Downloads folder is created if it is missing before the request is queued.
                file.mkdirs();

                // The id of this request is kept; completion is handled by mCompleteReceiver.
                latestId = downloadManager.enqueue(request);

                return "";
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initWebViewDownload() {
        // Handles downloads the page starts itself rather than through a fileDownload command;
        // every exception is caught at the end, and then nothing is queued.
        wv_detail.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // The header is URL-decoded first, so attachment; filename=%22a%20b.pdf%22
                    // becomes attachment; filename="a b.pdf" and parses to "a b.pdf"; URLDecoder
                    // also turns '+' into a space.
                    String decodeUrl = URLDecoder.decode(contentDisposition, "UTF-8");
                    // If the header does not match the pattern, mFileName becomes null and the
                    // split below throws, so that download is skipped.
                    mFileName = fileNameOnly(parseContentDisposition(decodeUrl));
                    String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    File dirFile = new File(saveDir);
                    if(!dirFile.exists()) {
                        // mkdir creates only the last level of the folder path.
                        dirFile.mkdir();
                    }

                    File file = new File(saveDir + mFileName);
                    Uri uri = null;
                    try {
                        // If building a file address throws, a FileProvider content address for
                        // the same file is used instead.
                        uri = Uri.fromFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = FileProvider.getUriForFile(WebDetailActivity.this, "com.dalnorex.sunjincnsfa.provider", file);
                        Log.e("SONG", "FileProvider.getUriForFile() = " + uri.toString());
                    }

                    Log.e("SONG", "saveDir + mFileName = " + saveDir + mFileName);

                    // The extension is the text after the last dot: "report.final.PDF" gives
                    // "pdf"; a name with no dot gives the whole name, and the MIME lookup then
                    // usually returns null.
                    String[] pathSplit = mFileName.split("\\.");

                    String extension = pathSplit[pathSplit.length - 1].toLowerCase() ;

                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    DownloadManager downloadmanager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri2 = Uri.parse(url);
                    String type = mime.getMimeTypeFromExtension(extension);
                    DownloadManager.Request request = new DownloadManager.Request(uri2);

                    request.setTitle(mFileName);
                    request.setDescription(url);
                    request.setMimeType(type);
                    // The file is written to Downloads/mFileName, the same path startFileContent
                    // opens on completion.
                    request.setDestinationUri(uri);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadmanager.enqueue(request);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Matches "attachment", a semicolon and "filename=" with optional spaces and quotes, then
     * captures up to the next quote: attachment; filename="x.pdf" gives x.pdf, but the unquoted
     * attachment; filename=x.pdf; size=3 gives "x.pdf; size=3". Matching is case-sensitive, so
     * "Attachment" or "inline" do not match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");

    /**
     * Uses find(), so the match may start anywhere in the header; the first capture is returned
     * and null is returned when nothing matches.
     */
    static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps only the last path part: "a/b/c.txt" and "../c.txt" both give "c.txt", "." and ".."
     * give an empty string, and null stays null; this keeps folder parts out of the name used
     * under Downloads.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    private void sessionLogout() {
        new SessionLogout(this) {
            // Result code "0000" reloads the page; any other code shows resMsg, and a missing key
            // or unreadable reply is only logged.
            @Override
            protected void onPostExecute(String jsonString) {
                super.onPostExecute(jsonString);
                try {
                    // A failed request gives null, handled like an unreadable reply.
                    JSONObject jsonObject = new JSONObject(jsonString == null ? "" : jsonString);
                    String resCd = jsonObject.getString("resCd");
                    if (resCd.equals("0000")) {
                        wv_detail.reload();
                    } else {
                        Toast.makeText(WebDetailActivity.this, jsonObject.getString("resMsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * The spinner cannot be cancelled by the user, so it stays until the photo task or the upload
     * dismisses it.
     */
    private void getLoadingCircleDialog(String message) {
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(message);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private void callCamera() {
        // PhotoUtil supplies the target file address; the camera writes the full image there, and
        // the camera branch of the task reads it back through mPhotoUri.getPath().
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoUri = PhotoUtil.createSaveCropFile(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, CAMERA_RESULTCODE);
    }

    private void callAlbum() {

        // One photo uses the system image picker; any other count opens the in-app
        // GalleryFolderActivity with type "web". Both use GALLERY_RESULTCODE, so the gallery
        // branch of onActivityResult handles either.
        if (mPhotoCount == 1) {
            Intent albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(albumIntent, GALLERY_RESULTCODE);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(this, GalleryFolderActivity.class);
            intent.putExtra("type", "web");
            startActivityForResult(intent, GALLERY_RESULTCODE);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

    }

    private void newContentsSubmit() {
        // Sends MODULE, ATTACH_GRP_NO and DEL_SEQ with every file in the shared photo list to host
        // + mSubmitUrl.
        HashMap<String, String>[] map = new HashMap[1];
        map[0] = new HashMap<String, String>();
        HashMap<String, File>[] map_file = new HashMap[1];
        map_file[0] = new HashMap<String, File>();

        map[0].put("MODULE", mModuleNo);
        map[0].put("ATTACH_GRP_NO", mAttachGrpNo);
        map[0].put("DEL_SEQ", mDelSeq);

        // Files are keyed by name, so when two files share a name only the later one is sent.
        for (int i=0; i<mGlobals.getPhotoFile().size(); i++) {
            map_file[0].put(mGlobals.getPhotoFile().get(i).getName(), mGlobals.getPhotoFile().get(i));
        }
        // The reply is handled when the upload finishes; the progress dialog stays up till then.
        new HttpMultipartSender(WebDetailActivity.this, Globals.hostUrl+mSubmitUrl, map[0], map_file[0]) {
            @Override
            protected void onPostExecute(String resData) {
                super.onPostExecute(resData);
                try {
                    if (!TextUtils.isEmpty(resData)) {
                        JSONObject jsonObject = new JSONObject(resData);
                        // A missing resCd throws JSONException, which is caught, so the spinner
                        // below is still dismissed.
                        if (!TextUtils.isEmpty(jsonObject.get("resCd").toString())) {
                            // get() returns the raw value, so only the JSON string "0000" matches;
                            // a numeric 0 does not.
                            if (jsonObject.get("resCd").equals("0000")) {
                                // On success the page's fnFileSubmitYn is called and
                                // PhotoUtil.setCncFolder runs.
                                wv_detail.loadUrl("javascript: fnFileSubmitYn();");
                                PhotoUtil.setCncFolder();
                            } else {
                                Toast.makeText(WebDetailActivity.this, jsonObject.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Drops every attached file whose name equals mDelImgId; the gallery path list is left as it
     * is.
     */
    private void removePhotoFile() {
        for (int i=0; i<mGlobals.getPhotoFile().size(); i++) {
            if (mGlobals.getPhotoFile().get(i).getName().equals(mDelImgId)) {
                mGlobals.getPhotoFile().remove(i);
                // Stepping back keeps the index on the element that moved into the removed slot:
                // with names [a,b,b,c] and b to delete, i=1 removes b to give [a,b,c], i goes back
                // to 1 and the second b is removed as well.
                i--;
            }
        }
    }

    private void addPhotoThumbAsyncTask() {
        // The spinner shows on the UI thread, doInBackground fills the two parallel lists by
        // mPhotoType, and onPostExecute passes them to the page; execute() runs it on the serial
        // executor.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                getLoadingCircleDialog(getResources().getString(R.string.photo_attach));
            }
            @Override
            protected String doInBackground(Void... voids) {
                String resData = null;
                // Only the file list is cleared here; the encoded list was replaced in
                // onActivityResult.
                mArrPhotoFile.clear();
                switch (mPhotoType) {
                    case CAMERA_RESULTCODE:
                        try {
                            // The camera image is resized, written back over the same file as PNG
                            // (PNG ignores the quality value) and encoded as Base64 without line
                            // breaks, so it fits inside a quoted JavaScript string argument.
                            String photoPath = mPhotoUri.getPath();
                            mPhotoFile = new File(photoPath);

                            // mPhotoFile must be set first, since setPhotoResized picks its scale
                            // from that file's length.
                            setPhotoResized(photoPath);

                            FileOutputStream fos = new FileOutputStream(mPhotoFile);
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 80, bout);

                            bout.writeTo(fos);
                            byte[] photoBytes = bout.toByteArray();
                            resData = Base64.encodeToString(photoBytes, Base64.NO_WRAP);
                            mArrPhotoEncoded.add(resData.trim());
                            mArrPhotoFile.add(mPhotoFile);

                            fos.close();
                            bout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case GALLERY_RESULTCODE:
                        // Single-photo mode copies the picked image to a new file, resizes and
                        // rewrites it, then opens the crop activity; nothing is added to the
                        // lists, so the page gets the image only after the crop returns as
                        // CROP_RESULTCODE.
                        if (mPhotoCount == 1 && mPhotoType != CROP_RESULTCODE) {
                            File preFile = PhotoUtil.getImageFile(WebDetailActivity.this, mPhotoUri);
                            mPhotoUri = PhotoUtil.createSaveCropFile(WebDetailActivity.this);
                            mPhotoFile = new File(mPhotoUri.getPath());

                            PhotoUtil.copyFile(preFile, mPhotoFile);
                            String photoPath = mPhotoUri.getPath();

                            setPhotoResized(photoPath);

                            try {
                                FileOutputStream fos = new FileOutputStream(mPhotoFile);
                                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 80, bout);

                                bout.writeTo(fos);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Intent cropIntent = new Intent("com.android.camera.action.CROP");
                            cropIntent.setDataAndType(mPhotoUri, "image/*");
                            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            startActivityForResult(cropIntent, CROP_RESULTCODE);

                        } else {
                            // Multi-photo mode processes every path in the Globals gallery list,
                            // each copied to its own new file, resized, rewritten and encoded;
                            // this method does not clear that list.
                            try {
                                for (int i = 0; i < mGlobals.getGalleryPhoto().size(); i++) {
                                    File preFile = new File(mGlobals.getGalleryPhoto().get(i).toString());
                                    mPhotoUri = PhotoUtil.createSaveCropFile(WebDetailActivity.this);
                                    String photoPath = mPhotoUri.getPath();
                                    mPhotoFile = new File(photoPath);

                                    PhotoUtil.copyFile(preFile, mPhotoFile);

                                    setPhotoResized(photoPath);

                                    if (mPhotoCount != 1) {
                                        FileOutputStream fos = new FileOutputStream(mPhotoFile);
                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                        mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 80, bout);

                                        bout.writeTo(fos);
                                        byte[] photoBytes = bout.toByteArray();
                                        resData = Base64.encodeToString(photoBytes, Base64.NO_WRAP);
                                        mArrPhotoEncoded.add(resData.trim());
                                        mArrPhotoFile.add(mPhotoFile);

                                        fos.close();
                                        bout.close();
                                    }
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;

                    case CROP_RESULTCODE:
                        try {
                            // Decodes the crop output at full size; if decoding fails the bitmap
                            // is null, compress throws, and that exception is caught, so nothing
                            // is added.
                            File preFile = new File(mPhotoUri.getPath());
                            // The crop app wrote its result to this file; that is what is kept.
                            mPhotoBitmap = BitmapFactory.decodeFile(preFile.getPath());

                            // Clearing here leaves only the cropped image to send.
                            mArrPhotoEncoded.clear();
                            FileOutputStream fos = new FileOutputStream(preFile);
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
                            bout.writeTo(fos);
                            byte[] photoBytes = bout.toByteArray();
                            resData = Base64.encodeToString(photoBytes, Base64.NO_WRAP);
                            mArrPhotoEncoded.add(resData.trim());
                            mArrPhotoFile.add(preFile);

                            fos.close();
                            bout.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
                return resData;
            }

            @Override
            protected void onPostExecute(String s) {
                // The page gets images for multi-photo, crop and camera results; the single-photo
                // gallery step is skipped because its image arrives later from the crop.
                if (mPhotoCount != 1 || mPhotoType == CROP_RESULTCODE || mPhotoType == CAMERA_RESULTCODE) {
                    for (int i=0; i<mArrPhotoFile.size(); i++) {
                        // Each pair becomes fnMobileSetImg(base64, fileName), and the file joins
                        // the shared photo list that the five-file limit in onClick and the upload
                        // both read.
                        wv_detail.loadUrl("javascript: fnMobileSetImg('"+mArrPhotoEncoded.get(i)+"','"+mArrPhotoFile.get(i).getName()+"');");
                        mGlobals.getPhotoFile().add(mArrPhotoFile.get(i));
                    }
                }

                // Dismissed however the background step ended, since the spinner cannot be
                // cancelled.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        };
        asyncTask.execute(null, null, null);
    }

    /**
     * Passes a value to PhotoUtil.photoResize chosen by file size in bytes: above 4,000,000 → 16,
     * above 3,000,000 → 12, above 2,000,000 → 8, above 1,000,000 → 4, otherwise 2; a
     * 2,500,000-byte file gets 8. The result is then passed through setPhotoRotate.
     */
    private void setPhotoResized(String path) {
        if (mPhotoFile.length() > 4000000) {
            mPhotoBitmap = PhotoUtil.photoResize(path, 16);

        } else if (mPhotoFile.length() > 3000000) {
            mPhotoBitmap = PhotoUtil.photoResize(path, 12);

        } else if (mPhotoFile.length() > 2000000) {
            mPhotoBitmap = PhotoUtil.photoResize(path, 8);

        } else if (mPhotoFile.length() > 1000000) {
            mPhotoBitmap = PhotoUtil.photoResize(path, 4);

        } else {
            mPhotoBitmap = PhotoUtil.photoResize(path, 2);
        }
        mPhotoBitmap = PhotoUtil.setPhotoRotate(path, mPhotoBitmap);
    }

    /**
     * Opens Downloads/mFileName in whatever app handles its MIME type, for example "report.pdf"
     * gives the extension "pdf" and the type "application/pdf".
     */
    private void startFileContent() {
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" +  mFileName);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = mime.getMimeTypeFromExtension(extension);
        Log.e("SONG", "Uri.fromFile(file).toString() = " + Uri.fromFile(file).toString());
        Log.e("SONG", "extension = " + extension);
        Log.e("SONG", "mimeType = " + mimeType);

        // Android 7 and later refuse a file:// address in an intent; there the FileProvider's
        // content address is passed with read permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intentView.setDataAndType(Uri.fromFile(file), mimeType);
        } else {
            uri = FileProvider.getUriForFile(this, "com.dalnorex.sunjincnsfa.provider", file);
            intentView.setDataAndType(uri, mimeType);
            intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.e("SONG", "FileProvider.getUriForFile() = " + uri.toString());
        }


        try {
            startActivity(intentView);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Not found. Cannot open file.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reacts to every download-complete broadcast received while registered; the broadcast's
     * download id is not read, and the file opened is whatever mFileName names at that moment.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Toast.makeText(WebDetailActivity.this, getResources().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                startFileContent();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which always runs first; a download that finishes while the screen
        // is paused does not open its file.
        unregisterReceiver(mCompleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mCompleteReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared attachment list so the next screen starts without photos, and resets
        // openGoogleFile; the gallery path list is not cleared here.
        super.onDestroy();
        Globals.mActivityList.remove(this);
        mGlobals.getPhotoFile().clear();
        if (mGlobals.openGoogleFile) {
            mGlobals.openGoogleFile = false;
        }
    }

    @Override
    public void onBackPressed() {
        // In openGoogleFile mode back walks the WebView history; with no history it calls finish()
        // and then still goes through the checks below, since there is no return.
        if (mGlobals.openGoogleFile) {
            if (wv_detail.canGoBack()) {
                wv_detail.goBack();
                return;

            } else {
                finish();
            }
        }
        mUrl = wv_detail.getOriginalUrl();
        // Checks in order: close button shown (page fnBackList), photo dialog shown (hide it),
        // page-controlled back outside QR mode (page fnBackTarget), an edit page (confirm dialog),
        // otherwise the default back.
        if (btn_photo_zoom_close != null && btn_photo_zoom_close.getVisibility() == View.VISIBLE) {
            wv_detail.loadUrl("javascript: fnBackList();");
            btn_photo_zoom_close.setVisibility(View.GONE);
        } else if (rl_photo_dialog != null && rl_photo_dialog.getVisibility() == View.VISIBLE) {
            dialog_photo_bg.setVisibility(View.GONE);
            rl_photo_dialog.setVisibility(View.GONE);
        } else if (mBackKeyControll && !mQrState) {
            wv_detail.loadUrl("javascript: fnBackTarget();");
            // On the confirmUndertakeDetail page the flag is reset, so the next back press goes to
            // the later branches.
            if (wv_detail.getOriginalUrl().contains("/project/confirmUndertake/mobile/confirmUndertakeDetail.do")) {
                mBackKeyControll = false;
            }

        } else if (!TextUtils.isEmpty(wv_detail.getOriginalUrl()) && wv_detail.getOriginalUrl().contains("Edit")) {
            WebCommonDialog commonDialog = new WebCommonDialog(this, getResources().getString(R.string.edit_cancel));
            commonDialog.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo_zoom_close:
                // In openGoogleFile mode the close button leaves the screen; otherwise it tells
                // the page to return to its list.
                if (mGlobals.openGoogleFile) {
                    finish();
                } else {
                    wv_detail.loadUrl("javascript: fnBackList();");
                    btn_photo_zoom_close.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_photo_camera :
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);
                // At most five files may be attached; the count is the shared photo list, which
                // includes photos already sent to the page.
                if (mGlobals.getPhotoFile().size() < 5) {
                    callCamera();
                } else {
                    Toast.makeText(this, R.string.max_file_attach, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_photo_gallery :
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);
                if (mGlobals.getPhotoFile().size() < 5) {
                    callAlbum();
                } else {
                    Toast.makeText(this, R.string.max_file_attach, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public class CncWebViewDetailClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("SONG", "js error description: " + description);
            Log.d("SONG", "js error failingUrl: " + failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("SONG", "detail urlStr = " + url);
            // aspn:// commands from the page are dispatched by their authority
            Uri urlData = Uri.parse(url.replace("aspn://", "http://"));
            // Checked first, so such addresses always load in the WebView, where the
            // DownloadListener can catch them.
            if (url.indexOf("referenceFileDownload") > -1) {
                return false;

            } else if (urlData.getAuthority() == null) {
                // A link without a host part (tel:, mailto:) is no command.
                return super.shouldOverrideUrlLoading(view, url);

            } else if (urlData.getAuthority().equalsIgnoreCase("logout")) {
                sessionLogout();

            } else if (urlData.getAuthority().equalsIgnoreCase("goBack")) {
                btn_photo_zoom_close.setVisibility(View.VISIBLE);

            }  else if (urlData.getAuthority().equalsIgnoreCase("link")) {
                String url2 = urlData.getQuery();
                url2 = url2.replace("url=", "");
                Uri uri2 = Uri.parse(url2);
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri2);
                view.getContext().startActivity(linkIntent);

            } else if (urlData.getAuthority().equalsIgnoreCase("fileDownload")) {
                // Both parameters are Base64; url is a path under the host, and the decoded file
                // name is reduced by fileNameOnly before the download is queued.
                byte[] urlBytes = Base64.decode(urlData.getQueryParameter("url"), Base64.DEFAULT);
                String convert_url = new String(urlBytes);
                byte[] fileNameBytes = Base64.decode(urlData.getQueryParameter("file_nm"), Base64.DEFAULT);
                mFileName = fileNameOnly(new String(fileNameBytes));
                Toast.makeText(WebDetailActivity.this,
                        WebDetailActivity.this.getResources().getString(R.string.start_file_download),
                        Toast.LENGTH_SHORT).show();
                downloadFileAsyncTask(Globals.hostUrl + convert_url);

            } else if (urlData.getAuthority().equalsIgnoreCase("photo")) {
                // The parsed count decides single or multi mode in callAlbum, onActivityResult and
                // the photo task; the dialog is only shown here and its buttons do the rest.
                mPhotoCount = Integer.parseInt(urlData.getQueryParameter("count"));
                dialog_photo_bg.setVisibility(View.VISIBLE);
                rl_photo_dialog.setVisibility(View.VISIBLE);

            } else if (urlData.getAuthority().equalsIgnoreCase("photoDel")) {
                // The page sends the name of the removed image, which matches the file name given
                // to fnMobileSetImg.
                mDelImgId = urlData.getQueryParameter("imgNm");
                removePhotoFile();

            } else if (urlData.getAuthority().equalsIgnoreCase("photoSubmit")) {
                // The spinner is shown before the upload starts and is dismissed in the upload's
                // onPostExecute.
                getLoadingCircleDialog(WebDetailActivity.this.getResources().getString(R.string.edit_comit));
                mAttachGrpNo = urlData.getQueryParameter("ATTACH_GRP_NO");
                mModuleNo = urlData.getQueryParameter("MODULE");
                mSubmitUrl = urlData.getQueryParameter("actionUrl");
                mDelSeq = urlData.getQueryParameter("DEL_SEQ");

                newContentsSubmit();

            } else if (urlData.getAuthority().equalsIgnoreCase("submitFail")) {
                // All three lists are cleared, so the next attach starts empty.
                mArrPhotoEncoded.clear();
                mGlobals.getPhotoFile().clear();
                mGlobals.getGalleryPhoto().clear();

            } else if (urlData.getAuthority().equalsIgnoreCase("refreshList")) {
                // The flag is set on MainActivity, and the screen closes only when closeDoc is
                // "Y".
                MainActivity.mWebRefresh = true;
                if (urlData.getQueryParameter("closeDoc").equals("Y")) {
                    finish();
                }
            } else if (urlData.getAuthority().equalsIgnoreCase("fnBackTarget")) {
                // Each command flips the flag, so two commands return it to where it was.
                mBackKeyControll = !mBackKeyControll;
                Log.e("SONG", "mBackKeyControll = " + mBackKeyControll);

            } else if (urlData.getAuthority().equalsIgnoreCase("googleLogin")) {
                mGoogleLogin = true;

            } else if (urlData.getAuthority().equalsIgnoreCase("memberInfo")) {
                String id = urlData.getQueryParameter("memberSeq");
                // Rebuilds the shared selection with every known user whose member_seq equals the
                // id, then opens UserDetailActivity with that id and search_flag "depart".
                mGlobals.getSelectDeptUser().clear();
                for (String key : mGlobals.getUserDataMap().keySet()) {
                    if (mGlobals.getUserDataMap().get(key).getMember_seq().equals(id)) {
                        mGlobals.getSelectDeptUser().add(mGlobals.getUserDataMap().get(key));
                    }
                }

                WebDetailActivity.this.startActivity(
                        new Intent(WebDetailActivity.this, UserDetailActivity.class).putExtra("member_seq", id)
                        .putExtra("search_flag", "depart"));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
            // Every command branch ends here, so the aspn address itself is never loaded.
            return true;
        }

    }
}
