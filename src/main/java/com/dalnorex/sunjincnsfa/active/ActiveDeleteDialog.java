/*
 * Confirmation dialog with a message, an OK button and a cancel button, which reports the user's
 * choice to a listener. The caller passes a type code at construction, and that code is handed
 * back unchanged with the result, so one listener can serve several kinds of confirmation.
 */
package com.dalnorex.sunjincnsfa.active;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;

public class ActiveDeleteDialog extends Dialog implements View.OnClickListener {
    private final int TYPE_DELETE = 101;
    private final int TYPE_REJECT = 102;
    private Button btn_pofile_logout_ok;
    private Button btn_pofile_logout_cancel;
    private TextView tv_dialog_msg;
    
    private int mType = 0;

    private OnScheduleDeleteListener onScheduleDeleteListener = null;

    public interface OnScheduleDeleteListener {
        void onScheduleDelete(int type, boolean ok);
    }

    /**
     * 생성자
     * 
     * @param context
     */
    public ActiveDeleteDialog(Context context, int type) {
        super(context);
        mType = type;
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_logout);

        tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
        btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
        btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
        
        btn_pofile_logout_ok.setOnClickListener(this);
        btn_pofile_logout_cancel.setOnClickListener(this);
    }

    public void setOnScheduleDeleteListener(OnScheduleDeleteListener onScheduleDeleteListener) {
        this.onScheduleDeleteListener = onScheduleDeleteListener;
    }

    @Override
    public void onClick(View v) {
        boolean ok = false;

        switch (v.getId()) {
            case R.id.btn_pofile_logout_ok:
                ok = true;
                dismiss();
                
                break;
            case R.id.btn_pofile_logout_cancel:
                dismiss();
                break;
        }

        // Both buttons dismiss the dialog first and then report; ok is true only for the OK
        // button. A listener must be set beforehand, because it is called without a check.
        onScheduleDeleteListener.onScheduleDelete(mType, ok);
    }

}
