/*
 * Four-digit lock code screen that uses one single-character field per digit. Focus moves forward
 * as each digit is typed and back when a field is emptied. When the fourth field receives a digit,
 * the four digits are joined and MD5-hashed. The first entry becomes mPw and the next entry must
 * match it. If a code is already stored, mPw is preloaded so the first entry is checked against
 * it. A match either clears the stored code (unlock mode) or saves the new one, then returns a
 * result code to the caller.
 */
package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.Md5Encryption;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

public class LockActivity extends Activity {
    private TextView tv_lock_title;
    private TextView tv_lock_detail;
    private EditText et_lock_one, et_lock_two, et_lock_three, et_lock_four;
    /**
     * Result codes for the caller: 101 after a new code is saved, 102 after the code is removed or
     * when Back is pressed.
     */
    private final int RESULT_LOCK_SETTING_OK = 101;
    private final int RESULT_LOCK_SETTING_CANCEL = 102;
    /**
     * mPw holds the hash of the first entry or the stored hash; mPwRe holds the hash of the
     * confirming entry.
     */
    private String mPw = null, mPwRe = null;
    private InputMethodManager mInputMethodManager;
    private PreferenceUtil mPreference;
    /**
     * Taken from the "unlock" intent extra; when true, a matching code removes the stored code
     * instead of saving one.
     */
    private boolean mUnLockState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        // Being in Globals.mActivityList makes IntroActivity hand pushes to the running app
        // instead of restarting.
        Globals.mActivityList.add(this);

        mPreference = PreferenceUtil.getInstance(this);

        mUnLockState = getIntent().getBooleanExtra("unlock",false);

        initView();
    }

    private void initView() {
        tv_lock_title = findViewById(R.id.tv_lock_title);
        tv_lock_detail = findViewById(R.id.tv_lock_detail);
        et_lock_one = findViewById(R.id.et_lock_one);
        et_lock_two = findViewById(R.id.et_lock_two);
        et_lock_three = findViewById(R.id.et_lock_three);
        et_lock_four = findViewById(R.id.et_lock_four);

        // With a stored code there is no set step: mPw is the stored hash, so the first four
        // digits are compared against it.
        if(!TextUtils.isEmpty(mPreference.getLockPw())){
            tv_lock_title.setText(R.string.lock_input);
            tv_lock_detail.setText(R.string.login_msg_pw);
            mPw = mPreference.getLockPw();
        }

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard for the first field is requested after a 100 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.showSoftInput(et_lock_one, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);


        et_lock_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_lock_one.length() == 1) et_lock_two.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_lock_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying this field moves focus back to the previous one, and the third field's
                // watcher does the same.
                if (et_lock_two.length() == 1) et_lock_three.requestFocus();
                else if (et_lock_two.length() == 0) et_lock_one.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_lock_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_lock_three.length() == 1) et_lock_four.requestFocus();
                else if (et_lock_three.length() == 0) et_lock_two.requestFocus();;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_lock_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, digits 1, 2, 3 and 4 become "1234", which is then MD5-hashed before
                // any comparison.
                if (et_lock_four.length() == 1) {
                    // With no mPw yet, this is the first of two entries for a new code.
                    if (TextUtils.isEmpty(mPw)){
                        mPw = et_lock_one.getText().toString() + et_lock_two.getText().toString() + et_lock_three.getText().toString() + et_lock_four.getText().toString();
                        mPw = new Md5Encryption().getMd5(mPw);
                        tv_lock_title.setText(R.string.lock_check);
                        tv_lock_detail.setText(R.string.lock_edit_re);
                        // Clearing the fields fires the other watchers, which move focus
                        // backwards, so focus is put back on the first field afterwards.
                        et_lock_one.setText(""); et_lock_two.setText(""); et_lock_three.setText(""); et_lock_four.setText("");
                        et_lock_one.requestFocus();
                    } else {
                        mPwRe = et_lock_one.getText().toString() + et_lock_two.getText().toString()+ et_lock_three.getText().toString() + et_lock_four.getText().toString();
                        mPwRe = new Md5Encryption().getMd5(mPwRe);
                        if(mPw.equals(mPwRe)){
                            mInputMethodManager.hideSoftInputFromWindow(et_lock_four.getWindowToken(), 0);
                            // In unlock mode an empty string is saved as the lock code; otherwise
                            // the new hash is saved.
                            if(mUnLockState){
                                mPreference.putLockPw("");
                                setResult(RESULT_LOCK_SETTING_CANCEL);
                            } else {
                                mPreference.putLockPw(mPw);
                                setResult(RESULT_LOCK_SETTING_OK);
                            }
                            finish();
                        } else {
                            // On a mismatch mPw is kept, so the next attempt is checked against
                            // the same first entry or stored code.
                            mPwRe = null;
                            et_lock_one.setText(""); et_lock_two.setText(""); et_lock_three.setText(""); et_lock_four.setText("");
                            et_lock_one.requestFocus();
                            Toast.makeText(LockActivity.this, R.string.lock_edit_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete on the last field moves focus back to the third field; Back returns 102 and
        // closes the screen.
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            if(et_lock_four.isFocused()) {
                et_lock_three.requestFocus();
                return false;
            }
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_LOCK_SETTING_CANCEL);
            finish();
        }
        return true;
    }
}
