/*
 * Launch screen that clears this app's notifications, copies push extras into the shared Globals,
 * and then either hands the push to an already-open activity stack or runs a startup chain. The
 * chain runs in this order: a connectivity check, a permission request on API 23 and up, a remote
 * version check, and then either an APK download and install or login. Each step is started from
 * the previous step's callback, often after a short Handler delay. The download step and
 * completeReceiver are linked only through latestId, and the receiver is registered only between
 * onResume and onPause.
 */
package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.login.LoginProcess;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.JSONParser;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * 첫 화면
 * */
public class IntroActivity extends Activity {

    /*Version Check*/
    private final String APK_VERSION_JSON_URL = "http://m.vendor.example/download/app/Appinfo.JSON";

    /**
     * Read in onCreate to override the host URL, and read again in loginCheck for the stored id,
     * password and login URL.
     */
    private PreferenceUtil mPreference;
    /**
     * Written on the background thread in versionCheckAsyncTask and read later by appUpdate's
     * download step; it stays null if the version JSON could not be read.
     */
    private String mUpdateUrl;

    /*Download ID*/
    private long latestId = -1;
    /**
     * Obtained once in onCreate and used both to enqueue the APK and to query its final status in
     * completeReceiver.
     */
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private Uri urlToDownload;
    /**
     * Spinner shown when the user accepts the update; completeReceiver dismisses it.
     */
    private ProgressDialog mProgress;
    /**
     * Assigned only in the cold-start branch of onCreate, before networkCheck's callback writes to
     * it.
     */
    private TextView tv_intro_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, including the one that may have launched
        // this screen.
        nm.cancelAll();

        Globals globals = Globals.getInstance();
        mPreference = PreferenceUtil.getInstance(this);
        // A saved host replaces Globals.hostUrl only when it is non-empty; otherwise the default
        // value is kept.
        if (!TextUtils.isEmpty(mPreference.getHost())) Globals.hostUrl = mPreference.getHost();

        /* DownloadManager 객체 가져오기 */
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        //push 정보 가져오기
        Intent mIntent = getIntent();
        // Missing extras come back as null and overwrite any earlier push values held in Globals.
        if (mIntent != null) {
            globals.pushMenuId = mIntent.getStringExtra("menuId");
            globals.detailUrl = mIntent.getStringExtra("actionUrl");
            globals.startDay = mIntent.getStringExtra("startDay");
            globals.calendarSeq = mIntent.getStringExtra("calendar");
            globals.pushRoomName = mIntent.getStringExtra("roomName");
        }

        // A non-empty activity list means other screens of the app are already open (LockActivity
        // adds itself there). In that case the push is passed to pushHandler and this screen
        // closes without running the startup checks.
        if (Globals.mActivityList.size() > 0) {
            Log.e("SONG","sendEmptyMessage.HANDLE_MESSAGE_PUSH_MESSAGE");
            globals.pushHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_PUSH_MESSAGE);
            finish();
        } else {
            tv_intro_state = findViewById(R.id.tv_intro_state);
            tv_intro_state.setText(R.string.network_check);
            // The 200 ms delay gives the "network check" text a chance to be drawn before the
            // check starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkCheck();
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Paired with the unregister call in onPause, so download-complete broadcasts are received
        // only while this screen is in the foreground.
        registerReceiver(completeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(completeReceiver);
    }

    /**
     * Progress Loading Dialog Show
     * */
    private void getLoadingCircleDialog(String msg){
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        // Not cancelable, so the spinner stays up until completeReceiver dismisses it.
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * 네트워크 상태 체크
     * */
    private void networkCheck() {
        try {
            // The probe runs on the thread pool, and get() makes this method wait for its result;
            // onPostExecute then continues the chain on the main thread.
            new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isConnected = false;
                    try {
                        // Mobile data is checked first. A null NetworkInfo is caught here and
                        // leaves isConnected false, so the result falls through to the Wi-Fi
                        // check.
                        isConnected = mobileInfo.isConnected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if(!isConnected){
                        isConnected = wifiInfo.isConnected();
                    }
                    return isConnected;
                }

                @Override
                protected void onPostExecute(Boolean isConnected) {
                    // When offline, a modal dialog's only button closes the activity, which ends
                    // the startup chain.
                    if (!isConnected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setMessage(R.string.network_check_fail)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        IntroActivity.this.finish();
                                    }
                                }).show();
                    } else {
                        tv_intro_state.setText(R.string.login_info_check);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On API 23 and up the version check waits for the grant callback
                                // in permissionCheck; on older versions it starts directly.
                                if(Build.VERSION.SDK_INT >= 23){
                                    permissionCheck();
                                } else {
                                    versionCheckAsyncTask();
                                }
                            }
                        }, 200);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * AsyncTask를 이용한 버전 체크
     * */
    private void versionCheckAsyncTask() {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                JSONObject current_version_json;
                String verName = null;
                String androidVerName;
                try {
                    // The JSON is expected to hold sunjincnsfa.android.version and
                    // sunjincnsfa.android.updateUrl. Any failure here (fetch error or missing key)
                    // leaves verName null, which skips the update check and goes straight to
                    // login.
                    current_version_json = new JSONParser().getJSONFromUrl(APK_VERSION_JSON_URL);
                    JSONObject sunjincnsfa = current_version_json.getJSONObject("sunjincnsfa");
                    JSONObject android = sunjincnsfa.getJSONObject("android");
                    androidVerName = android.getString("version");
                    mUpdateUrl = android.getString("updateUrl");
                    verName = androidVerName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return verName;
            }

            @Override
            protected void onPostExecute(String current_version) {
                if (current_version != null) {
                    String verCode = null;
                    try {
                        verCode = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String[] install_version_code = verCode.split("\\.");
                    String[] current_version_code = current_version.split("\\.");
                    Log.e("SHIN", verCode);
                    Log.e("SHIN", current_version);
                    int compare = 0;
                    // Compares dotted versions number by number, treating missing parts as 0 and
                    // stopping at the first difference. Example: installed "1.2" against server
                    // "1.2.1" compares 1=1, then 2=2, then 0<1, giving -1 and an update. Installed
                    // "1.10" against "1.9" gives 10>9, which is +1, so login follows.
                    for (int i = 0; compare == 0 && i < Math.max(install_version_code.length, current_version_code.length); i++) {
                        compare = Integer.compare(i < install_version_code.length ? Integer.parseInt(install_version_code[i]) : 0,
                                i < current_version_code.length ? Integer.parseInt(current_version_code[i]) : 0);
                    }
                    // Only a strictly newer server version leads to the update dialog; an equal or
                    // older one goes to login.
                    if (compare < 0) {
                        appUpdate();
                    } else {
                        loginCheck();
                    }
                } else {
                    loginCheck();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 업데이트 확인 Dialog Show
     * */
    private void appUpdate(){
        /*
         * 버전이 다르면 다이얼로그 창 띄어서 업데이트 선택시 다운로드
         * */
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/SunjinCnSFA.apk");
        Log.e("SONG", "apkfile.exists() = " + file.exists());
        // A leftover file with this fixed name is deleted before the new download is offered.
        if (file.exists()) {
            file.delete();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.apk_update_detail))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The spinner is shown first, and the download is enqueued 300 ms later.
                        getLoadingCircleDialog(getResources().getString(R.string.downloading_str));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /* DownloadManager에 다운로드를 요청 */
                                urlToDownload = Uri.parse(mUpdateUrl);
                                // The saved file takes the URL's last path segment as its name;
                                // for example, ".../app/x.apk" is saved as "x.apk" in Downloads.
                                List<String> list = urlToDownload.getPathSegments();
                                //DownloadManager에 다운로드 요청 생성
                                request = new DownloadManager.Request(urlToDownload);
                                request.setTitle(getResources().getString(R.string.app_name));
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                        list.get(list.size() - 1));
                                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                // Makes sure the public Downloads directory exists before the
                                // request is enqueued.
                                directory.mkdirs();
                                // The returned id is the only thing completeReceiver uses to
                                // recognise this download.
                                latestId = downloadManager.enqueue(request);
                            }
                        },300);

                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Declining the update continues to login with the installed version.
                loginCheck();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /*다운로드 완료 리스너 선언*/
    private BroadcastReceiver completeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for any other download are ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != latestId) {
                return;
            }
            if (mProgress != null) {
                mProgress.dismiss();
            }
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(latestId));
            // The download counts as done only if its row exists and its status is SUCCESSFUL;
            // otherwise the chain falls back to loginCheck.
            boolean downloaded = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            cursor.close();
            if (!downloaded) {
                loginCheck();
                return;
            }
            Toast.makeText(context, getResources().getString(R.string.apk_install_complet), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The installer is given this fixed path in Downloads.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/SunjinCnSFA.apk");
                    apkInstall(file);
                    // The activity closes once the installer has been launched.
                    finish();
                }
            },200);

        }
    };

    /**
     * 설치파일 설치
     *
     * @param path 설치 파일
     * */
    public void apkInstall(File path) {
        Uri path_Uri = null;
        try {
            path_Uri = Uri.fromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Uri apkUri = FileProvider.getUriForFile(IntroActivity.this, "com.dalnorex.sunjincnsfa.provider", path);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                //直接打开apk，这样既可以安装也可以更新
                intent.setDataAndType(path_Uri, "application/vnd.android.package-archive");
                // Before N, the plain file URI is passed in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure to start the installer is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 앱에 필요한 권한 체크
     * */
    private void permissionCheck(){
        // A grant continues to the version check. onPermissionDenied is empty, so after a denial
        // no later startup step runs from here.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                versionCheckAsyncTask();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        // Requests camera, external storage read/write and contacts write, showing the rationale
        // and denied-settings messages.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getResources().getString(R.string.description_permission_str))
                .setDeniedMessage(getResources().getString(R.string.setting_permission_str))
                .setPermissions(android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_CONTACTS)
                .check();

    }

    private void loginCheck() {
        // Auto-login needs both a stored id and a stored password; if either is empty, the user
        // goes to LoginActivity and this screen finishes.
        if (TextUtils.isEmpty(mPreference.getUserId()) || TextUtils.isEmpty(mPreference.getUserPw())) { // 저장된 아이디/패스워드 체크
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else { // 저장된 아이디/패스워드 있는경우
            LoginProcess loginProcess = new LoginProcess(this);
            // LoginProcess takes over with the stored login URL; this screen is not finished in
            // this branch.
            loginProcess.login(mPreference.getUserId(), mPreference.getUserPw(), mPreference.getLoginUrl());
        }
    }
}
