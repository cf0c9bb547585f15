/*
 * Settings screen with a lock toggle, a location toggle, a profile entry and the app version. The
 * lock toggle's icon and the lockState flag come from whether PreferenceUtil holds a lock
 * password. Tapping the lock opens LockActivity to set or remove the lock, and onActivityResult
 * settles the icon from the code LockActivity returns. The location toggle only flips its icon and
 * flag in memory. The profile row opens one of two profile screens, chosen by the customer flag in
 * Globals.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.LockActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.DeviceInfo;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;

public class CncSettingActivity extends Activity implements View.OnClickListener {
    private ImageButton ibtn_cnc_lock, ibtn_cnc_location;
    private RelativeLayout rl_cnc_profile;
    private TextView tv_app_version;
    /**
     * These two values are the request codes used to start LockActivity. They are also the result
     * codes onActivityResult compares against.
     */
    private final int RESULT_LOCK_SETTING_OK = 101;
    private final int RESULT_LOCK_SETTING_CANCEL = 102;
    /**
     * True means no lock password is stored, so the next tap starts turning the lock on. False
     * means one is stored, so the next tap starts removing it. initView sets it from preferences.
     */
    private boolean lockState = true;
    /**
     * Held only in this instance and never saved, so every new creation starts at true.
     */
    private boolean locationState = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Added for the activity's whole life and removed again in onDestroy, so the shared list
        // holds only instances that are not yet destroyed.
        Globals.mActivityList.add(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not requestCode. On OK the icon is shown on, and lockState
        // keeps the false it was given at tap time. On CANCEL the stored password decides: with
        // none, the lock reads off and lockState is true; with one still stored, it reads on and
        // lockState is false.
        if (resultCode == RESULT_LOCK_SETTING_OK) {
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else if (resultCode == RESULT_LOCK_SETTING_CANCEL) {
            if (TextUtils.isEmpty(PreferenceUtil.getInstance(this).getLockPw())) {
                ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
                lockState = true;
            } else {
                ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
                lockState = false;
            }
        }
    }

    private void initView() {
        ibtn_cnc_lock = (ImageButton) findViewById(R.id.ibtn_cnc_lock);
        ibtn_cnc_location = (ImageButton) findViewById(R.id.ibtn_cnc_location);
        rl_cnc_profile = (RelativeLayout) findViewById(R.id.rl_cnc_profile);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);

        ibtn_cnc_lock.setOnClickListener(this);
        ibtn_cnc_location.setOnClickListener(this);
        rl_cnc_profile.setOnClickListener(this);

        // A non-empty stored lock password means the lock is on.
        if (!TextUtils.isEmpty(PreferenceUtil.getInstance(this).getLockPw())) {
            lockState = false;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else {
            lockState = true;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
        }

        // If getAppVersion throws either checked exception, only the stack trace is printed, and
        // the label shows the prefix with no version after it.
        String appVersion = "";
        try {
            appVersion = DeviceInfo.getAppVersion(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tv_app_version.setText(" | ver " + appVersion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cnc_lock:
                // The icon and flag flip before LockActivity has answered. onActivityResult
                // adjusts them afterwards, but only for the two known result codes.
                if (lockState) {
                    lockState = false;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);

                    Intent lockIntent = new Intent(CncSettingActivity.this, LockActivity.class);
                    CncSettingActivity.this.startActivityForResult(lockIntent,
                            RESULT_LOCK_SETTING_OK);
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    lockState = true;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);

                    Intent unlockIntent = new Intent(CncSettingActivity.this, LockActivity.class);
                    // Same target as the lock branch. The two launches differ only in the unlock
                    // extra set to true and in request code 102.
                    unlockIntent.putExtra("unlock", true);
                    CncSettingActivity.this.startActivityForResult(unlockIntent,
                            RESULT_LOCK_SETTING_CANCEL);

                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;

            case R.id.ibtn_cnc_location:
                if (locationState) {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_on);
                    locationState = false;
                } else {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_off);
                    locationState = true;
                }
                break;

            case R.id.rl_cnc_profile:
                // Customers get CustomerProfileSettingActivity and everyone else gets
                // ProfileSettingActivity, both with the same slide animation.
                if (Globals.getInstance().isCustomer) {
                    startActivity(new Intent(this, CustomerProfileSettingActivity.class));
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    startActivity(new Intent(this, ProfileSettingActivity.class));
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;
        }
    }
}
