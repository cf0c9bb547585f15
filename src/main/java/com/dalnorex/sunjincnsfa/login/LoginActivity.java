/*
 * Shows the login form, checks that ID and password are filled in, and starts the login request
 * after a short delay while a spinner is shown. A hidden host-address dialog opens and closes when
 * a volume key is long-pressed. Saving that dialog writes the host both to preferences and to
 * Globals.hostUrl. The isHostModify flag mirrors whether the dialog is visible and decides what
 * Back does. On creation the screen adds itself to Globals.mActivityList.
 */
package com.dalnorex.sunjincnsfa.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

/**
 * <pre>
 * com.dalnorex.sunjincnsfa.login
 *
 * LoginActivity.java
 *
 * 로그인 화면 표시 Activity
 * </pre>
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener{

    private EditText et_login_id;
    private EditText et_login_pw;
    private EditText et_host_url;
    private Button btn_login;
    private Button btn_host_modify_ok;
    private View dialog_host_bg;
    private RelativeLayout rl_host_dialog;

    /**
     * The spinner currently or last shown; it is handed to LoginProcess together with this screen,
     * and it is dismissed again on resume and on destroy.
     */
    private ProgressDialog mProgress;
    /**
     * True while the host dialog is visible; every path that shows or hides the dialog flips it,
     * so it must stay in step with the two views.
     */
    private boolean isHostModify = false;
    /**
     * Time in ms of the last accepted login tap; the starting value 0 lets the first tap through.
     */
    private long mLoginPressedTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Globals.mActivityList.add(this);

        initView();
    }
    private void initView(){
        et_login_id = (EditText)findViewById(R.id.et_login_id);
        et_login_pw = (EditText)findViewById(R.id.et_login_pw);
        et_host_url = (EditText)findViewById(R.id.et_host_url);
        btn_login = (Button)findViewById(R.id.btn_login);
        btn_host_modify_ok = (Button)findViewById(R.id.btn_host_modify_ok);
        dialog_host_bg = findViewById(R.id.dialog_host_bg);
        rl_host_dialog = (RelativeLayout)findViewById(R.id.rl_host_dialog);

        btn_login.setOnClickListener(this);
        btn_host_modify_ok.setOnClickListener(this);
    }

    private void getLoadingCircleDialog(String msg){
        mProgress = new ProgressDialog(LoginActivity.this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        // Not cancelable, so Back cannot close the spinner while the login runs.
        mProgress.setCancelable(false);
        mProgress.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the window of a destroyed screen.
        if(mProgress != null){
            mProgress.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //이전에 작업한 ProgressDialog가 있다면 종료한다.
        if(mProgress != null){
                mProgress.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With the host dialog open, Back only closes it; otherwise it clears the shared Globals
        // state and then leaves the screen.
        if(isHostModify){
            dialog_host_bg.setVisibility(View.GONE);
            rl_host_dialog.setVisibility(View.GONE);
            isHostModify = !isHostModify;
        }
        else{
            Globals.getInstance().clear();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Either volume key toggles the host dialog. Each time it opens, the stored host is loaded
        // into the field, so edits that were never saved are discarded.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            Log.d("SFA", "Long press KEYCODE_VOLUME_UP");
            if(!isHostModify){
                dialog_host_bg.setVisibility(View.VISIBLE);
                rl_host_dialog.setVisibility(View.VISIBLE);
                et_host_url.setText(PreferenceUtil.getInstance(LoginActivity.this).getHost());
            }
            else{
                dialog_host_bg.setVisibility(View.GONE);
                rl_host_dialog.setVisibility(View.GONE);
            }
            isHostModify = !isHostModify;
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // startTracking is what makes Android call onKeyLongPress for this key; returning true
            // also keeps the key from changing the volume.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Short presses of the volume keys are consumed so they do nothing here; up events
        // carrying FLAG_LONG_PRESS, and all other keys, go to the default handler.
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Log.i("SFA", "Short press KEYCODE_VOLUME_UP");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Log.i("SFA", "Short press KEYCODE_VOLUME_DOWN");
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_host_modify_ok:
                //Host 주소를 변경하기 위해 변경 버튼을 눌렀을 때
                if(!TextUtils.isEmpty(et_host_url.getText().toString())){
                    PreferenceUtil.getInstance(LoginActivity.this).putHost(et_host_url.getText().toString());
                    Globals.getInstance().hostUrl = et_host_url.getText().toString();
                    dialog_host_bg.setVisibility(View.GONE);
                    rl_host_dialog.setVisibility(View.GONE);
                    isHostModify = !isHostModify;
                }
                break;
            case R.id.btn_login:
                //로그인 버튼을 눌렀을 경우
                //Double Click 방어 로직
                long currentTime = System.currentTimeMillis();
                // Taps within 2000 ms of the last accepted one are dropped: accepted at 10,000 and
                // tapped again at 11,500 gives 1500, which returns. The time is recorded before
                // the fields are checked, so a tap rejected for an empty field still starts the
                // window. A negative gap, from a clock set back, passes.
                long gabTime = currentTime - mLoginPressedTime;
                if (0 <= gabTime && 2000 >= gabTime) {
                    return;
                }
                mLoginPressedTime = currentTime;

                if (TextUtils.isEmpty(et_login_id.getText().toString())) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_msg_id), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_login_pw.getText().toString())) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_msg_pw), Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden for both fields before the spinner appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_login_id.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(et_login_pw.getWindowToken(), 0);
                    getLoadingCircleDialog(getResources().getString(R.string.loging));

                    // Login starts 500 ms later on the main thread, after the spinner is showing.
                    // The fields are read and trimmed when the runnable runs, not at tap time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginProcess loginProcess = new LoginProcess(LoginActivity.this, mProgress);
                            loginProcess.login(et_login_id.getText().toString().trim(), et_login_pw.getText().toString().trim(), "/sys/member/appSfaAllLogin.do");
                        }
                    }, 500);
                }

                break;
        }
    }
}
