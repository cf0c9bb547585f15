/*
 * Lets the user pick people from a department tree, a per-department user list and a name search,
 * with the chosen people shown in a horizontal strip. onCreate reads the starting id list, the
 * type and an optional must-keep user id from the intent, then initView builds the sorted list of
 * all users, marks the preselected ones and wires four adapters. The choice flag lives on UserData
 * objects taken from the global user map, so the department list, the search results and the
 * chosen list share the same objects, and choiceUserArrData holds the running selection. In type
 * 1003 a tap returns one user id and finishes; otherwise the complete buttons return the collected
 * id list with the type as result code.
 */
package com.dalnorex.sunjincnsfa.dept.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.DeptAdapter;
import com.dalnorex.sunjincnsfa.dept.SearchAdapter;
import com.dalnorex.sunjincnsfa.dept.UserAdapter;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.dept.lib.InMemoryTreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeBuilder;
import com.dalnorex.sunjincnsfa.dept.lib.TreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeViewList;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DeptChoiceActivity extends Activity implements AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher, View.OnClickListener {

	/**
	 * Passed to DeptAdapter as its level count.
	 */
	private static final int LEVEL_NUMBER = 4;
	private final String DEPT_CATEGORY = "0";

	private TreeViewList tvl_dept;
	private ListView lv_dept_user;
	private RelativeLayout rl_all_choice;
	private LinearLayout ll_all_choice;
	private TextView tv_all_choice;
	private TextView rl_dept_title_txt;
	private LinearLayout ll_dept;
	private SearchAdapter mSearchAdapter;
	private UserAdapter mUserAdapter;
	private DeptAdapter mDeptAdapter;
	/**
	 * Users matching the current search text; cleared on every text change.
	 */
	private ArrayList<UserData> searchUserArrData;
	private EditText et_user_search;
	private ListView lv_user_search;
	private Globals mGlobals;
	/**
	 * Every user from the global map, sorted once; the source for both the department filter and
	 * the search.
	 */
	private ArrayList<UserData> userArrData;
	/**
	 * Rows of the department user list: all users at first, then refilled for each department
	 * tapped.
	 */
	private ArrayList<UserData> selectUserArrData;
	/**
	 * Running selection shown in the strip and turned into the result list on completion.
	 */
	private ArrayList<UserData> choiceUserArrData;
	private HorizontalListView hlv_choice_user_list;
	private DeptChoiceAdapter mDeptChoiceAdapter;
	private Button btn_choice_complet;
	private TreeStateManager<Long> mManager = null;
	private RelativeLayout rl_dept_title;
	/**
	 * Type from the intent; also used as the result code of every setResult call here.
	 */
	private int mChoiceType = 0;
	/**
	 * Starting ids from the intent; this same list object is cleared and refilled with the result
	 * ids on completion.
	 */
	private ArrayList<String> mUserList;
	private Button mail_receiver_complete;
	private PreferenceUtil mPreference;
	private Button startChatBtn;
	/**
	 * Id of a user who may not be unchosen; may be null.
	 */
	private String mOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dept);
		Globals.mActivityList.add(this);
		mGlobals = Globals.getInstance();
		mPreference=PreferenceUtil.getInstance(this);
		// initView calls size on this list with no null check, so callers must always pass the
		// userList extra.
		mUserList = getIntent().getStringArrayListExtra("userList");
		mChoiceType = getIntent().getIntExtra("type", 0);
		mOther = getIntent().getStringExtra("other");
		initView();
	}

	// TreeViewList와 ListView의 Attribute를 설정하고 새 Adapter를 생성한 후 Adapter와 연결시킴
	private void initView() {
		userArrData = new ArrayList<UserData>();
		searchUserArrData = new ArrayList<UserData>();
		selectUserArrData = new ArrayList<UserData>();
		choiceUserArrData = new ArrayList<UserData>();
		// Each preselected id becomes its global UserData when the map knows it, otherwise a
		// UserData built from the id alone, so unknown ids still appear in the strip and are
		// returned.
		if(mUserList.size() > 0) {
			for (int i = 0; i < mUserList.size(); i++) {
				if(mGlobals.getUserDataMap().get(mUserList.get(i)) != null) {
					choiceUserArrData.add(mGlobals.getUserDataMap().get(mUserList.get(i)));
				} else {
					UserData data = new UserData(null,null,null,mUserList.get(i),null,null,null,null,mUserList.get(i),mUserList.get(i),null,null,null,null,null,null,null,null,false);
					choiceUserArrData.add(data);
				}
			}
		}
		// Map order is not relied on; the sort below fixes the display order.
		for (String key : mGlobals.getUserDataMap().keySet()) {
			userArrData.add(mGlobals.getUserDataMap().get(key));
		}
		//------사용자 정보 오름차순 정렬---------
		Collections.sort(userArrData, SortUtil.userComparator);
		// Resets every user's flag, then sets it again for ids in the starting list; for starting
		// ids [a, c] only a and c end up marked. The objects are shared, so this also marks the
		// preselected entries already in choiceUserArrData.
		for (int i = 0; i < userArrData.size(); i++) {
			userArrData.get(i).setChoice(false);			
			selectUserArrData.add(userArrData.get(i));
			for (int j = 0; j < mUserList.size(); j++) {				
				if(userArrData.get(i).getUserId().equals(mUserList.get(j))) {
					selectUserArrData.get(selectUserArrData.size()-1).setChoice(true);
				}	
			}
		}
		
		rl_dept_title = (RelativeLayout)findViewById(R.id.rl_dept_title); 
		hlv_choice_user_list = (HorizontalListView)findViewById(R.id.hlv_choice_user_list);
		btn_choice_complet = (Button)findViewById(R.id.btn_choice_complet);
		startChatBtn =(Button)findViewById(R.id.startChatBtn);
		mail_receiver_complete=(Button)findViewById(R.id.mail_receiver_complete);
		ll_all_choice = (LinearLayout)findViewById(R.id.ll_all_choice);
		rl_all_choice = (RelativeLayout)findViewById(R.id.rl_all_choice);
		ll_dept = (LinearLayout)findViewById(R.id.ll_dept);
		tvl_dept = (TreeViewList) findViewById(R.id.tvl_dept);
		lv_dept_user = (ListView) findViewById(R.id.lv_dept_user);
		et_user_search = (EditText) findViewById(R.id.et_user_search);
		lv_user_search = (ListView) findViewById(R.id.lv_user_search);

		rl_dept_title.setVisibility(View.VISIBLE);
		ll_all_choice.setVisibility(View.VISIBLE);
		// The chosen-user strip is shown in every type except 1003.
		if(mChoiceType != 1003) {
			hlv_choice_user_list.setVisibility(View.VISIBLE);
		}
		tvl_dept.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4));
		mail_receiver_complete.setOnClickListener(this);
		btn_choice_complet.setOnClickListener(this);
		startChatBtn.setOnClickListener(this);
		rl_all_choice.setOnClickListener(this);
		et_user_search.addTextChangedListener(this);
		mManager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);
		// Department list indexes serve as tree node ids, added at the depth parsed from each
		// level string; onUserListChange likewise treats its position as an index into
		// getDeptData. A level that is not an integer makes parseInt throw.
		for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
			treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
		}
		// 부서 정보 삽입
		mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);
		
		// 사용자 정보 삽입
		mUserAdapter = new UserAdapter(this, R.layout.user_listview_item, selectUserArrData, mChoiceType);
		mSearchAdapter = new SearchAdapter(this, R.layout.user_search_listview_item, searchUserArrData, mChoiceType);
		mDeptChoiceAdapter = new DeptChoiceAdapter(this,choiceUserArrData, mUserList,mChoiceType,mOther);
				
		
		mDeptAdapter.setOnUserListChangedListener(this);
		
		tvl_dept.setAdapter(mDeptAdapter);
		lv_dept_user.setAdapter(mUserAdapter);
		lv_user_search.setAdapter(mSearchAdapter);
		hlv_choice_user_list.setAdapter(mDeptChoiceAdapter);
		
		mManager.collapseChildren(null);
		registerForContextMenu(tvl_dept);
		
		lv_dept_user.setOnItemClickListener(this);
		lv_user_search.setOnItemClickListener(this);
		hlv_choice_user_list.setOnItemClickListener(this);
		
		// 부서선택 타이틀 설정
	    rl_dept_title_txt = (TextView)findViewById(R.id.rl_dept_title_txt);

	    // 단일 선택 화면 처리
	    if(mChoiceType == 1003) {
	    	// In type 1003 the plain complete button, the chat button and the all-choice label are
	    	// hidden; the mail button keeps its layout visibility.
	    	btn_choice_complet.setVisibility(View.GONE);
	    	startChatBtn.setVisibility(View.GONE);
	    	tv_all_choice = (TextView)findViewById(R.id.tv_all_choice);
        	tv_all_choice.setVisibility(View.GONE);
	    } else {
	    	// Outside type 1003 only the plain complete button is offered.
	    	btn_choice_complet.setVisibility(View.VISIBLE);
	    	startChatBtn.setVisibility(View.GONE);
	    	mail_receiver_complete.setVisibility(View.GONE);
	    }

	}

	// 사용자 정보(userArrData)에서 각 부서가 소유하고 있는 모든 사용자 정보를 추출해냄
	private void user(String division) {
		// With dept this walks the tree: a department with direct members adds only those, and one
		// with none recurses into its child departments. If A has no members, child B has 3 and
		// child C has none but its child D has 2, the list gets B's 3 and D's 2.
		ArrayList<UserData> arrUserTmp = new ArrayList<UserData>();
		
		for (int i = 0; i < userArrData.size(); i++) {
			if(division.equals(userArrData.get(i).getDivision())) {
				arrUserTmp.add(userArrData.get(i));
			}
		}
		if(arrUserTmp.size() > 0) {
			for (int i = 0; i < arrUserTmp.size(); i++) {
				selectUserArrData.add(arrUserTmp.get(i));
			}
		} else {
			dept(division);
		}
	}

	// 부서 정보로부터 상위 부서가 소유하고 있는 모든 하위 부서의 정보를 추출해냄
	private void dept(String division) {
		// Children are found by matching each department's parent division to the given division.
		for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
			if(division.equals(mGlobals.getDeptData().get(i).getParent_division())) {
				user(mGlobals.getDeptData().get(i).getDivision());
			}
		}
	}
	
	@Override
	public void onUserListChange(int position) {	
		// Rebuilds the right-hand list for the tapped department: clear, collect through the
		// recursion, sort, refresh.
		keypadHide();
		selectUserArrData.clear();
		user(mGlobals.getDeptData().get(position).getDivision());
		
		if(selectUserArrData.size() == 0) {
			dept(mGlobals.getDeptData().get(position).getDivision());
		}
		
		//------사용자 정보 오름차순 정렬---------
		Collections.sort(selectUserArrData, SortUtil.userComparator);
		mUserAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 전체 사용자 체크하는 함수
	 */
	private void userAllChoice() {
		int count = 0;
		// Acts on the search results while a search has hits, otherwise on the department list. If
		// every row is already chosen, all are unchosen except the logged-in user and the required
		// other user. Otherwise the unchosen rows are chosen and appended to choiceUserArrData.
		if(searchUserArrData.size() > 0) {
			for (int i = 0; i < searchUserArrData.size(); i++) {
				if(searchUserArrData.get(i).getChoice()) {
					count++;
				}
			}
			// A count equal to the size means every row is chosen; an empty department list also
			// takes this branch, where the loop does nothing.
			if(searchUserArrData.size() == count) {
				for (int i = 0; i < searchUserArrData.size(); i++) {
					if(!mPreference.getUserCompanyId().equals(searchUserArrData.get(i).getUserId()) && !searchUserArrData.get(i).getUserId().equals(mOther)) {
						searchUserArrData.get(i).setChoice(false);
						for (int j = 0; j < choiceUserArrData.size(); j++) {
							if(searchUserArrData.get(i).getUserId().equals(choiceUserArrData.get(j).getUserId())) {
								choiceUserArrData.remove(j);
							}
						}
					}
				}
			} else {
				// Only rows not yet chosen are appended, so users already in the selection are not
				// added twice.
				for (int i = 0; i < searchUserArrData.size(); i++) {
					if(!searchUserArrData.get(i).getChoice()) {
						searchUserArrData.get(i).setChoice(true);
						choiceUserArrData.add(searchUserArrData.get(i));
					}
				}
			}
		} else {
			for (int i = 0; i < selectUserArrData.size(); i++) {
				if(selectUserArrData.get(i).getChoice()) {
					count++;
				}
			}
			if(selectUserArrData.size() == count) {
				for (int i = 0; i < selectUserArrData.size(); i++) {
					if(!mPreference.getUserCompanyId().equals(selectUserArrData.get(i).getUserId()) && !selectUserArrData.get(i).getUserId().equals(mOther)) {
						selectUserArrData.get(i).setChoice(false);
						for (int j = 0; j < choiceUserArrData.size(); j++) {
							if(selectUserArrData.get(i).getUserId().equals(choiceUserArrData.get(j).getUserId())) {
								choiceUserArrData.remove(j);
							}
						}
					}
				}
			} else {
				for (int i = 0; i < selectUserArrData.size(); i++) {
					if(!selectUserArrData.get(i).getChoice()) {
						selectUserArrData.get(i).setChoice(true);
						choiceUserArrData.add(selectUserArrData.get(i));
					}
				}
			}
		}
		
		// All three adapters are refreshed because the flags sit on objects every list displays.
		mSearchAdapter.notifyDataSetChanged();
		mDeptChoiceAdapter.notifyDataSetChanged();
		mUserAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 사용자 선택시 .. 자기 자신 체크해제 확인
	 */
	private boolean userCheck(UserData user) {
		// Returns true after a toast when the user is the logged-in user or the must-keep user;
		// callers then leave that user's choice as it is, in either direction.
		if(mPreference.getUserCompanyId().equals(user.getUserId())) {
			Toast.makeText(this, getResources().getString(R.string.do_not_uncheck_str), Toast.LENGTH_SHORT).show();
			return true;
		}
		if(mOther != null) {
			if(mOther.equals(user.getUserId())) {
				Toast.makeText(this, getResources().getString(R.string.must_select_uncheck_str), Toast.LENGTH_SHORT).show();
				return true;
			}	
		}
		
		return false;
	}
	
	private void userChoice(UserData user) {
		//사용자 체크 상태 변경
		if(user.getChoice()) {
			user.setChoice(false);
			for (int i = 0; i < choiceUserArrData.size(); i++) {
				if(user.getUserId().equals(choiceUserArrData.get(i).getUserId())) {
					choiceUserArrData.remove(i);
				}
			}
		} else {
			user.setChoice(true);
			choiceUserArrData.add(user);
		}
	}
	
	
	private void keypadHide() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_user_search.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		// Clears the flag on every chosen shared object before leaving; no result is set on this
		// path.
		for (int i = 0; i < choiceUserArrData.size(); i++) {
			choiceUserArrData.get(i).setChoice(false);
		}
		super.onBackPressed();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Results are rebuilt on every edit; blank or whitespace-only text hides them and shows
		// the department panel again.
		searchUserArrData.clear();
		if(!TextUtils.isEmpty(s.toString().trim())) {
			ll_dept.setVisibility(View.INVISIBLE);
			lv_user_search.setVisibility(View.VISIBLE);
			for (int i = 0; i < userArrData.size(); i++) {
				// A user is added once, on the first field that matches: name, phone, upper-cased
				// name against the upper-cased query, or grade against the upper-cased query.
				if(ChosungSearchUtil.matchString(userArrData.get(i).getUserNm(), s.toString())) {
					searchUserArrData.add(userArrData.get(i));
				} else if(ChosungSearchUtil.matchString(userArrData.get(i).getPhone(), s.toString())) {
					searchUserArrData.add(userArrData.get(i));
				} else if(ChosungSearchUtil.matchString(userArrData.get(i).getName().toUpperCase(), s.toString().toUpperCase())) {
					searchUserArrData.add(userArrData.get(i));
				} else if(ChosungSearchUtil.matchString(userArrData.get(i).getJob_grade(), s.toString().toUpperCase())) {
					searchUserArrData.add(userArrData.get(i));
				}
			}
			mSearchAdapter.notifyDataSetChanged();
		} else {
			ll_dept.setVisibility(View.VISIBLE);
			lv_user_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		keypadHide();
		// Dispatches on which list was tapped, then refreshes all three adapters below.
		switch (parent.getId()) {
		case R.id.hlv_choice_user_list:
			// Tapping a chosen user clears its flag in the department list and removes it from the
			// chosen list by id; an entry with no id is removed alone.
			if(!userCheck(choiceUserArrData.get(position))) {
				// The flag is cleared on the department-list row whose id matches the tapped
				// chosen user.
				for (int i = 0; i < selectUserArrData.size(); i++) {
					if(selectUserArrData.get(i).getUserId().equals(choiceUserArrData.get(position).getUserId())) {
						selectUserArrData.get(i).setChoice(false);
					}
					
				}
				for (int i = 0; i < choiceUserArrData.size(); i++) {
					if(choiceUserArrData.get(i).getUserId() != null) {
						if(choiceUserArrData.get(i).getUserId().equals(choiceUserArrData.get(position).getUserId())) {
							choiceUserArrData.remove(i);
						}						
					} else if(i == position) {
						choiceUserArrData.remove(i);
					}
				}
				
			}
			break;
		case R.id.lv_dept_user:
			// In type 1003 tapping oneself closes with no result set; any other user's id is
			// returned as selectUser.
			if(mChoiceType == 1003) {
				if(mPreference.getUserCompanyId().equals(selectUserArrData.get(position).getUserId())) {
					finish();
				} else {
					setResult(mChoiceType, new Intent().putExtra("selectUser", selectUserArrData.get(position).getUserId()));
					finish();
				}
			} else {
				// Outside type 1003 the tap toggles the choice unless userCheck blocks it.
				if(!userCheck(selectUserArrData.get(position))) {
					userChoice(selectUserArrData.get(position));
				}
			}
			break;
		case R.id.lv_user_search:
			// Same single-pick and toggle rules as the department list, applied to the search
			// results.
			if(mChoiceType == 1003) {
				if(mPreference.getUserCompanyId().equals(searchUserArrData.get(position).getUserId())) {
					finish();
				} else {
					setResult(mChoiceType, new Intent().putExtra("selectUser", searchUserArrData.get(position).getUserId()));
					finish();
				}
			} else {
				if(!userCheck(searchUserArrData.get(position))) {
					userChoice(searchUserArrData.get(position));
				}
			}
			break;
		default:
			break;
		}

		mSearchAdapter.notifyDataSetChanged();
		mDeptChoiceAdapter.notifyDataSetChanged();
		mUserAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_all_choice:
			// Select-all works only outside type 1003.
			if(mChoiceType != 1003) {
				userAllChoice(); 
			}
			break;
		case R.id.btn_choice_complet:
			// The chosen ids are written, in selection order, into the intent's own list object
			// and returned under userList.
			mUserList.clear();
			for (int i = 0; i < choiceUserArrData.size(); i++) {
				mUserList.add(choiceUserArrData.get(i).getUserId());
			}
			setResult(mChoiceType, new Intent().putStringArrayListExtra("userList", mUserList));
			finish();
			break;
		case R.id.mail_receiver_complete:
			mUserList.clear();
			for (int i = 0; i < choiceUserArrData.size(); i++) {
				// Unlike the plain complete button, an entry with no id contributes its user name
				// instead, so such entries still reach the result.
				if(choiceUserArrData.get(i).getUserId() != null) {
					mUserList.add(choiceUserArrData.get(i).getUserId());
				} else {
					mUserList.add(choiceUserArrData.get(i).getUserNm());
				}
			}
			setResult(mChoiceType, new Intent().putStringArrayListExtra("userList", mUserList));
			finish();
			break;
		default:
			break;
		}
	}
}
