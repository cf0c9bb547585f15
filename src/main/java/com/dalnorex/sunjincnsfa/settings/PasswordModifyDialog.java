/*
 * Lets the user change the password: it shows the stored user id and checks the current password,
 * plus the new one typed twice, against the password saved in PreferenceUtil. The new password
 * goes to the registered OnPasswordModifyListener only when all three fields are non-empty, the
 * current one equals the stored value, and both new entries agree. Every other outcome shows a
 * toast. The dialog itself writes nothing to preferences, and it closes after every OK press.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

public class PasswordModifyDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private PreferenceUtil mPreference;

    private TextView tv_dialog_pw_modify_id;

    private EditText et_dialog_before_pw;
    private EditText et_dialog_new_pw;
    private EditText et_dialog_new_pw_confirm;

    private Button btn_dialog_pw_modify_ok;
    private Button btn_dialog_pw_modify_cancel;

    public PasswordModifyDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_password_modify);

        this.mContext = context;
        mPreference = PreferenceUtil.getInstance(context);

        tv_dialog_pw_modify_id = (TextView) findViewById(R.id.tv_dialog_pw_modify_id);

        et_dialog_before_pw = (EditText) findViewById(R.id.et_dialog_before_pw);
        et_dialog_new_pw = (EditText) findViewById(R.id.et_dialog_new_pw);
        et_dialog_new_pw_confirm = (EditText) findViewById(R.id.et_dialog_new_pw_confirm);

        btn_dialog_pw_modify_ok = (Button) findViewById(R.id.btn_dialog_pw_modify_ok);
        btn_dialog_pw_modify_cancel = (Button) findViewById(R.id.btn_dialog_pw_modify_cancel);

        btn_dialog_pw_modify_ok.setOnClickListener(this);
        btn_dialog_pw_modify_cancel.setOnClickListener(this);

        tv_dialog_pw_modify_id.setText(mPreference.getUserId());
    }

    /**
     * Set through setOnPasswordModifyListener. onClick calls it with no null check, so it has to
     * be set before a valid OK press.
     */
    private OnPasswordModifyListener onPasswordModifyListener = null;

    public void setOnPasswordModifyListener(OnPasswordModifyListener onPasswordModifyListener) {
        this.onPasswordModifyListener = onPasswordModifyListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_dialog_pw_modify_ok:
                // Because of trimming, a field holding only spaces counts as empty, and a typed "
                // abc " is compared as "abc".
                String before_pw = et_dialog_before_pw.getText().toString().trim();
                String new_pw = et_dialog_new_pw.getText().toString().trim();
                String new_pw_confirm = et_dialog_new_pw_confirm.getText().toString().trim();

                if (TextUtils.isEmpty(before_pw) || TextUtils.isEmpty(new_pw) || TextUtils.isEmpty(new_pw_confirm)){
                    Toast.makeText(mContext, R.string.pw_input_null, Toast.LENGTH_SHORT).show();
                }else {
                    // This is an exact, case-sensitive match against the saved password, so "Abc"
                    // does not match a stored "abc".
                    if (mPreference.getUserPw().equals(before_pw)){
                        if (new_pw.equals(new_pw_confirm)){
                            onPasswordModifyListener.onPasswordModify(new_pw);
                        } else{
                            Toast.makeText(mContext, R.string.pw_different, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, R.string.pw_input_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after the listener call and after each error toast alike, so a failed
                // attempt also closes the dialog.
                dismiss();
                break;
            case R.id.btn_dialog_pw_modify_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the trimmed new password, and only after the checks in onClick pass.
     */
    public interface OnPasswordModifyListener{
        public void onPasswordModify(String newPw);
    }
}
