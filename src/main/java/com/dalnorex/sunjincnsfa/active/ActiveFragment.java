/*
 * Screen with two swipeable pages, an activity calendar and an activity plan list, for the user
 * whose ID arrives in the arguments, with two tab headers above them. Header clicks and page
 * swipes both drive mTapState: a click moves the pager, a swipe calls onPageSelected, and either
 * path ends in tabClick, which recolors the headers from that state. Both pages receive the same
 * userId and isOthers flag. On resume, if MainActivity.mScheduleState is set, both pages reload
 * and the flag is cleared; every resume also empties the shared gallery photo list.
 */
package com.dalnorex.sunjincnsfa.active;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.data.ActiveDataImport;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ActiveFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Tab codes double as pager page indices, so each must match its page's position in
	 * mFragmentList.
	 */
	private final int TAP_CALENDAR = 0;
	private final int TAP_PLAN = 1;

	private View mView;

	private TextView tv_customer;
	private TextView tv_provider;
	private RelativeLayout rl_customer;
	private RelativeLayout rl_provider;

	private ViewPager viewpager;
	private ArrayList<Fragment> mFragmentList;

	private ActivePlanFragment mActivePlanFragment;
	private ActiveCalendarFragment mActiveCalendarFragment;

	private int mTapState = TAP_CALENDAR;

	private String mUserId;
	
	/**
	 * True when the screen shows another user's activities; in that case the main title is left
	 * unchanged.
	 */
	private boolean isOthers = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The child manager keeps the pages of an earlier view (after a rebuild or a restore), and
		// the pager shows those again under its own tags, so they are reused; new pages are made
		// only when there are none.
		mView = inflater.inflate(R.layout.fragment_schedule, null);

		// userId 받아오기
		mUserId = getArguments().getString("userId");
		isOthers = getArguments().getBoolean("isOthers", false);
		Log.e("SONG", "ActiveFragment : mUserId = " + mUserId + ", isOthers = " + isOthers);
		
		// FragmentPagerAdapter tags its pages as "android:switcher:" + pager id + ":" + position,
		// so this looks up page 0 and the next lookup finds page 1.
		mActiveCalendarFragment = (ActiveCalendarFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		if (mActiveCalendarFragment == null) {
			mActiveCalendarFragment = new ActiveCalendarFragment();
			Bundle calendarArgs = new Bundle(2);
			calendarArgs.putString("userId", mUserId);
			calendarArgs.putBoolean("isOthers", isOthers);
			mActiveCalendarFragment.setArguments(calendarArgs);
		}
		
		mActivePlanFragment = (ActivePlanFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		if (mActivePlanFragment == null) {
			mActivePlanFragment = new ActivePlanFragment();					// 활동계획 프래그먼트
			Bundle planArgs = new Bundle(2);
			planArgs.putString("userId", mUserId);
			planArgs.putBoolean("isOthers", isOthers);
			mActivePlanFragment.setArguments(planArgs);
		}
		
		initView();
		
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is shared through MainActivity and cleared here, so one change triggers only
		// one reload.
		if(MainActivity.mScheduleState) {										// 서버에서 데이터 받아온 후 리스트 초기화
			mActiveCalendarFragment.activeUpdate();
			
			mActivePlanFragment.initData();
			
			MainActivity.mScheduleState = false;
		}
		
		Globals.getInstance().getGalleryPhoto().clear();
	}

	private void initView() {
		if(!isOthers) MainActivity.setMainTitle(getResources().getString(R.string.active_manage));

		// Fragment 리스트	
		mFragmentList = new ArrayList<Fragment>();
		// List order fixes page order: index 0 is the calendar and index 1 is the plan.
		mFragmentList.add(0, mActiveCalendarFragment);
		mFragmentList.add(1, mActivePlanFragment);
		
		rl_customer = (RelativeLayout) mView.findViewById(R.id.rl_customer);
		rl_provider = (RelativeLayout) mView.findViewById(R.id.rl_provider);

		rl_customer.setOnClickListener(this);
		rl_provider.setOnClickListener(this);

		tv_customer = (TextView) mView.findViewById(R.id.tv_customer);
		tv_provider = (TextView) mView.findViewById(R.id.tv_provider);
		
		viewpager = (ViewPager) mView.findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		});
		viewpager.setOnPageChangeListener(this);
		
		// Loads the activity purposes for mUserId 200 ms after setup, posted to the current
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ActiveDataImport data = new ActiveDataImport(getActivity());
				data.getActivePurpose(mUserId);
			}
		}, 200);
		
	}

	/**
	 * Highlights the header for the current mTapState with the accent color and pressed
	 * background, and dims the other header; any other state value leaves both unchanged.
	 */
	protected void tabClick() {
		if (mTapState == TAP_CALENDAR) {
			tv_customer.setTextColor(Color.parseColor("#fb6e52"));
			tv_provider.setTextColor(Color.parseColor("#e5e6ec"));

			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_nor);

		} else if (mTapState == TAP_PLAN) {
			tv_customer.setTextColor(Color.parseColor("#e5e6ec"));
			tv_provider.setTextColor(Color.parseColor("#fb6e52"));

			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_customer:
			// Clicking the tab already shown does nothing; a change also triggers onPageSelected,
			// which sets the same state again.
			if (mTapState != TAP_CALENDAR) {
				mTapState = TAP_CALENDAR;
				viewpager.setCurrentItem(0, true);
				tabClick();
			}
			break;
		case R.id.rl_provider:
			if (mTapState != TAP_PLAN) {
				mTapState = TAP_PLAN;
				viewpager.setCurrentItem(1, true);
				tabClick();
			}
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// This only works because TAP_CALENDAR and TAP_PLAN equal page indices 0
		// and 1.
		mTapState = position;
		tabClick();
	}
	
}
