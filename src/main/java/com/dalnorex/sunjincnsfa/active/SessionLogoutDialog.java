package com.dalnorex.sunjincnsfa.active;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.login.LoginActivity;

/**
 * A one-button notice. Confirming always sends the user to the login screen.
 */
public class SessionLogoutDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView tv_dialog_msg; //메시지가 출력되는 TextView
	private Button btn_cancel_ok; //"확인" 버튼
	private Button btn_cancel_cancel; //"취소" 버튼
	
	private Activity mActivity;
	public SessionLogoutDialog(Activity activity, String msg) {
		// The activity is kept so the dialog can start login and finish it on OK.
		super(activity); //부모 생성자 호출
		mActivity = activity;
		
		initView(msg);
	}
	
	private void initView(String msg) {
		//타이틀바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//윈도우 배경 투명 처리
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//backgroud 터치하여 다이얼로그 캔슬되지 않게 잡음.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_web_common);
		
		//글 나오는 TextView 위젯 초기화
		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		//확인 버튼 위젯 초기화
		btn_cancel_ok = (Button) findViewById(R.id.btn_cancel_ok);
		//취소 버튼 위젯 초기화
		btn_cancel_cancel = (Button) findViewById(R.id.btn_cancel_cancel);
		// Cancel is hidden so OK is the only button. Back can still cancel the dialog, since only
		// outside touches are blocked.
		btn_cancel_cancel.setVisibility(View.GONE);
		btn_cancel_ok.setText(mActivity.getResources().getString(R.string.ok));
		//확인 버튼 리스너 설정
		btn_cancel_ok.setOnClickListener(this);
		
		tv_dialog_msg.setText(msg);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cancel_ok: 
			Intent intent = new Intent(mActivity, LoginActivity.class);						// 로그아웃 다이얼로그 확인 클릭
			mActivity.startActivity(intent);
			// The host activity is finished so that going back from login does not return to it.
			mActivity.finish();
			dismiss();
			break;
		}
	}

}
