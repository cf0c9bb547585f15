/*
 * Fragment form of the settings screen, which also passes its title to MainActivity when its view
 * is built. The lock toggle starts from whether a lock password is stored and flips on each tap.
 * The fragment itself starts LockActivity, so the result comes back to this fragment's
 * onActivityResult. The location toggle only flips in memory, and the profile row always opens
 * ProfileSettingActivity with no customer check.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.LockActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.utils.DeviceInfo;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;

public class CncSettingFragment extends Fragment implements View.OnClickListener  {

    private ImageButton ibtn_cnc_lock, ibtn_cnc_location;
    private RelativeLayout rl_cnc_profile;
    private TextView tv_app_version;

    /**
     * Used as the request codes for LockActivity and as the result codes checked when it returns.
     */
    private final int RESULT_LOCK_SETTING_OK = 101;
    private final int RESULT_LOCK_SETTING_CANCEL = 102;
    /**
     * True when no lock password is stored, so a tap starts setting one. False when one exists, so
     * a tap starts removing it.
     */
    private boolean lockState = true;
    private boolean locationState = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout parameters are not applied here. The
        // framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is read. Unlike CncSettingActivity, CANCEL just shows the off icon: it
        // does not reread the stored password or touch lockState, which keeps the true it was
        // given at tap time.
        if (resultCode == RESULT_LOCK_SETTING_OK) {
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else if (resultCode == RESULT_LOCK_SETTING_CANCEL) {
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
        }
    }

    private void initView(View view) {
        // Runs on every onCreateView, so the title is set again each time the view is recreated.
        // It needs getActivity() to be attached at that point.
        MainActivity.setMainTitle(getActivity().getResources().getString(R.string.settings));
        ibtn_cnc_lock = (ImageButton)view.findViewById(R.id.ibtn_cnc_lock);
        ibtn_cnc_location = (ImageButton) view.findViewById(R.id.ibtn_cnc_location);
        rl_cnc_profile = (RelativeLayout) view.findViewById(R.id.rl_cnc_profile);
        tv_app_version = (TextView) view.findViewById(R.id.tv_app_version);

        ibtn_cnc_lock.setOnClickListener(this);
        ibtn_cnc_location.setOnClickListener(this);
        rl_cnc_profile.setOnClickListener(this);

        if (!TextUtils.isEmpty(PreferenceUtil.getInstance(getActivity()).getLockPw())) {
            lockState = false;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else {
            lockState = true;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
        }

        // If either checked exception is thrown, only the stack trace is printed, and the label
        // shows the prefix with no version.
        String appVersion = "";
        try {
            appVersion = DeviceInfo.getAppVersion(getActivity());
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
                // Icon and flag flip before LockActivity answers. Afterwards onActivityResult only
                // changes the icon.
                if (lockState) {
                    lockState = false;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);

                    Intent lockIntent = new Intent(getActivity(), LockActivity.class);
                    CncSettingFragment.this.startActivityForResult(lockIntent, RESULT_LOCK_SETTING_OK);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    lockState = true;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);

                    Intent unlockIntent = new Intent(getActivity(), LockActivity.class);
                    // Same target as the lock branch. Only the unlock extra set to true and
                    // request code 102 differ.
                    unlockIntent.putExtra("unlock", true);
                    CncSettingFragment.this.startActivityForResult(unlockIntent, RESULT_LOCK_SETTING_CANCEL);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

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
                // No customer check here, unlike CncSettingActivity's profile row.
                startActivity(new Intent(getActivity(), ProfileSettingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

}
