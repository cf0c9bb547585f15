/*
 * Shows a client browser built from the shared Globals lists: an area list, the clients of the
 * selected area, and a search result list. Tapping an area refills the client list with that
 * area's clients. Typing in the search box hides the area/client panel and fills the search list
 * by matching the text against several client fields. Tapping a client does one of two things: in
 * choice mode, read from the "choiceMode" argument, it returns the client's identifiers to the
 * hosting activity; otherwise it opens the detail activity with the codes of every client in the
 * tapped list. initView, run from onCreateView, creates the lists and adapters, so
 * refreshClientList only works after the view exists.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientAreaData;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.client.detail.ClientOrgDetailActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;

import java.util.ArrayList;

public class ClientOrgFragment extends Fragment implements
		AdapterView.OnItemClickListener, TextWatcher {

	private EditText et_client_search;
	private ListView lv_client_search;

	private ListView lv_client;
	private ListView lv_client_user;

	private LinearLayout ll_client;

	private ClientAreaAdapter mClientAreaAdapter;
	private ClientOrgAdapter mClientAdapter;
	private ClientOrgSearchAdapter mClientSearchAdapter;

	private ArrayList<ClientAreaData> clientAreaArr;
	private ArrayList<ClientOrgData> clientOrgArr;
	private ArrayList<ClientOrgData> searchClientArr;

	/**
	 * When true, client taps hand a result back and finish the activity instead of opening the
	 * detail screen.
	 */
	private boolean mChoiceMode = false;
	private Globals mGlobals;

	/**
	 * Result code passed to setResult by both choice paths, the direct list tap and the dialog's
	 * OK button.
	 */
	private final int RESULTCODE_CLIENT_CHOICE = 100;

	public ClientOrgFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_client_list, null);

		mGlobals = Globals.getInstance();
		// The fragment needs an arguments bundle; if the key is absent the flag stays false and
		// the screen runs in browse mode.
		mChoiceMode = getArguments().getBoolean("choiceMode", false);

		initView(v);

		return v;
	}

	private void initView(View v) {

		et_client_search = (EditText) v.findViewById(R.id.et_client_search);
		lv_client_search = (ListView) v.findViewById(R.id.lv_client_search);

		lv_client = (ListView) v.findViewById(R.id.lv_client);
		lv_client_user = (ListView) v.findViewById(R.id.lv_client_user);
		
		ll_client = (LinearLayout) v.findViewById(R.id.ll_client);

		// The adapters are built on these exact list objects, so later code clears and refills
		// them in place and calls notifyDataSetChanged; assigning new lists would leave the
		// adapters showing stale data.
		clientAreaArr = new ArrayList<ClientAreaData>();
		clientOrgArr = new ArrayList<ClientOrgData>();
		searchClientArr = new ArrayList<ClientOrgData>();

		lv_client_user.requestFocusFromTouch();

		// Copies element references, not objects, so setSelected calls made later on areas change
		// the same objects held by Globals.
		for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
			clientAreaArr.add(mGlobals.getClientAreaList().get(i));
		}

		for (int i = 0; i < mGlobals.getClientOrgList().size(); i++) {
			clientOrgArr.add(mGlobals.getClientOrgList().get(i));
		}

		mClientAreaAdapter = new ClientAreaAdapter(getActivity(), clientAreaArr);
		mClientAdapter = new ClientOrgAdapter(getActivity(), clientOrgArr);
		mClientSearchAdapter = new ClientOrgSearchAdapter(getActivity(), searchClientArr);

		lv_client.setAdapter(mClientAreaAdapter);
		lv_client_user.setAdapter(mClientAdapter);
		lv_client_search.setAdapter(mClientSearchAdapter);

		lv_client.setOnItemClickListener(this);
		lv_client_user.setOnItemClickListener(this);
		lv_client_search.setOnItemClickListener(this);

		et_client_search.addTextChangedListener(this);

	}

	/**
	 * Reloads areas and all clients from Globals, so any area filter is dropped and the client
	 * list shows every client again. Search results are only redrawn, not recomputed.
	 */
	public void refreshClientList() {
		
		clientAreaArr.clear();
		clientOrgArr.clear();

		for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
			clientAreaArr.add(mGlobals.getClientAreaList().get(i));
		}

		for (int i = 0; i < mGlobals.getClientOrgList().size(); i++) {
			clientOrgArr.add(mGlobals.getClientOrgList().get(i));
		}

		mClientAreaAdapter.notifyDataSetChanged();
		mClientAdapter.notifyDataSetChanged();
		mClientSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes the soft keyboard opened for the search box so it does not stay over the next screen
	 * or the refreshed list.
	 */
	private void keypadHide() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_client_search.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		keypadHide();

		// Keeps only clients whose salesArea string equals the tapped area's. For example, if 3 of
		// 10 global clients have that area, clientOrgArr ends with those 3.
		if (parent.getId() == R.id.lv_client) { // 거래처 영역 리스트별 거래처 조회 및 리스트 추가,

			clientOrgArr.clear();
			for (int i = 0; i < mGlobals.getClientOrgList().size(); i++) {
				if (mGlobals.getClientOrgList().get(i).getSalesArea()
						.equals(clientAreaArr.get(position).getSalesArea())) {
					clientOrgArr.add(mGlobals.getClientOrgList().get(i));
				}
			}
			
			// Clears every area's flag before marking the tapped one, so at most one area shows as
			// selected.
			for (int i = 0; i < clientAreaArr.size(); i++) {
				clientAreaArr.get(i).setSelected(false);
			}
			clientAreaArr.get(position).setSelected(true);
			
			mClientAreaAdapter.notifyDataSetChanged();
			mClientAdapter.notifyDataSetChanged();
			// Scrolls the refilled client list back to its first row, since the old scroll
			// position may lie past the end of a shorter list.
			lv_client_user.setSelection(0);

		} else if (parent.getId() == R.id.lv_client_user) { // 거래처 상세조회

			// Returns five extras for the tapped client, with no confirmation step, then finishes
			// the host activity.
			if (mChoiceMode) {
				Intent intent = new Intent();
				intent.putExtra("clientCode", clientOrgArr.get(position)
						.getClientCode());
				intent.putExtra("orgNo", clientOrgArr.get(position).getOrgNo());
				intent.putExtra("custNo", clientOrgArr.get(position).getCustNo());
				intent.putExtra("clientName", clientOrgArr.get(position)
						.getClientName());
				intent.putExtra("cdStop", clientOrgArr.get(position).getCdStop());

				getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
				getActivity().finish();
			} else {
				// Passes the codes of the clients currently listed, which may be area-filtered,
				// along with the tapped code, so the detail screen can work with the same list.
				// cdStop is always sent as "1" here.
				ArrayList<String> clientCodeArr = new ArrayList<String>();
				clientCodeArr.clear();

				for (int i = 0; i < clientOrgArr.size(); i++) {
					clientCodeArr.add(clientOrgArr.get(i).getClientCode());
				}

				Intent intent = new Intent(getActivity(),
						ClientOrgDetailActivity.class);
				intent.putStringArrayListExtra("clientCodeList", clientCodeArr);
				intent.putExtra("cdStop", "1");
				intent.putExtra("clientCode", clientOrgArr.get(position)
						.getClientCode());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_left);
			}

		} else if (parent.getId() == R.id.lv_client_search) { // 거래처 상세조회

			if (mChoiceMode) {
				
				// Search hits in choice mode go through a confirmation dialog instead of returning
				// at once.
				ChoiceSubmitDialog choiceSubmitDialog = new ChoiceSubmitDialog(getActivity(), searchClientArr.get(position));
				choiceSubmitDialog.show();
				
			} else {

				ArrayList<String> clientCodeArr = new ArrayList<String>();
				clientCodeArr.clear();

				for (int i = 0; i < searchClientArr.size(); i++) {
					clientCodeArr.add(searchClientArr.get(i).getClientCode());
				}

				Intent intent = new Intent(getActivity(),
						ClientOrgDetailActivity.class);
				intent.putStringArrayListExtra("clientCodeList", clientCodeArr);
				intent.putExtra("cdStop", "1");
				intent.putExtra("clientCode", searchClientArr.get(position)
						.getClientCode());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_left);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text that is blank after trimming restores the area panel. searchClientArr then keeps
		// its old results, hidden until the next non-blank search.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			searchClientArr.clear();

			// INVISIBLE keeps the panel's layout space while the search list is shown in its
			// place.
			ll_client.setVisibility(View.INVISIBLE);
			lv_client_search.setVisibility(View.VISIBLE);

			// Fields are tried in order: client name, CEO name, phone, tel, address, client code.
			// The else-if chain stops at the first match, so each client is added at most once.
			// Both sides are upper-cased, so Latin letters match regardless of case.
			for (int i = 0; i < mGlobals.getClientOrgList().size(); i++) {

				if (ChosungSearchUtil.matchString(mGlobals.getClientOrgList()
						.get(i).getClientName().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals
						.getClientOrgList().get(i).getCeoName().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals
						.getClientOrgList().get(i).getPhone().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals
						.getClientOrgList().get(i).getTel().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals
						.getClientOrgList().get(i).getAddress().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals
						.getClientOrgList().get(i).getClientCode().toUpperCase(),
						s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientOrgList().get(i));
				}
			}

			mClientSearchAdapter.notifyDataSetChanged();

		} else {

			ll_client.setVisibility(View.VISIBLE);
			lv_client_search.setVisibility(View.GONE);

		}

	}
	
	/**
	 * Confirmation dialog, reusing the logout dialog layout, that asks before returning a search
	 * hit as the chosen client.
	 */
	public class ChoiceSubmitDialog extends Dialog implements android.view.View.OnClickListener {

		private Activity mAct;
		private ClientOrgData mData;

		private Button btn_pofile_logout_ok;
		private Button btn_pofile_logout_cancel;
		private TextView tv_dialog_msg;

		public ChoiceSubmitDialog(Activity mAct, ClientOrgData mData) {
			super(mAct);
			
			// The title and background have to be set before setContentView, or the window
			// features cannot take effect.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);

			this.mAct = mAct;
			this.mData = mData;
			setContentView(R.layout.dialog_logout);

			tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
			btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);

			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);

			// Shows the client name after a single quote character.
			tv_dialog_msg.setText("'" + this.mData.getClientName());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pofile_logout_ok:
				this.dismiss();
				Intent intent = new Intent();
				intent.putExtra("clientCode", mData.getClientCode());
				intent.putExtra("clientName", mData.getClientName());
				intent.putExtra("cdStop", mData.getCdStop());

				// Same result code as a direct list tap, but only clientCode, clientName and
				// cdStop are sent; orgNo and custNo are not included on this path.
				mAct.setResult(RESULTCODE_CLIENT_CHOICE, intent);
				mAct.finish();
				break;

			case R.id.btn_pofile_logout_cancel:
				// Cancel just closes the dialog, leaving the search results and the screen as they
				// were.
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
