/*
 * Shows clients filtered by a department picked from a tree, plus a free-text client search, and
 * either opens client details or returns the chosen client to the calling activity. initView
 * copies the global client list, builds the department tree from global department data and wires
 * both lists. A department tap arrives through onUserListChange, which rebuilds clientTargetArr
 * via dept and user. Typing swaps the department layout for the search list filled by
 * onTextChanged. Both list arrays are handed to their adapters once and afterwards only changed in
 * place, each change followed by notifyDataSetChanged.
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
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.client.detail.ClientTargetDetailActivity;
import com.dalnorex.sunjincnsfa.dept.DeptAdapter;
import com.dalnorex.sunjincnsfa.dept.data.DeptData;
import com.dalnorex.sunjincnsfa.dept.lib.InMemoryTreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeBuilder;
import com.dalnorex.sunjincnsfa.dept.lib.TreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeViewList;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click listener for both client lists, the department adapter's callback and the
 * search box's text watcher.
 */
public class ClientTargetFragmentVn extends Fragment implements AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher {

	private LinearLayout ll_dept;

	private TreeViewList tvl_dept;
	private ListView lv_dept_user;

	private EditText et_user_search;
	private ListView lv_user_search;

	private ClientTargetAdapter mClientAdapter;
	private ClientTargetSearchAdapter mClientSearchAdapter;

	/**
	 * Backing list for mClientAdapter; created once in initView and only cleared or appended to
	 * after that, never reassigned.
	 */
	private ArrayList<ClientTargetData> clientTargetArr;
	/**
	 * Backing list for mClientSearchAdapter, refilled by onTextChanged and indexed by taps on the
	 * search list.
	 */
	private ArrayList<ClientTargetData> searchClientArr;

	private DeptAdapter mDeptAdapter;

	/**
	 * Passed to DeptAdapter as its level count; node levels come from each department's getLvl
	 * value.
	 */
	private static final int LEVEL_NUMBER = 8;

	private Globals mGlobals;
	/**
	 * Result code given to setResult by both choice paths, the department list and the search
	 * confirmation dialog.
	 */
	private final int RESULTCODE_CLIENT_CHOICE = 100;

	private final int CHOICE_TYPE = 0;

	private final String DEPT_CATEGORY = "0";
	private final String USER_CATEGORY = "1";

	/**
	 * Tree node ids are positions in mGlobals.getDeptData(), the same index onUserListChange uses
	 * to look a department up.
	 */
	private TreeStateManager<Long> mManager = null;

	/**
	 * When true, a client tap hands the client back to the caller and finishes the activity
	 * instead of opening the detail screen.
	 */
	private boolean mChoiceMode = false;

	public ClientTargetFragmentVn() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dept, null);

		Log.e("SONG", "ClientTargetFragmentVn");
		// getArguments() returns null when no arguments were set, so getBoolean throws; the catch
		// leaves mChoiceMode false.
		try {
			mChoiceMode = getArguments().getBoolean("choiceMode", false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		initView(view);
		return view;
	}

	private void initView(View view) {

		mGlobals = Globals.getInstance();

		ll_dept = (LinearLayout) view.findViewById(R.id.ll_dept);
		tvl_dept = (TreeViewList) view.findViewById(R.id.tvl_dept);
		lv_dept_user = (ListView) view.findViewById(R.id.lv_dept_user);

		et_user_search = (EditText) view.findViewById(R.id.et_user_search);
		lv_user_search = (ListView) view.findViewById(R.id.lv_user_search);

		et_user_search.setHint(getActivity().getResources().getString(R.string.client_search_hint));

		clientTargetArr = new ArrayList<ClientTargetData>();
		searchClientArr = new ArrayList<ClientTargetData>();

		lv_dept_user.requestFocusFromTouch();
		et_user_search.addTextChangedListener(this);

		// Before any department is picked, the list shows every client in the global list.
		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
			Log.e("SONG", "mGlobals.getClientTargetList() = " + mGlobals.getClientTargetList().get(i).toString());
			clientTargetArr.add(mGlobals.getClientTargetList().get(i));
		}

		mClientAdapter = new ClientTargetAdapter(getActivity(), clientTargetArr);
		mClientSearchAdapter = new ClientTargetSearchAdapter(getActivity(), searchClientArr);

		lv_dept_user.setAdapter(mClientAdapter);
		lv_user_search.setAdapter(mClientSearchAdapter);

		mManager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);

		// Only entries whose category equals DEPT_CATEGORY become tree nodes, added in list order
		// with their index as id; a non-numeric level makes parseInt throw.
		for (int i = 0; i < mGlobals.getDeptData().size(); i++) {

			if (mGlobals.getDeptData().get(i).getCategory().equals(DEPT_CATEGORY)) {
				treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
			}
		}

		mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);
		mDeptAdapter.setOnUserListChangedListener(this);

		tvl_dept.setAdapter(mDeptAdapter);

		// Collapses from the root (null) once the adapter is attached, so the department tree
		// starts folded.
		mManager.collapseChildren(null);

		registerForContextMenu(tvl_dept);

		// Both lists share this listener; onItemClick tells them apart by the parent view id.
		lv_dept_user.setOnItemClickListener(this);
		// 거래처 검색 리스트 클릭
		lv_user_search.setOnItemClickListener(this);

	}

	/**
	 * Reloads the full client list into clientTargetArr, dropping any department filter, and
	 * notifies both adapters.
	 */
	public void refreshClientList() {

		clientTargetArr.clear();

		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
			Log.e("SONG", "mGlobals.getClientTargetList() = " + mGlobals.getClientTargetList().get(i).getCustNo());
			clientTargetArr.add(mGlobals.getClientTargetList().get(i));
		}

		mClientAdapter.notifyDataSetChanged();
		mClientSearchAdapter.notifyDataSetChanged();

	}

	/**
	 * Matches by substring on the tree string, so picking tree "0102" also gathers an entry with
	 * tree "010203"; for each match, user appends the clients of that entry's division, so results
	 * pile up across matches.
	 */
	private void dept(String tree) {

		Log.e("SONG", "dept = " + tree);

		for (int i = 0; i < mGlobals.getDeptData().size(); i++) {

			if (mGlobals.getDeptData().get(i).getTree().contains(tree)) {

				Log.e("SONG", "mGlobals.getDeptData().get(i) = " + mGlobals.getDeptData().get(i).getName());
				user(mGlobals.getDeptData().get(i).getDivision());

			}
		}

	}

	/**
	 * Appends to clientTargetArr without clearing it, so the caller must clear first; it notifies
	 * the adapter and scrolls to the top on every call.
	 */
	private void user(String salesArea) {

		Log.e("SONG", "user = " + salesArea);

		ArrayList<ClientTargetData> userArr = new ArrayList<ClientTargetData>();

		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {

			if (salesArea.equals(mGlobals.getClientTargetList().get(i).getSalesArea())) {
				userArr.add(mGlobals.getClientTargetList().get(i));
			}
		}

		if (userArr.size() > 0) {

			for (int i = 0; i < userArr.size(); i++) {
				clientTargetArr.add(userArr.get(i));
			}

		}

		mClientAdapter.notifyDataSetChanged();
		lv_dept_user.setSelection(0);

	}

	/**
	 * Clears the list, gathers clients from the tapped department and every matching entry, then
	 * sorts once so the merged results come out in one comparator order.
	 */
	@Override
	public void onUserListChange(int position) {

		clientTargetArr.clear();
		Log.e("SONG", "onUserListChange = " + position);

		keypadHide();

		if (clientTargetArr.size() == 0) {
			dept(mGlobals.getDeptData().get(position).getTree());
		}

		Collections.sort(clientTargetArr, SortUtil.clientTargetComparator);
		mClientAdapter.notifyDataSetChanged();

	}

	/**
	 * Closes the soft keyboard opened for the search box before the list changes or a tap is
	 * handled.
	 */
	private void keypadHide() {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_user_search.getWindowToken(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		keypadHide();

		switch (parent.getId()) {

		// position indexes clientTargetArr, the department-filtered list.
		case R.id.lv_dept_user:

			if (mChoiceMode) {

				Intent intent = new Intent();
				Log.e("SONG", "clientTargetArr.get(position).getCustNo() = " + clientTargetArr.get(position).getCustNo());

				intent.putExtra("clientCode", clientTargetArr.get(position).getCustNo());
				intent.putExtra("orgNo", clientTargetArr.get(position).getOrgNo());
				intent.putExtra("custNo", clientTargetArr.get(position).getCustNo());
				intent.putExtra("clientName", clientTargetArr.get(position).getClientName());
				intent.putExtra("cdStop", clientTargetArr.get(position).getCdStop());
				getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
				getActivity().finish();

			} else {

				// Sends the customer numbers of the whole shown list along with the tapped one, so
				// the detail screen receives the full set and which entry was picked; cdStop is
				// fixed at "2" here.
				ArrayList<String> clientNoList = new ArrayList<String>();
				clientNoList.clear();

				for (int i = 0; i < clientTargetArr.size(); i++) {
					clientNoList.add(clientTargetArr.get(i).getCustNo());
				}

				Intent intent = new Intent(getActivity(), ClientTargetDetailActivity.class);
				intent.putStringArrayListExtra("clientCodeList", clientNoList);
				intent.putExtra("cdStop", "2");
				intent.putExtra("clientCode", clientTargetArr.get(position).getCustNo());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}

			break;

		// position indexes searchClientArr; in choice mode the pick is confirmed through a dialog
		// before it is returned.
		case R.id.lv_user_search:

			if (mChoiceMode) {
				ChoiceSubmitDialog choiceSubmitDialog = new ChoiceSubmitDialog(getActivity(), searchClientArr.get(position));
				choiceSubmitDialog.show();
			} else {

				ArrayList<String> clientNoList = new ArrayList<String>();
				clientNoList.clear();

				for (int i = 0; i < searchClientArr.size(); i++) {
					clientNoList.add(searchClientArr.get(i).getCustNo());
				}

				Intent intent = new Intent(getActivity(), ClientTargetDetailActivity.class);

				intent.putStringArrayListExtra("clientCodeList", clientNoList);
				intent.putExtra("cdStop", "2");
				intent.putExtra("clientCode", searchClientArr.get(position).getCustNo());

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}

			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Blank or whitespace-only text restores the department view instead of searching.
		if (!TextUtils.isEmpty(s.toString().trim())) {

			searchClientArr.clear();
			ll_dept.setVisibility(View.INVISIBLE);
			lv_user_search.setVisibility(View.VISIBLE);

			// The else-if chain adds a client at most once even when several fields match,
			// checking name, CEO name, phone, tel, address and customer number in that order; both
			// sides are upper-cased so Latin letters match regardless of case.
			for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {

				if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getClientName().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getCeoName().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getPhone().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getTel().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getAddress().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				} else if (ChosungSearchUtil.matchString(mGlobals.getClientTargetList().get(i).getCustNo().toUpperCase(), s.toString().toUpperCase())) {
					searchClientArr.add(mGlobals.getClientTargetList().get(i));
				}

			}

			mClientSearchAdapter.notifyDataSetChanged();

		} else {
			// searchClientArr is left as it was and is refilled on the next non-blank input;
			// INVISIBLE keeps the department layout's space while the search list is shown.
			ll_dept.setVisibility(View.VISIBLE);
			lv_user_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 거래처 선택 확인 다이얼로그
	 */
	public class ChoiceSubmitDialog extends Dialog implements android.view.View.OnClickListener {

		/**
		 * Activity that receives the result and is finished when OK is pressed.
		 */
		private Activity mAct;
		private ClientTargetData mData;

		private TextView tv_dialog_msg;
		private Button btn_pofile_logout_ok, btn_pofile_logout_cancel;

		/**
		 * Builds a titleless dialog with a transparent background that outside touches cannot
		 * close, and shows the client name in its message.
		 */
		public ChoiceSubmitDialog(Activity context, ClientTargetData mData) {

			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);

			mAct = context;
			this.mData = mData;
			setContentView(R.layout.dialog_logout);

			tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
			btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);

			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);

			tv_dialog_msg.setText("'" + this.mData.getClientName());

		}

		/**
		 * OK dismisses, returns the client's code, name and cdStop and finishes the activity;
		 * cancel only dismisses.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pofile_logout_ok:
				// Returns the same result code as the department-list path, but unlike it, no
				// orgNo is sent.
				dismiss();

				Intent intent = new Intent();
				intent.putExtra("clientCode", mData.getCustNo());
				intent.putExtra("clientName", mData.getClientName());
				intent.putExtra("cdStop", mData.getCdStop());
				mAct.setResult(RESULTCODE_CLIENT_CHOICE, intent);
				mAct.finish();

				break;
			case R.id.btn_pofile_logout_cancel:
				dismiss();
				break;

			}
		}

	}

}
