/*
 * Shows one client from a list held in a static field, chosen by the page number kept in the
 * fragment's arguments, and lets the user call, text, edit, or stop and resume sales for that
 * client. create() has to run first, because it installs the list that initView and every later
 * handler index with mPageNumber. initView fills the labels and routes each button to onClick. A
 * stop picks a date through dateSetListener and a resume is confirmed in ClientDialog; both go
 * through sendClientDefer, whose server reply reaches clientJsonParser, which updates the labels
 * and writes the new defer code and date back into the shared list entry.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ClientTargetDetailFragment extends Fragment implements android.view.View.OnClickListener {
	
	/**
	 * Shared by every instance of this fragment. Each create call replaces it, so all pages read
	 * whichever list was passed most recently.
	 */
	private static ArrayList<ClientTargetData> sArrTargetClient;
	/**
	 * Index into sArrTargetClient, read from the "page" argument in onCreate.
	 */
	private int mPageNumber;
	
	private Globals mGlobals;
	
	private TextView tv_client_code;
	private TextView tv_client_division;
	private TextView tv_client_dept;
	private TextView tv_client_name;
	private TextView tv_client_mobile;
	private TextView tv_client_call;
	private TextView tv_client_email;
	private TextView tv_client_fax;
	private TextView tv_client_ceo_name;
	private TextView tv_client_address;
	private TextView tv_client_scale;
	private TextView tv_client_before;
	private TextView tv_client_terms;
	private TextView tv_client_target;
	private TextView tv_client_process;
	private TextView tv_client_needs;
	
	private TextView tv_sales_stop;
	private Button btn_client_defer;
	
	private Button btn_client_modify;
	
	private Button btn_client_mobile;
	private Button btn_client_sms;
	private Button btn_client_call;
	
	/** 영업정지해제 송신 */
	private final String CLIENT_DEFER_URL = "/project/customer/mobile/customerDeferUpdate.do";
	/**
	 * Used as the request code when opening the modify screen, and matched against the result code
	 * in onActivityResult.
	 */
	private final int RESULTCODE_CLIENT_MODIFY = 100;
	
	private Calendar mCalendar;
	/**
	 * Today's date as found in onCreate. mMonth is 1 to 12, so onClick subtracts one before
	 * handing it to DatePickerDialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * The page number goes into the arguments bundle, which onCreate reads back. The list goes
	 * only into the static field.
	 */
	public static ClientTargetDetailFragment create(int pageNumber, ArrayList<ClientTargetData> arrTargetClient) {
		
		sArrTargetClient = null;
		
		ClientTargetDetailFragment fragment = new ClientTargetDetailFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		fragment.setArguments(args);
		
		sArrTargetClient = arrTargetClient;
		
		return fragment;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Instance를 이용하므로 세팅 해줌.
		mPageNumber = getArguments().getInt("page");
		
		mGlobals = Globals.getInstance();
		
		mCalendar = Calendar.getInstance();
		// Builds yyyyMMdd text. For example, Calendar.MONTH 0 becomes "01", so the substrings
		// below give mMonth = 1, not the 0-based Calendar value.
		String dat = mCalendar.get(Calendar.YEAR) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
		
		mYear = Integer.parseInt(dat.substring(0, 4));
		mMonth = Integer.parseInt(dat.substring(4, 6));
		mDay = Integer.parseInt(dat.substring(6, 8));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied here.
		View view = inflater.inflate(R.layout.fragment_client_detail, null);
		
		initView(view);
		
		return view;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// The switch is on resultCode, not requestCode, so the host activity is finished whenever
		// any started activity returns result code 100.
		switch (resultCode) {
		
		case RESULTCODE_CLIENT_MODIFY:
			
			/* 고객정보 수정 화면*/
			getActivity().finish();
			
			break;
			
		}
		
	}
	
	// view setting
	private void initView(View v) {
		
		tv_sales_stop = (TextView) v.findViewById(R.id.tv_sales_stop);			// 영업정지 or 거래해제
		
		tv_client_code = (TextView) v.findViewById(R.id.tv_client_code);		// 고객코드
		tv_client_division = (TextView) v.findViewById(R.id.tv_client_division);	// 거래구분
		tv_client_name = (TextView) v.findViewById(R.id.tv_client_name);		// 기관명
		tv_client_dept = (TextView) v.findViewById(R.id.tv_client_dept);		// 소속
		tv_client_mobile = (TextView) v.findViewById(R.id.tv_client_mobile);	// 핸드폰
		tv_client_call = (TextView) v.findViewById(R.id.tv_client_call);		// 대표전화
		tv_client_email = (TextView) v.findViewById(R.id.tv_client_email);		// 이메일
		tv_client_fax = (TextView) v.findViewById(R.id.tv_client_fax);			// FAX
		tv_client_ceo_name = (TextView) v.findViewById(R.id.tv_client_ceo_name);	// 대표자
		tv_client_address = (TextView) v.findViewById(R.id.tv_client_address);		// 주소
		tv_client_scale = (TextView) v.findViewById(R.id.tv_client_scale);			// 규모
		tv_client_before = (TextView) v.findViewById(R.id.tv_client_before);		// 거래처
		tv_client_terms = (TextView) v.findViewById(R.id.tv_client_terms);			// 결재조건
		tv_client_target = (TextView) v.findViewById(R.id.tv_client_target);		// 매출예상일
		tv_client_process = (TextView) v.findViewById(R.id.tv_client_process);		// 영업진행상태
		tv_client_needs = (TextView) v.findViewById(R.id.tv_client_needs);			// Needs

		btn_client_defer = (Button) v.findViewById(R.id.btn_client_defer);	// 거래정지 or 영업해제
		btn_client_modify = (Button) v.findViewById(R.id.btn_client_modify);	// 수정
		
		btn_client_defer.setOnClickListener(this);	// 거래정지 or 영업해제
		btn_client_modify.setOnClickListener(this);	// 수정
		
		btn_client_mobile = (Button) v.findViewById(R.id.btn_client_mobile);	// 핸드폰 전화연결
		btn_client_sms = (Button) v.findViewById(R.id.btn_client_sms);			// 핸드폰 문자버튼
		btn_client_call = (Button) v.findViewById(R.id.btn_client_call);		// 대표번호 전화연결
		
		btn_client_mobile.setOnClickListener(this);
		btn_client_sms.setOnClickListener(this);
		btn_client_call.setOnClickListener(this);
		
		// Defer code "1" marks sales as stopped. dateDefer must then hold at least eight
		// characters in yyyyMMdd form, which are sliced at 0–4, 4–6 and 6–8 and shown as
		// year.month.day.
		if (sArrTargetClient.get(mPageNumber).getCdDefer().equals("1")) {
			
			String year = sArrTargetClient.get(mPageNumber).getDateDefer().substring(0, 4);
			String month = sArrTargetClient.get(mPageNumber).getDateDefer().substring(4, 6);
			String day = sArrTargetClient.get(mPageNumber).getDateDefer().substring(6, 8);
			
			tv_sales_stop.setVisibility(View.VISIBLE);
			tv_sales_stop.setText(getResources().getString(R.string.info_share_delete) + " : " + year + "." + month + "." +  day);
			btn_client_defer.setText(getResources().getString(R.string.sales_start));
			
		} else {
			
			// On this path the defer button keeps whatever text the layout gives it.
			tv_sales_stop.setVisibility(View.GONE);	// 영업정지 or 거래해제
			
		}
		
		tv_client_code.setText(sArrTargetClient.get(mPageNumber).getClientCode());		// 고객코드
		// getCdStop returns null for any code other than "1", "2" or "3", and string concatenation
		// then shows "[null]".
		tv_client_division.setText("[" + getCdStop(sArrTargetClient.get(mPageNumber).getCdStop()) + "]");		// 거래구분
		tv_client_name.setText(sArrTargetClient.get(mPageNumber).getClientName());		// 기관명
		tv_client_dept.setText(sArrTargetClient.get(mPageNumber).getSalesAreaName());	// 소속
		tv_client_mobile.setText(sArrTargetClient.get(mPageNumber).getPhone());			// 핸드폰
		tv_client_call.setText(sArrTargetClient.get(mPageNumber).getTel());				// 대표전화
		tv_client_email.setText(sArrTargetClient.get(mPageNumber).getEmail());			// 이메일
		tv_client_fax.setText(sArrTargetClient.get(mPageNumber).getFax());				// FAX
		tv_client_ceo_name.setText(sArrTargetClient.get(mPageNumber).getCeoName());		// 대표자
		tv_client_address.setText(sArrTargetClient.get(mPageNumber).getAddress());		// 주소
		tv_client_scale.setText(sArrTargetClient.get(mPageNumber).getScale());			// 규모
		tv_client_before.setText(sArrTargetClient.get(mPageNumber).getNowCustomer());			// 거래처
		tv_client_terms.setText(sArrTargetClient.get(mPageNumber).getTerms());			// 결재조건
		
		// With an empty target date the label keeps its layout text. Otherwise the first eight
		// characters are shown as year.month.day.
		if (!TextUtils.isEmpty(sArrTargetClient.get(mPageNumber).getTargetDate())) {
			
			String year = sArrTargetClient.get(mPageNumber).getTargetDate().substring(0, 4);
			String month = sArrTargetClient.get(mPageNumber).getTargetDate().substring(4, 6);
			String day = sArrTargetClient.get(mPageNumber).getTargetDate().substring(6, 8);
			
			tv_client_target.setText(year + "." + month + "." + day); 	// 매출예상일
			
		}
		
		// The loop has no break, so if several grade codes match, the last match's name is shown.
		// With no match the label is left unchanged.
		for (int i = 0; i < mGlobals.getClientSalesProcCodeList().size(); i++) {
			
			if (mGlobals.getClientSalesProcCodeList().get(i).getGradeCode().equals(sArrTargetClient.get(mPageNumber).getSalesProc())) {
				
				tv_client_process.setText(mGlobals.getClientSalesProcCodeList().get(i).getGradeName());		// 영업진행상태
				
			}
			
		}
		tv_client_needs.setText(sArrTargetClient.get(mPageNumber).getNeeds());	// Needs
		
		// Empty numbers only dim the buttons. They stay clickable, and onClick answers them with a
		// toast instead of an intent.
		if (TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
			
			btn_client_mobile.setAlpha(0.5f);	// 핸드폰 전화버튼
			btn_client_sms.setAlpha(0.5f);		// 핸드폰 문자버튼
			
		}
		
		if (TextUtils.isEmpty(tv_client_call.getText().toString())) {
			
			btn_client_call.setAlpha(0.5f);	// 대표전화 버튼
			
		}
		
	}
	
	/**
	 * Maps the client's stop code to a display string; any other code yields null.
	 */
	private String getCdStop(String cdStop) {
		
		if (cdStop.equals("1")) {
			
			return getResources().getString(R.string.customer_before);
			
		} else if (cdStop.equals("2")) {
			
			return getResources().getString(R.string.customer_stop);
			
		} else if (cdStop.equals("3")) {
			
			return getResources().getString(R.string.customer_goal);
			
		}
		
		return null;
		
	}
	
	// 영업정지/영업재개 송신
	public void sendClientDefer(String date, String cdDefer) {

		PreferenceUtil prefUtil = PreferenceUtil.getInstance(getActivity());
		
		HashMap<String, String> contents = new HashMap<String, String>();
		
		// Request fields: the stored company user id, the client code of this page, the new defer
		// code and its date in yyyyMMdd, or empty on resume.
		contents.put("user_id", prefUtil.getUserCompanyId());
		contents.put("customer", sArrTargetClient.get(mPageNumber).getClientCode());
		contents.put("cd_defer", cdDefer);
		contents.put("date_defer", date);
		
		try {
			
			// The reply is handed to the parser when it arrives, without holding the UI thread, if
			// this page is still shown then.
			HttpMultipartSender http = new HttpMultipartSender(getActivity(), Globals.hostUrl + CLIENT_DEFER_URL, contents, null) {
				@Override
				protected void onPostExecute(String jsonData) {
					super.onPostExecute(jsonData);
					if (isAdded()) clientJsonParser(jsonData, date, cdDefer);
				}
			};
			// The three null Void arguments are passed to the sender's execute; the request result
			// comes back through the overridden onPostExecute above.
			http.execute(new Void[]{null, null, null});
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	// 영업정지/영업재개 JSON파싱
	private void clientJsonParser(final String jsonData, final String date, final String cdDefer) {
		
		// An empty response changes nothing on screen or in either list, and says so.
		if (!TextUtils.isEmpty(jsonData)) {
			
			try {
				
				// get() waits only for doInBackground. onPostExecute is posted to the main thread
				// and runs after the current reply handler returns.
				new AsyncTask<Void, Void, Boolean>() {
					
					@Override
					protected Boolean doInBackground(Void... params) {
						
						try {
							
							JSONObject jsonObject = new JSONObject(jsonData);
							
							// Only an exact "0000" counts as success. A missing resCd key or
							// malformed JSON throws, is caught below and ends as false.
							if (jsonObject.getString("resCd").equals("0000")) {
								
								return true;
								
							} else {
								
								return false;
								
							}
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
						}
						
						return false;
						
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						
						// A non-success or unparsable reply leaves the screen and both lists as they were.
						if (!result) {
							
							Toast.makeText(getActivity(), getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
							return;
							
						}
						
						// VISIBLE / GONE
						if (cdDefer.equals("0")) {
											
							tv_sales_stop.setVisibility(View.GONE);	// 영업정지 or 거래해제									
							// After a resume, the defer button shows the same info_share_delete
							// string that prefixes the stop label.
							btn_client_defer.setText(getResources().getString(R.string.info_share_delete));	// 거래정지 or 영업해제
							
							Toast.makeText(getActivity(), getResources().getString(R.string.re_sales_start), Toast.LENGTH_SHORT).show();
							
						} else {
							
							// date comes from dateSetListener in yyyyMMdd form, so these slices
							// give year, month and day.
							String year = date.substring(0, 4);
							String month = date.substring(4, 6);
							String day = date.substring(6, 8);
							
							tv_sales_stop.setVisibility(View.VISIBLE);	// 영업정지 or 거래해제									
							tv_sales_stop.setText(getResources().getString(R.string.info_share_delete) + " : " + year + "." + month + "." +  day);
							btn_client_defer.setText(getResources().getString(R.string.sales_start));	// 거래정지 or 영업해제
							
							Toast.makeText(getActivity(), getResources().getString(R.string.sales_stop), Toast.LENGTH_SHORT).show();
							
						}
						
						// Writing back into the shared entry lets onClick choose correctly between
						// the picker and the dialog next time. It also lets initView show the new
						// state if the view is rebuilt. After a resume the stored date is empty,
						// which initView never slices because the code is then "0".
						sArrTargetClient.get(mPageNumber).setCdDefer(cdDefer);
						sArrTargetClient.get(mPageNumber).setDateDefer(date);
						
						
					}
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
				
			} catch (InterruptedException e) {
				
				e.printStackTrace();
				
			} catch (ExecutionException e) {
				
				e.printStackTrace();
				
			}
			
		} else {
			
			Toast.makeText(getActivity(), getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
			
		}
		
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		
		switch (v.getId()) {
		
		case R.id.btn_client_defer:	// 거래정지 or 영업해제
			
			// Code "0" opens the stop-date picker; any other code, not just "1", opens the resume
			// confirmation.
			if (sArrTargetClient.get(mPageNumber).getCdDefer().equals("0")) {
				
				// The picker opens at the day the fragment was created, because dateSetListener
				// never updates mYear, mMonth or mDay. mMonth - 1 turns the stored 1-based month
				// back into the picker's 0-based month.
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, mYear, mMonth - 1, mDay);
				dialog.setTitle(getResources().getString(R.string.sales_stop_day_choice));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
			} else {
				
				ClientDialog dialog = new ClientDialog(getActivity());
				dialog.show();
				
			}
			
			break;
			
		case R.id.btn_client_modify:	// 수정
			
			intent = new Intent(getActivity(), ClientAddModifyActivity.class);
			
			intent.putExtra("modifyClientCode", sArrTargetClient.get(mPageNumber).getClientCode());
			intent.putExtra("modifyCOrgNo", sArrTargetClient.get(mPageNumber).getOrgNo());
			intent.putExtra("modifyCustNo", sArrTargetClient.get(mPageNumber).getCustNo());
			
			// The result is handled in onActivityResult, which checks the result code rather than
			// this request code.
			startActivityForResult(intent, RESULTCODE_CLIENT_MODIFY);
			
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			
			break;
			
		case R.id.btn_client_mobile:	// 핸드폰번호 전화버튼
		
			if (!TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
				
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_client_mobile.getText().toString()));
				startActivity(intent);
				
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			} else {
				
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
				
			}
			
			break;
			
		case R.id.btn_client_sms:	// 핸드폰번호 문자버튼
			
			if (!TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
				
				// The smsto: scheme opens a messaging app addressed to the mobile number.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tv_client_mobile.getText().toString()));
				startActivity(intent);
				
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			} else {
				
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
				
			}
			
			break;
			
		case R.id.btn_client_call:	// 대표번호 전화버튼
			
			if (!TextUtils.isEmpty(tv_client_call.getText().toString())) {
				
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_client_call.getText().toString()));
				startActivity(intent);
				
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			} else {
				
				Toast.makeText(getActivity(), R.string.biz_call_null, Toast.LENGTH_SHORT).show();
				
			}
			
			break;
			
		}
		
	}
	
	/**
	 * Runs when a stop date is confirmed and sends it as a stop request. Cancelling the picker
	 * sends nothing.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			// monthOfYear is 0-based, so monthOfYear 2 and dayOfMonth 5 give the suffix "0305"
			// after the four-digit year.
			String dat = String.format("%d", year) + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth);
			
			// Code "1" is the stop code that initView and clientJsonParser test for.
			sendClientDefer(dat, "1");
			
		}
		
	};
	
	// 영업재개 확인 Dialog
	public class ClientDialog extends Dialog implements android.view.View.OnClickListener {
		
		private TextView tv_dialog_msg;
		
		private Button btn_pofile_logout_ok;
		private Button btn_pofile_logout_cancel;
		
		/**
		 * Reuses the dialog_logout layout and its buttons, with the message replaced by the resume
		 * prompt.
		 */
		public ClientDialog(Context context) {
			
			super(context);
			
			// The no-title feature is requested before setContentView, which Android requires for
			// window features.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background, so only the layout's own background shows.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_logout);
			
			tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
			
			btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
			
			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);
			
			// Calls the fragment's getResources explicitly, because the inner dialog class has no
			// resources of its own.
			tv_dialog_msg.setText(ClientTargetDetailFragment.this.getResources().getString(R.string.re_sales));
			
		}
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.btn_pofile_logout_ok:
				
				// Sends the resume request with an empty date, which clientJsonParser stores back
				// into the shared client entry.
				sendClientDefer("", "0");
				
				// The dialog closes as soon as the request is started. The reply is handled later
				// by clientJsonParser, provided the fragment is still added.
				dismiss();
				
				break;
			
			case R.id.btn_pofile_logout_cancel:
				
				dismiss();
				
				break;
				
			}
			
		}
		
	}

}
