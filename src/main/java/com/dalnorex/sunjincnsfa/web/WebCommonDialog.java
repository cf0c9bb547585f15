/*
 * Shows one message dialog layout in three modes, chosen by the constructor and stored in mType.
 * The Web mode completes a JavaScript JsResult. The Native mode closes the owning activity on OK.
 * The Google Drive mode either clears the pending detail URL or flags a login and posts a
 * detail-page message to the caller's handler. onClick branches on mType, and the dialog is
 * dismissed after either button.
 */
package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;

public class WebCommonDialog extends Dialog implements View.OnClickListener {

	private TextView tv_dialog_msg;
	private Button btn_cancel_ok, btn_cancel_cancel;
	private JsResult mResult;
	private final int DIALOG_TYPE_WEB = 101;
	private final int DIALOG_TYPE_NETIVE = 102;
	private final int DIALOG_TYPE_GDRIVE = 103;
	/**
	 * Set once in each constructor and read only by onClick to decide what each button does.
	 */
	private int mType;
	/**
	 * This handler is only set in the Google Drive mode. It receives HANDLE_MESSAGE_DETAIL_PAGE
	 * when OK is tapped.
	 */
	private Handler mHandler;
	/**
	 * This activity is only set by the two Activity constructors. It is used when OK is tapped in
	 * the Native mode.
	 */
	private Activity mActivity;

	// Native용
	public WebCommonDialog(Activity activity, String message) {
		super(activity);
		this.mActivity = activity;
		mType = DIALOG_TYPE_NETIVE;
		initView(message);
	}

	// 구글드라이브 연결 요청
	public WebCommonDialog(Activity activity, String message, Handler mHandler) {
		super(activity);
		this.mActivity = activity;
		this.mHandler = mHandler;
		mType = DIALOG_TYPE_GDRIVE;
		initView(message);
	}

	// Web용
	public WebCommonDialog(Context context, String message, JsResult result, boolean ok) {
		super(context);
		mResult = result;
		mType = DIALOG_TYPE_WEB;
		initView(message);
		// The back key cancels the dialog; the script result is cancelled with it, so the page
		// goes on.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mResult.cancel();
			}
		});
		// For an alert, the OK button is relabelled and the cancel button is hidden, so confirm is
		// the only way to complete the result apart from the back key.
		if(ok) {
			btn_cancel_ok.setText(context.getResources().getString( R.string.ok));
			btn_cancel_cancel.setVisibility(View.GONE);
		}
	}

	private void initView(String message) {
		// The window feature has to be requested before setContentView. Requesting it after
		// content has been added throws a runtime exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own background show without the
		// default dialog frame.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the dialog does not close it. Only the buttons, or the back key, can
		// close it.
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_web_common);

		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		btn_cancel_ok = (Button) findViewById(R.id.btn_cancel_ok);
		btn_cancel_cancel = (Button) findViewById(R.id.btn_cancel_cancel);
		
		btn_cancel_ok.setOnClickListener(this);
		btn_cancel_cancel.setOnClickListener(this);
		
		tv_dialog_msg.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 취소 버튼
		case R.id.btn_cancel_cancel:
			if(mType == DIALOG_TYPE_WEB) {
				// Web용
				mResult.cancel();
			} else if(mType == DIALOG_TYPE_GDRIVE) {
				Globals.getInstance().detailUrl = null;
			}

			// Closing with dismiss rather than cancel keeps the OnCancelListener from firing, so a
			// web result is completed only once.
			dismiss();
			break;
		// 예 버튼
		case R.id.btn_cancel_ok:
			if(mType == DIALOG_TYPE_WEB) {
				// Web용
				mResult.confirm();
			} else if(mType == DIALOG_TYPE_NETIVE) {
				// Native용 - 거래처 상세화면 - 바로가기 연결오류
				mActivity.finish();
			} else if(mType == DIALOG_TYPE_GDRIVE) {
				// 구글드라이브 - 로그인 연결 요청
				Globals.getInstance().gDriveLogin = true;
				// The handler's owner reacts to this message. In WebFragment, it opens the detail
				// screen.
				mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
			}

			dismiss();
			break;
		}
	}

}
