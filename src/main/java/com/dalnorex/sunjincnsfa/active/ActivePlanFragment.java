/*
 * Lists the activity plans of the user given in the arguments and opens detail or add screens from
 * that list. initData empties the plan list held in Globals, then after 200 ms asks
 * ActiveDataImport for that user's plans. When that returns true, refreshData copies the shared
 * list into this page's own list, shows the empty-state view when nothing came back, and sets a
 * new adapter. The parent ActiveFragment also calls initData to reload, so onCreateView must have
 * run first.
 */
package com.dalnorex.sunjincnsfa.active;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveAdapter;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.active.data.ActiveDataImport;
import com.dalnorex.sunjincnsfa.active.detail.ActiveAddModifyActivity;
import com.dalnorex.sunjincnsfa.active.detail.ActiveDetailActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivePlanFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View mView;
	private Globals mGlobals;	
	private ListView lv_schedule;
	private TextView tv_schedule_null;
	private LinearLayout ll_schedule_null;
	private ArrayList<ActiveData> mSelectDaySchedule;
	private ActiveAdapter mScheduleAdapter;
	private String mUserId;
	private Calendar mCalendar;
	
	private boolean mIsOther = false;										//	선택된 User ID 여부
	private final int RESULTCODE_ADD_SCHEDULE = 100;

	/**
	 * True when the signed-in user has no entry in the global user map; like mIsOther, it hides
	 * the empty-state prompt and blocks adding.
	 */
	private boolean isMaster =false;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_schedule_plan, null);
		mGlobals = Globals.getInstance();
		
		mUserId = getArguments().getString("userId");							// userId 받아오기
		mIsOther = getArguments().getBoolean("isOthers", false);
		
		initView(mView);	
		initData();
		
		return mView;
	}

	
	
	private void initView(View view) {
		// 로그인 사용자 정보가 없으면 마스터로 간주하여 추가 버튼 숨김
		try {
			// Only the lookup matters here: a missing user makes get return null, calling getName
			// on it throws, and control passes to the catch as the master case.
			mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(getActivity()).getUserId()).getName();
			isMaster = false;
			MainActivity.setMasterActiveAddBtnShow();
		} catch (NullPointerException e) {
			e.printStackTrace();
			isMaster = true;
			MainActivity.setMasterActiveAddBtnHide();
		}
		mSelectDaySchedule = new ArrayList<ActiveData>();
		
		lv_schedule = (ListView) view.findViewById(R.id.lv_schedule);
		ll_schedule_null = (LinearLayout) view.findViewById(R.id.ll_schedule_null);
		tv_schedule_null = (TextView) view.findViewById(R.id.tv_schedule_null);
		ll_schedule_null.setOnClickListener(this);
	}
	
	public void initData() {
		// The shared list is emptied before the delayed load, so until the load returns, this
		// page's own copy still holds the previous rows.
		if(mGlobals.getActivePlanList().size() > 0) {
			mGlobals.getActivePlanList().clear();
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A page already removed (its screen was rebuilt meanwhile) has nothing to fill.
				if (getActivity() == null) return;
				ActiveDataImport data = new ActiveDataImport(getActivity());
				boolean result = data.getActivePlan(mUserId);
				// On a false result, the list and views stay as they were.
				if(result) refreshData();
			}
		}, 200);
	}

	private void refreshData() {
		mSelectDaySchedule.clear();
		// Copies element by element into this page's list, so the adapter does not hold the shared
		// Globals list.
		for (int i = 0; i < mGlobals.getActivePlanList().size(); i++) {
			mSelectDaySchedule.add(mGlobals.getActivePlanList().get(i));
		}
		// 없을 경우 UI 숨기기
		if (mSelectDaySchedule.size() == 0) {
			ll_schedule_null.setVisibility(View.VISIBLE);
			// Other users and masters see the empty area but not its prompt text, which matches
			// onClick ignoring their taps.
			if (mIsOther||isMaster) {
				tv_schedule_null.setVisibility(View.GONE);
			}
		} else {
			ll_schedule_null.setVisibility(View.GONE);
		}
		// 세팅
		mScheduleAdapter = new ActiveAdapter(getActivity(), 0, mSelectDaySchedule);
		lv_schedule.setAdapter(mScheduleAdapter);
		lv_schedule.setOnItemClickListener(this);
		mScheduleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		if(listView.equals(lv_schedule)) {											// 리스트 일정 클릭
			Intent intent = new Intent(getActivity(), ActiveDetailActivity.class);
			intent.putExtra("type", "plan");
			// The clicked position indexes mSelectDaySchedule, the same list the adapter shows.
			intent.putExtra("sfaAct", mSelectDaySchedule.get(position).getSfaActivity());
			intent.putExtra("date", mSelectDaySchedule.get(position).getActDay());
			intent.putExtra("other", mIsOther);
			// The detail and add screens are both started with the same request code, 100.
			startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_schedule_null:
			if(!mIsOther && !isMaster)
			{			
				Intent intent = new Intent(getActivity(), ActiveAddModifyActivity.class);
				startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			break;
		}
	}
}
