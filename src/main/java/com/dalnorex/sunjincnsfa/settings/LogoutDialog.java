/*
 * Asks the user to confirm logging out in an untitled dialog with a transparent window background,
 * and touching outside does not close it. Cancel only dismisses it. OK blanks the saved user id,
 * password, login URL and push id through PreferenceUtil, shows a logout toast, finishes each
 * activity held in Globals.mActivityList, starts a package-manager clear of the app's own package,
 * then dismisses.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.IOException;

public class LogoutDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private Button btn_pofile_logout_ok;
    private Button btn_pofile_logout_cancel;

    public LogoutDialog(Context context) {
        super(context);
        // This must run before setContentView below, because Android rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_logout);

        this.mContext = context;

        btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
        btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);

        btn_pofile_logout_ok.setOnClickListener(this);
        btn_pofile_logout_cancel.setOnClickListener(this);
    }

    private void appDataClear(){
        Runtime runtime = Runtime.getRuntime();
        try {
            // Starts the pm clear shell command for this package in a separate process and returns
            // without waiting for it. If the process cannot be started, the IOException is only
            // printed and logout carries on.
            runtime.exec("pm clear com.dalnorex.sunjincnsfa");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pofile_logout_cancel:
                dismiss();
                break;
            case R.id.btn_pofile_logout_ok:
                PreferenceUtil preference = PreferenceUtil.getInstance(mContext);

                //인증 저장 초기화
                preference.putUserId("");
                preference.putUserPw("");
                preference.putLoginUrl("");

                Toast.makeText(mContext, R.string.logout, Toast.LENGTH_SHORT).show();
                for (int i = 0; i < Globals.mActivityList.size(); i++) {
                    Globals.mActivityList.get(i).finish();
                }
                PreferenceUtil.getInstance(mContext).putPushId("");
                appDataClear();
                dismiss();
                break;
        }
    }

}
