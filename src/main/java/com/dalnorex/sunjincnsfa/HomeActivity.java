/*
 * Runs the home screen: a grid of menu entries from the shared Globals store, a latest-notice
 * line, the logged-in user line, and a password panel for customer logins whose first customer
 * entry carries a change flag. onCreate binds views and picks the password mode. A 200 ms delayed
 * task then fills the user line and menu grid, requests the notice, prepares the photo folder,
 * posts device info, and opens the lock screen when a lock password is stored. onResume finishes
 * the other registered activities, registers mHandler as the push handler, and opens MainActivity
 * when a push menu id is pending. onDestroy clears Globals and deletes app data except lib and
 * shared_prefs.
 */
package com.dalnorex.sunjincnsfa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.menu.HomeMenuAdapter;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.session.SessionLogout;
import com.dalnorex.sunjincnsfa.settings.CncSettingActivity;
import com.dalnorex.sunjincnsfa.settings.CustomerProfileSettingActivity;
import com.dalnorex.sunjincnsfa.settings.ProfileSettingActivity;
import com.dalnorex.sunjincnsfa.utils.AspnToast;
import com.dalnorex.sunjincnsfa.utils.DeviceInfo;
import com.dalnorex.sunjincnsfa.utils.PhotoUtil;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;
import com.dalnorex.sunjincnsfa.web.WebDetailActivity;
import com.bugsense.trace.BugSenseHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity sActivity;
    private Globals mGlobals;
    private AspnToast mToast;
    private Button btn_home_setting;
    private TextView tv_home_notice;
    private TextView tv_login_user_info;
    private GridView gv_home_menu;
    private HomeMenuAdapter mMenuAdapter;

    /**
     * Relative path; getNewNotice prefixes it with Globals.hostUrl.
     */
    private final String NEW_NOTICE_URL = "/project/sfaNotice/mobile/sfaNoticeInfoAjax.do";
    /**
     * Set from the "url" field of the notice response on a background thread; while empty, tapping
     * the notice line only shows a toast.
     */
    private String mNoticeDetailUrl;

    private final String MODIFY_PASSWORD_URL = "/sys/member/appCustPwChngAjax.do";
    /**
     * Taken from the "setDeviceUrl" intent extra; when it stays null or empty, sendDeviceInfo
     * sends nothing.
     */
    private String mSendDeviceInfoUrl;

    private PreferenceUtil mPreference;

    private LinearLayout ll_pw;
    private EditText et_dialog_before_pw, et_dialog_new_pw, et_dialog_new_pw_confirm;
    private Button btn_dialog_pw_modify_ok;
    private ImageView lock_logo;

    /**
     * A second back press within this many milliseconds of the first finishes the activity.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Result code that, when returned by a child activity such as LockActivity, closes the home
     * screen.
     */
    private final int RESULT_LOCK_SETTING_CANCEL = 102;

    /**
     * Starts at 0, so the first press measures against time zero, which is far above 2000 ms, and
     * only shows the toast.
     */
    private long mBackPressedTime = 0;

    /**
     * 0 means no panel, 1 means an initial password with no old-password field, and 2 means a
     * reset that also checks the old password. The OK button's validation branches on this value.
     */
    private int mCustomerPwChng = 0;

    /**
     * While true, onResume takes the branch that finishes every other activity; the IntroActivity
     * redirect for a missing user runs only when false.
     */
    private boolean isTest = true;

    private Button temp_btn;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // This checks only the result code and ignores the request code.
        if(resultCode == RESULT_LOCK_SETTING_CANCEL){
            Log.e("AppLog", "HomeActivity : onActivityResult()");
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sActivity = this;
        Globals.mActivityList.add(this);

        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        mPreference = PreferenceUtil .getInstance(this);
        initView();

        // initView must have run first, since it assigns mGlobals and the panel views used here;
        // only the first customer entry's flag is consulted.
        if(mGlobals.getCustomerData().size() > 0){
            if(mGlobals.getCustomerData().get(0).getPwChng().equals("1") || mCustomerPwChng == 1){
                // 거래처 담당자 초기 비밀번호 MODIFY
                ll_pw.setVisibility(View.VISIBLE);
                temp_btn.setVisibility(View.VISIBLE);
                // In initial-set mode the old-password field is hidden because the OK handler for
                // mode 1 never reads it.
                et_dialog_before_pw.setVisibility(View.GONE);
                mCustomerPwChng = 1;
            }
            else if(mGlobals.getCustomerData().get(0).getPwChng().equals("2") || mCustomerPwChng == 2){
                // 거래처 담당자 재설정 비밀번호 MODIFY
                ll_pw.setVisibility(View.VISIBLE);
                temp_btn.setVisibility(View.VISIBLE);
                et_dialog_before_pw.setVisibility(View.VISIBLE);
                lock_logo.setBackgroundResource(R.drawable.bg_pw_modify);
                mCustomerPwChng = 2;
            }
        }

        // 디바이스 정보 전송 URL
        if(getIntent().getStringExtra("setDeviceUrl") != null){
            // Stored for sendDeviceInfo, which the delayed task in initView calls 200 ms later.
            mSendDeviceInfoUrl = getIntent().getStringExtra("setDeviceUrl").toString();
            Log.e("AppLog", "mSendDeviceInfoUrl : " + mSendDeviceInfoUrl);
        }

        mToast = new AspnToast(this);

        // Runtime permission prompts exist only from API 23; below that the permissions are
        // granted at install.
        if(Build.VERSION.SDK_INT >= 23)
            permissionCheck();
    }

    private void permissionCheck(){
        // Both callbacks are empty, so granting or denying does not change what the screen does
        // next.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(getResources().getString(R.string.description_permission_str))
                .setDeniedMessage(getResources().getString(R.string.setting_permission_str))
                .setPermissions(	Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_CONTACTS)
                .check();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared here on every resume; other screens read this shared flag.
        mGlobals.historyBack = false;
        if(mGlobals.isSalesGrpChange){
            // The adapter is built in setHomeInfo, 200 ms after onCreate, so this refresh reaches
            // the grid only once that has run.
            mMenuAdapter.notifyDataSetChanged();
            mGlobals.isSalesGrpChange = false;
        }

        // 이 액티비티를 제외한 다른 액티비티는 모두 종료한다
        if(isTest){
            // Compares by identity and calls finish without removing entries; activities extending
            // BaseActivity remove themselves in their own onDestroy.
            for(int i = 0 ; i < Globals.mActivityList.size() ; i++){
                if(!(Globals.mActivityList.get(i) == this)){
                    Globals.mActivityList.get(i).finish();
                }
            }
        }
        else{
            if(mGlobals.getUserDataMap().isEmpty() && !mGlobals.isCustomer){
                for(int i = 0 ; i < Globals.mActivityList.size() ; i++){
                    Log.e("AppLog", "HomeActivity : onResume() 1");
                    Globals.mActivityList.get(i).finish();
                }

                startActivity(new Intent(this, IntroActivity.class));
                Log.e("AppLog", "HomeActivity : onResume() 2");
                finish();
            }
        }
        // Lets other code post HANDLE_MESSAGE_SEND_DEVICE_INFO to this screen to resend device
        // info.
        mGlobals.pushHandler = mHandler;
        //프로필 사진 변경 여부
        if(mGlobals.changeProfilePhoto){
            // Rebuilds the user line in the same "name / user name grade" format that setHomeInfo
            // uses, after a profile change elsewhere.
            UserData userData = mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(this).getUserCompanyId());
            tv_login_user_info.setText(userData.getName() + " / " + userData.getUserNm() + " " + userData.getJob_grade());
            mGlobals.changeProfilePhoto = false;
        }

        if(mGlobals.getMenuData().size() > 0){
            // Clears every entry's main-menu flag; onItemClick sets "Y" again for the tapped
            // sequence before opening MainActivity.
            for(int i = 0; i<mGlobals.getMenuData().size(); i++){
                mGlobals.getMenuData().get(i).setMainMenu("N");
            }
        }

        // A pending push menu id sends the user straight to MainActivity.
        if(!TextUtils.isEmpty(mGlobals.pushMenuId)){
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.e("AppLog", "HomeActivity : onDestroy()");
        Globals.getInstance().clear();
    	// Runs after Globals is cleared, so the next launch starts with neither in-memory nor
    	// on-disk session data, apart from preferences.
    	clearApplicationData();
    	CookieSyncManager.getInstance().stopSync();
    }

    private void initView(){
        mGlobals = Globals.getInstance();
        tv_home_notice = (TextView)findViewById(R.id.tv_home_notice);
        tv_login_user_info = (TextView)findViewById(R.id.tv_login_user_info);
        gv_home_menu = (GridView)findViewById(R.id.gv_home_menu);
        btn_home_setting = (Button)findViewById(R.id.btn_home_setting);
        ll_pw = (LinearLayout)findViewById(R.id.ll_pw);
        lock_logo = (ImageView)findViewById(R.id.lock_logo);
        et_dialog_before_pw = (EditText)findViewById(R.id.et_dialog_before_pw);
        et_dialog_new_pw = (EditText)findViewById(R.id.et_dialog_new_pw);
        et_dialog_new_pw_confirm = (EditText)findViewById(R.id.et_dialog_new_pw_confirm);
        btn_dialog_pw_modify_ok = (Button)findViewById(R.id.btn_dialog_pw_modify_ok);
        btn_dialog_pw_modify_ok.setOnClickListener(this);

        temp_btn = (Button)findViewById(R.id.temp_btn);

        // 거래처 담당자이면 2열로 보여줘야 함
        if(mGlobals.isCustomer){
            // Customer logins get two columns and other logins get three.
            gv_home_menu.setNumColumns(2);
        }
        else{
            gv_home_menu.setNumColumns(3);
        }

        tv_home_notice.setOnClickListener(this);
        tv_login_user_info.setOnClickListener(this);
        btn_home_setting.setOnClickListener(this);
        gv_home_menu.setOnItemClickListener(this);

        // setHomeInfo sizes menu rows from gv_home_menu.getHeight(), which is 0 until the grid is
        // laid out. Running it after a delay rather than directly in onCreate lets it read a
        // measured height.
        new Handler().postDelayed(new Runnable(){
           @Override
           public void run(){
                setHomeInfo();
               //기본 사진이미지 폴더 설정
               PhotoUtil.setCncFolder();

               sendDeviceInfo();
           }
        }, 200);
    }
    
    public void sendDeviceInfo() {
        try{
            if(!TextUtils.isEmpty(mSendDeviceInfoUrl)){
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("DEVICE_NM", DeviceInfo.getDeviceName());
                params.put("DEVICE_VER", DeviceInfo.getOsVersion());

                // A push token is fetched only when none is stored. If the token is still null,
                // PUSH_ID is sent as null.
                if(mPreference.getPushId() == null){
                    String pustId = FirebaseInstanceId.getInstance().getToken();
                    if(pustId != null){
                        mPreference.putPushId(pustId);
                    }
                }

                params.put("PUSH_ID", mPreference.getPushId());
                String appVer = DeviceInfo.getAppVersion(this);
                params.put("APP_VER", appVer);
                params.put("CD_PLATFORM", "A");
                params.put("MEMBER", mPreference.getUserCompanyId());
                String url = Globals.hostUrl + mSendDeviceInfoUrl;
                // Runs on the thread-pool executor; any exception from parsing the JSON response
                // is caught and printed.
                new HttpMultipartSender(this, url, params, null) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (!TextUtils.isEmpty(json.getString("resCd"))) {
                                json.getString("resCd").equals("0000");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    //앱 데이터 초기화 (lib, shared_prefs 제외)
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        // The cache directory's parent is the app data directory. Each of its children except lib
        // and shared_prefs is deleted recursively, so preferences survive.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib") && !fileName.equals("shared_prefs")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * rest. A plain file skips the loop and is deleted directly; for a directory "a" holding
     * "b.txt", b.txt is deleted first, then a.
     */
    public static boolean deleteDir(File dir) {
        if(dir != null && dir.isDirectory())     {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)         {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)             {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    private void setHomeInfo(){
    	// 거래처 담당자 로그인이 아닐때만 영업사원 정보를 가져온다!
    	if(!mGlobals.isCustomer){
	    	UserData userData = mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(this).getUserCompanyId());
	        if(userData != null){
	            tv_login_user_info.setText(userData.getName() + " / " + userData.getUserNm() + " " + userData.getJob_grade());
	        }
	        else{
	            tv_login_user_info.setText("");
	        }
    	}else{
    		tv_login_user_info.setText(mGlobals.getCustomerData().get(0).getName());
    	}
    	
        // Sorts the shared list in place, so the grid order and every later index into getMenuData
        // follow SortUtil.menuComparator.
        Collections.sort(mGlobals.getMenuData(), SortUtil.menuComparator);
        // Each cell gets a quarter of the grid height; for example, a 800 px grid gives 200.
        mMenuAdapter = new HomeMenuAdapter(this, mGlobals.getMenuData(), gv_home_menu.getHeight()/4);
        gv_home_menu.setAdapter(mMenuAdapter);
        getNewNotice();
        
        // The lock screen opens only after the home content is set. Its cancel result returns
        // through onActivityResult and closes this screen.
        callLockActivity();
    }

    private void callLockActivity() {
        // The lock screen opens only when a non-empty lock password is stored.
        if(!TextUtils.isEmpty(mPreference.getLockPw())){
            Intent intent = new Intent(HomeActivity.this, LockActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    private void getNewNotice()
    {
        try
        {
            String url = Globals.hostUrl + NEW_NOTICE_URL;
    		// Sent without parameters; the response reaches noticeJsonParser on the main thread.
    		new HttpMultipartSender(this, url, null, null) {
    			@Override
    			protected void onPostExecute(String result) {
    				super.onPostExecute(result);
    				noticeJsonParser(result);
    			}
    		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

	private void noticeJsonParser(String result) {
		if(!TextUtils.isEmpty(result)){
    		try {
    			// Parses in doInBackground and updates the notice line in onPostExecute. get()
    			// waits only for the background work; onPostExecute runs on the main thread after
    			// this method returns.
    			new AsyncTask<Void, Void, Boolean>(){
    				String title;
    				@Override
    				protected Boolean doInBackground(Void... params) {
    					try {
    						JSONObject json = new JSONObject(result);
    						// A missing "title" throws before "url" is read, leaving title null
    						// and mNoticeDetailUrl at its previous value.
    						title = json.getString("title");
    						mNoticeDetailUrl = json.getString("url");
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}

    					return false;
    				}
    				
    				@Override
    				protected void onPostExecute(Boolean result){
    					// A title equal to the no-notice resource text is handled like an empty
    					// one and shows that text unbracketed.
    					if(!TextUtils.isEmpty(title) && !title.equals(getResources().getString(R.string.does_not_register_notice))){
	    					tv_home_notice.setText("[" + getResources().getString(R.string.common_current_notice) + " ] " + title);
    					}else{
    						tv_home_notice.setText(getResources().getString(R.string.does_not_register_notice));
    					}
    				}
    				
    			}.execute(null, null, null).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
    	}
	}
     
    /**
     * Blocks on the upload with get(). Interruption or failure leaves resultString empty and shows
     * the server_response_null toast. On resCd "0000" the new password is saved locally, the panel
     * is hidden, and the mode returns to 0; other codes show resMsg.
     */
    private void sendPasswordModify(String modifyPw){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_pwd", modifyPw);

        String resultString = "";
        try {
            resultString = new HttpMultipartSender(HomeActivity.this, Globals.hostUrl + MODIFY_PASSWORD_URL, params, null).execute(null, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(resultString)){
            Log.e("AppLog", "resultString = " + resultString);
            try {
                JSONObject jsonRoot = new JSONObject(resultString);
                if(!TextUtils.isEmpty(jsonRoot.get("resCd").toString())){
                    // get returns an Object, so this matches only when resCd arrives as the string
                    // "0000".
                    if(jsonRoot.get("resCd").equals("0000")){
                        mPreference.putUserPw(modifyPw);
                        ll_pw.setVisibility(View.GONE);
                        temp_btn.setVisibility(View.GONE);
                        mCustomerPwChng = 0;
                        Toast.makeText(this, R.string.modify_complet , Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(this, jsonRoot.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            Toast.makeText(HomeActivity.this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
    }

    private void sessionLogout(){
        try {
            // Waits for the logout task. On "0000" setHomeInfo runs again, which rebuilds the
            // grid, refetches the notice and may reopen the lock screen.
            JSONObject json = new JSONObject(new SessionLogout(this).execute(null, null, null).get());
            if(json.getString("resCd").equals("0000")){
                setHomeInfo();
            } else {
                Toast.makeText(this, json.getString("resMsg").toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {

        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - mBackPressedTime;

        // Example: the last press was at 9000 and the new one at 10000, an interval of 1000, so
        // the activity finishes. A new press at 12500 gives 3500 and only shows the toast. A
        // negative interval, from a clock set back, also counts as a first press.
        if ( 0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime ){
            Log.e("AppLog", "HomeActivity : onBackPressed()");
            this.finish();
        }
        else{

            mBackPressedTime = tempTime;
            mToast.showToast(R.string.again);
        }
    }    
    
    /**
     * Created as a field, so it is bound to the main thread's looper, the one creating the
     * activity.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // 디바이스 정보 전송 요청
            if(msg.what == Const.HANDLE_MESSAGE_SEND_DEVICE_INFO){
                sendDeviceInfo();
            }
        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch(parent.getId())
        {
            case R.id.gv_home_menu:
        		// Taps on positions past the menu list are ignored.
        		if(position >= this.mGlobals.getMenuData().size()){
        			return;
        		}
        		// The menu with id 501006 opens an external ACTION_VIEW intent whose URL carries
        		// the stored user id and password as query parameters, and MainActivity is not
        		// started.
        		if(mGlobals.getMenuData().get(position).getMenuId().equals("501006")){
        			String openIntentUrl = Globals.hostUrl + mGlobals.getMenuData().get(position).getMenuUrl() + "?group_id=" + mPreference.getUserId() + "&group_pw=" + mPreference.getUserPw();

        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.setData(Uri.parse(openIntentUrl));
        			startActivity(intent);
        		} else {
        			for(int i = 0; i < mGlobals.getMenuData().size(); i++){
        				// Every entry sharing the tapped entry's menu sequence is flagged "Y", not
        				// only the tapped one.
        				if(mGlobals.getMenuData().get(i).getMenuSeq() == mGlobals.getMenuData().get(position).getMenuSeq()){
        					mGlobals.getMenuData().get(i).setMainMenu("Y");
        				}
        			}
        			Log.e("AppLog", "MENU ID = " + mGlobals.getMenuData().get(position).getMenuId());
                    // Menu 401010 opens MainActivity without a transition animation; every other
                    // menu slides in.
                    if(mGlobals.getMenuData().get(position).getMenuId().equals("401010")){
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Log.e("AppLog", "MENU = if");
                    }
                    else{
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        Log.e("AppLog", "MENU = else");
                    }
        		}

            // The grid case has no break and falls through to this default, which only breaks.
            default :
            	break;    
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {

        	case R.id.tv_login_user_info :
        		if(mGlobals.isCustomer){
        			startActivity(new Intent(this, CustomerProfileSettingActivity.class));
        			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        		}else{
        			startActivity(new Intent(this, ProfileSettingActivity.class));
        			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        		}
        		break;
        	case R.id.tv_home_notice :
        		if(TextUtils.isEmpty(mNoticeDetailUrl)){
        			Toast.makeText(this, getResources().getString(R.string.does_not_register_notice), Toast.LENGTH_SHORT).show();
        		}else{
        			Intent intent = new Intent(this, WebDetailActivity.class);
        			intent.putExtra("newNoticeUrl", mNoticeDetailUrl);
        			startActivity(intent);
        			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        		}
        		break;
        	case R.id.btn_home_setting :
                // Clears all main-menu flags and refreshes the grid before opening settings, so no
                // menu stays marked.
                for(int i = 0; i<mGlobals.getMenuData().size(); i++){
                    mGlobals.getMenuData().get(i).setMainMenu("N");
                }
                mMenuAdapter.notifyDataSetChanged();
                startActivity(new Intent(this, CncSettingActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.btn_dialog_pw_modify_ok:

                // Mode 1 requires both new fields filled, equal, and at least 8 characters;
                // "abcd1234" passes, while "abc123" gets the password_rule toast.
                if(mCustomerPwChng == 1){
                    if(TextUtils.isEmpty(et_dialog_new_pw.getText().toString()) || TextUtils.isEmpty(et_dialog_new_pw_confirm.getText().toString())){
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.password_text_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        if(et_dialog_new_pw.getText().toString().equals(et_dialog_new_pw_confirm.getText().toString())){
                            if(et_dialog_new_pw.getText().toString().length() < 8){
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.password_rule), Toast.LENGTH_SHORT).show();
                            } else {
                                sendPasswordModify(et_dialog_new_pw.getText().toString());
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.new_password_different), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if(mCustomerPwChng == 2){
                    // Mode 2 applies the same checks but first requires the old-password field to
                    // equal the password stored in preferences. In mode 0 the button does nothing.
                    if(TextUtils.isEmpty(et_dialog_before_pw.getText().toString()) || TextUtils.isEmpty(et_dialog_new_pw.getText().toString()) || TextUtils.isEmpty(et_dialog_new_pw_confirm.getText().toString())){
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.password_text_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        if(et_dialog_before_pw.getText().toString().equals(mPreference.getUserPw())){
                            if(et_dialog_new_pw.getText().toString().equals(et_dialog_new_pw_confirm.getText().toString())){
                                if(et_dialog_new_pw.getText().toString().length() < 8){
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.password_rule), Toast.LENGTH_SHORT).show();
                                } else {
                                    sendPasswordModify(et_dialog_new_pw.getText().toString());
                                }
                            } else {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.new_password_different), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.pw_input_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
    }
}
