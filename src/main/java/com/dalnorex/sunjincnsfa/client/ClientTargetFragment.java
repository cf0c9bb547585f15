/*
 * Shows the client lists held in Globals and lets the user browse them by sales area or by a typed
 * query. Tapping a client either returns it to the calling activity (choice mode, set by the
 * "choiceMode" argument) or opens ClientTargetDetailActivity. Three ArrayLists back the three
 * adapters and are only ever cleared and refilled in place, followed by notifyDataSetChanged.
 * onCreateView must run before refreshClientList, which dereferences the lists and adapters it
 * creates.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.client.detail.ClientTargetDetailActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;

import java.util.ArrayList;

public class ClientTargetFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Passed to setResult on both choice paths, so the caller sees 100 as the resultCode in
	 * onActivityResult.
	 */
	private final int		RESULTCODE_CLIENT_CHOICE=100;
	private Globals			mGlobals;

	private	EditText						et_client_search;
	private	ListView						lv_client, lv_client_user, lv_client_search;
	private	ArrayList<ClientAreaData>		clientAreaArr;
	private	ArrayList<ClientTargetData>		clientTargetArr;
	private	ArrayList<ClientTargetData>		searchClientArr;
	private	ClientAreaAdapter				mClientAreaAdapter;
	private	ClientTargetAdapter 			mClientAdapter;
	private ClientTargetSearchAdapter		mClientSearchAdapter;
	private	LinearLayout					ll_client;

	/**
	 * Stays false when the argument is absent or when the fragment has no arguments bundle at all.
	 */
	private	boolean							mChoiceMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		rootView = inflater.inflate(R.layout.fragment_client_list, null);
		mGlobals = Globals.getInstance();

		Log.e("DEV", "ClientTargetFragment");

		// getArguments() is null for a fragment created without a bundle; the NullPointerException
		// is caught so choice mode simply stays off.
		try {
			mChoiceMode = getArguments().getBoolean("choiceMode", false);
		} catch (NullPointerException e) {
			e.printStackTrace();

		}


		initView(rootView);

		return rootView;
	}

	private	void initView(View rootView){

		et_client_search	= (EditText) rootView.findViewById(R.id.et_client_search);
		lv_client_search	= (ListView) rootView.findViewById(R.id.lv_client_search);
		lv_client 			= (ListView) rootView.findViewById(R.id.lv_client);
		lv_client_user 		= (ListView) rootView.findViewById(R.id.lv_client_user);
		ll_client			= (LinearLayout) rootView.findViewById(R.id.ll_client);

		// Each adapter keeps a reference to one of these list objects, so later code mutates them
		// rather than reassigning the fields; a new list would leave the adapter showing the old
		// one.
		clientAreaArr	= new ArrayList<ClientAreaData>();
		clientTargetArr	= new ArrayList<ClientTargetData>();
		searchClientArr = new ArrayList<ClientTargetData>();

		lv_client_user.requestFocusFromTouch();

		// Entries are copied into a separate list, so area filtering can clear clientTargetArr
		// without emptying the list in Globals.
		for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
			clientAreaArr.add(mGlobals.getClientAreaList().get(i));
		}

		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
			clientTargetArr.add(mGlobals.getClientTargetList().get(i));
		}

		mClientAreaAdapter = new ClientAreaAdapter(getActivity(), clientAreaArr);
		mClientAdapter = new ClientTargetAdapter(getActivity(), clientTargetArr);
		mClientSearchAdapter = new ClientTargetSearchAdapter(getActivity(), searchClientArr);



		lv_client.setAdapter(mClientAreaAdapter);
		lv_client_user.setAdapter(mClientAdapter);
		lv_client_search.setAdapter(mClientSearchAdapter);

		lv_client.setOnItemClickListener(this);
		lv_client_user.setOnItemClickListener(this);
		lv_client_search.setOnItemClickListener(this);
		et_client_search.addTextChangedListener(this);

	}

	/**
	 * Reloads both lists from Globals, which also drops any area filter. The search list is only
	 * redrawn; its contents are rebuilt on the next text change.
	 */
	public void refreshClientList()
	{
		clientAreaArr.clear();
		clientTargetArr.clear();

		for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
			clientAreaArr.add(mGlobals.getClientAreaList().get(i));
		}

		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
			clientTargetArr.add(mGlobals.getClientTargetList().get(i));
		}

		mClientAreaAdapter.notifyDataSetChanged();
		mClientAdapter.notifyDataSetChanged();
		mClientSearchAdapter.notifyDataSetChanged();
	}
	/**
	 * Uses the search field's window token, so the keyboard opened for the query closes before a
	 * list action runs.
	 */
	private void keypadHide(){
		InputMethodManager immhide = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		immhide.hideSoftInputFromWindow(et_client_search.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		keypadHide();
		// One listener serves all three ListViews, so the clicked view's id selects the branch.
		if (parent.getId() == R.id.lv_client) {
			// Show only the clients of the selected sales area
			clientTargetArr.clear();
			// Keeps clients whose sales area equals the tapped area's; if three clients carry that
			// area, the user list shrinks to those three.
			for(int i = 0; i< mGlobals.getClientTargetList().size(); i++){
				if(mGlobals.getClientTargetList().get(i).getSalesArea().equals(clientAreaArr.get(position).getSalesArea())){
					clientTargetArr.add(mGlobals.getClientTargetList().get(i));
				}
			}
			
			// Clears every flag before setting the tapped one, so exactly one area is marked
			// selected.
			for(int i=0; i < clientAreaArr.size(); i++){
				clientAreaArr.get(i).setSelected(false);
			}
			clientAreaArr.get(position).setSelected(true);
			mClientAreaAdapter.notifyDataSetChanged();
			mClientAdapter.notifyDataSetChanged();
			// Scrolls back to the top, since the previous scroll position may lie past the end of
			// the shorter filtered list.
			lv_client_user.setSelection(0);
		}else if(parent.getId() == R.id.lv_client_user){

			// In choice mode, five fields of the tapped client go back to the caller and the host
			// activity closes.
			if (mChoiceMode) {
				Intent intent = new Intent();
				intent.putExtra("clientCode",		clientTargetArr.get(position).getClientCode());
				intent.putExtra("orgNo",			clientTargetArr.get(position).getOrgNo());
				intent.putExtra("custNo",			clientTargetArr.get(position).getCustNo());
				intent.putExtra("clientName",		clientTargetArr.get(position).getClientName());
				intent.putExtra("cdStop",			clientTargetArr.get(position).getCdStop());
				getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
				getActivity().finish();
			}else{
				// Collects the codes of every client currently shown (all clients or one area's),
				// in list order, together with the tapped code.
				ArrayList <String>clientCodeList = new ArrayList<String>();
				clientCodeList.clear();
				for (int i = 0; i < clientTargetArr.size(); i++) {
					clientCodeList.add(clientTargetArr.get(i).getClientCode());
				}

				Intent intent = new Intent(getActivity(), ClientTargetDetailActivity.class);
				intent.putStringArrayListExtra("clientCodeList", clientCodeList);
				// cdStop is always "2" when opening the detail screen, whatever the client's own
				// value.
				intent.putExtra("cdStop",			"2");
				intent.putExtra("clientCode",		clientTargetArr.get(position).getClientCode());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}

		}else if(parent.getId() == R.id.lv_client_search){

			// From search results, choice mode asks for confirmation first, and the dialog returns
			// only code, name and cdStop.
			if (mChoiceMode) {
				ChoiceSubmitDialog dialog = new ChoiceSubmitDialog(getActivity(), searchClientArr.get(position));
				dialog.show();
			}else{
				// Same as the user-list path, but the code list holds the search results, not the
				// area-filtered list.
				ArrayList <String> clientCodeList = new ArrayList<String>();
				clientCodeList.clear();
				for (int i = 0; i < searchClientArr.size(); i++) {
					clientCodeList.add(searchClientArr.get(i).getClientCode());
				}

				Intent intent = new Intent(getActivity(), ClientTargetDetailActivity.class);
				intent.putStringArrayListExtra("clientCodeList", clientCodeList);
				intent.putExtra("cdStop",			"2");
				intent.putExtra("clientCode",		searchClientArr.get(position).getClientCode());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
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
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// A query of only spaces trims to empty and restores the area and client lists. Any other
		// text rebuilds the results from the full Globals list, ignoring the selected area, using
		// the untrimmed text.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			searchClientArr.clear();
			ll_client.setVisibility(View.INVISIBLE);
			lv_client_search.setVisibility(View.VISIBLE);
			// Match the query against name, CEO, phone, tel, address or code
			for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
				// Both sides are upper-cased so Latin letters compare regardless of case. The
				// else-if chain adds a client at most once, even when several fields match.
				if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getClientName().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}else if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getCeoName().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}else if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getPhone().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}else if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getTel().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}else if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getAddress().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}else if(ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getClientCode().toUpperCase(),s.toString().toUpperCase())){
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}
			}
			mClientSearchAdapter.notifyDataSetChanged();
		}else{
			// GONE removes the search list from layout, while ll_client was only made INVISIBLE
			// during search so its space is kept.
			ll_client.setVisibility(View.VISIBLE);
			lv_client_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirmation dialog built on the dialog_logout layout; OK returns the stored client through
	 * the given activity, Cancel just closes.
	 */
	public class ChoiceSubmitDialog extends Dialog implements View.OnClickListener{
		private	Activity			mAct;
		
		private	Button				btn_pofile_logout_ok, btn_pofile_logout_cancel;
		private	TextView			tv_dialog_msg;
		private	ClientTargetData	mData;
		
		public ChoiceSubmitDialog(Activity act, ClientTargetData data) {
			super(act);
			// Window features must be requested before setContentView, or Android throws when the
			// feature is requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background, so only the layout's own background shows.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Only the two buttons can close the dialog; a tap outside it is ignored.
			setCanceledOnTouchOutside(false);
			
			mAct	=	act;
			mData	=	data;
			
			setContentView(R.layout.dialog_logout);
			
			tv_dialog_msg				=	(TextView) findViewById(R.id.tv_dialog_msg);
			btn_pofile_logout_ok		=	(Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel	=	(Button) findViewById(R.id.btn_pofile_logout_cancel);
			
			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);
			
			tv_dialog_msg.setText("'" + mData.getClientName());
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_pofile_logout_ok:
					// Dismissing before finish keeps the dialog window from staying attached to an
					// activity that is being destroyed.
					dismiss();

					Intent intent = new Intent();
					intent.putExtra("clientCode",		mData.getClientCode());
					intent.putExtra("clientName",		mData.getClientName());
					intent.putExtra("cdStop",			mData.getCdStop());
					// The inner class reads the outer fragment's constant, so both choice paths
					// report the same result code 100.
					mAct.setResult(RESULTCODE_CLIENT_CHOICE, intent);
					mAct.finish();

					break;
				case R.id.btn_pofile_logout_cancel:
					dismiss();
					
					break;
				default:
					break;
			}
		}
		
	}
}
