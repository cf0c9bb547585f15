/*
 * Renders one organisation client's details and offers dial, text and call actions for its
 * numbers. create puts the page index in the arguments and the client list in a static field;
 * onCreate reads the index back. onCreateView fills the text views from the list entry at that
 * index and turns the status code and grade code into display names. Empty phone numbers dim their
 * buttons, and onClick either starts the dialer or messaging intent or shows a toast.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientOrgDetailFragment extends Fragment implements View.OnClickListener {
	private Globals mGlobals;
	private int mPageNumber;
	/**
	 * This field is shared by every instance and each create call replaces it, so all pages must
	 * come from the same list for their indexes to line up. Only the index travels in the
	 * arguments.
	 */
	private static ArrayList<ClientOrgData> sArrOrgClient = null;
	private TextView tv_client_address, tv_client_call, tv_client_ceo_name, tv_client_code, tv_client_company_no,
			tv_client_dept, tv_client_division, tv_client_email, tv_client_fax, tv_client_level, tv_client_mobile,
			tv_client_name;
	private Button btn_client_mobile, btn_client_sms, btn_client_call;

	public static ClientOrgDetailFragment create(int page, ArrayList<ClientOrgData> arrOrgClient) {
		sArrOrgClient = null;
		ClientOrgDetailFragment fragment = new ClientOrgDetailFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		sArrOrgClient = arrOrgClient;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView indexes the static list with this value, so it must be below that list's size.
		mPageNumber = getArguments().getInt("page");
		mGlobals = Globals.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_normal_client_detail, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(View view) {
		tv_client_code = (TextView) view.findViewById(R.id.tv_client_code);
		tv_client_division = (TextView) view.findViewById(R.id.tv_client_division);
		tv_client_name = (TextView) view.findViewById(R.id.tv_client_name);
		tv_client_dept = (TextView) view.findViewById(R.id.tv_client_dept);
		tv_client_mobile = (TextView) view.findViewById(R.id.tv_client_mobile);
		tv_client_call = (TextView) view.findViewById(R.id.tv_client_call);
		tv_client_email = (TextView) view.findViewById(R.id.tv_client_email);
		tv_client_fax = (TextView) view.findViewById(R.id.tv_client_fax);
		tv_client_ceo_name = (TextView) view.findViewById(R.id.tv_client_ceo_name);
		tv_client_address = (TextView) view.findViewById(R.id.tv_client_address);
		tv_client_level = (TextView) view.findViewById(R.id.tv_client_level);
		tv_client_company_no = (TextView) view.findViewById(R.id.tv_client_company_no);
		btn_client_mobile = (Button) view.findViewById(R.id.btn_client_mobile);
		btn_client_sms = (Button) view.findViewById(R.id.btn_client_sms);
		btn_client_call = (Button) view.findViewById(R.id.btn_client_call);
		btn_client_mobile.setOnClickListener(this);
		btn_client_sms.setOnClickListener(this);
		btn_client_call.setOnClickListener(this);
		tv_client_code.setText(sArrOrgClient.get(mPageNumber).getClientCode());
		// The stop code is shown in brackets as a name; for example, "2" becomes the customer_stop
		// string.
		tv_client_division.setText("[" + getCdStop(sArrOrgClient.get(mPageNumber).getCdStop()) + "]");
		tv_client_name.setText(sArrOrgClient.get(mPageNumber).getClientName());
		tv_client_dept.setText(sArrOrgClient.get(mPageNumber).getSalesAreaName());
		tv_client_mobile.setText(sArrOrgClient.get(mPageNumber).getPhone());
		tv_client_call.setText(sArrOrgClient.get(mPageNumber).getTel());
		tv_client_email.setText(sArrOrgClient.get(mPageNumber).getEmail());
		tv_client_fax.setText(sArrOrgClient.get(mPageNumber).getFax());
		tv_client_ceo_name.setText(sArrOrgClient.get(mPageNumber).getCeoName());
		tv_client_address.setText(sArrOrgClient.get(mPageNumber).getAddress());
		// The grade code is matched against the global grade list. The last matching name wins,
		// and with no match the level view keeps its layout text.
		for (int i = 0; i < mGlobals.getClientGradeCodeList().size(); i++) {
			if (mGlobals.getClientGradeCodeList().get(i).getGradeCode()
					.equals(sArrOrgClient.get(mPageNumber).getGrade())) {
				tv_client_level.setText(mGlobals.getClientGradeCodeList().get(i).getGradeName());
			}
		}
		for (int i = 0; i < mGlobals.getClientProcessCodeList().size(); i++) {
			mGlobals.getClientProcessCodeList().get(i).getGradeCode()
					.equals(sArrOrgClient.get(mPageNumber).getProcess());
		}
		tv_client_company_no.setText(sArrOrgClient.get(mPageNumber).getCorperationNo());
		
		// Empty numbers only dim the buttons to half opacity; the buttons stay clickable and
		// onClick shows a toast instead. The mobile number drives both the dial button and the SMS
		// button.
		if (TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
			btn_client_mobile.setAlpha(0.5f);
			btn_client_sms.setAlpha(0.5f);
		}

		if (TextUtils.isEmpty(tv_client_call.getText().toString())) {
			btn_client_call.setAlpha(0.5f);
		}
	}

	/**
	 * Maps "1", "2" and "3" to the before, stop and goal string resources. Any other value returns
	 * null, which the bracketed label prints as "null".
	 */
	private String getCdStop(String cdStop) {
		String cdStopName = null;
		if (cdStop.equals("1")) {
			cdStopName = getResources().getString(R.string.customer_before);
		} else if (cdStop.equals("2")) {
			cdStopName = getResources().getString(R.string.customer_stop);
		} else if (cdStop.equals("3")) {
			cdStopName = getResources().getString(R.string.customer_goal);
		}
		return cdStopName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_client_mobile:
			// The number is read again from the text view, so the check matches what is shown on
			// screen. ACTION_DIAL opens the dialer with the number filled in and does not place
			// the call itself.
			if (!TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
				Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_client_mobile.getText().toString()));
				startActivity(tel);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_client_sms:
			if (!TextUtils.isEmpty(tv_client_mobile.getText().toString())) {
				// The smsto: URI opens a messaging app addressed to the mobile number.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tv_client_mobile.getText().toString()));
				startActivity(sms);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_client_call:
			if (!TextUtils.isEmpty(tv_client_call.getText().toString())) {
				// The office number has its own empty-number message, biz_call_null.
				Intent bosscall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_client_call.getText().toString()));
				startActivity(bosscall);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.biz_call_null, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
