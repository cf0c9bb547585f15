/*
 * Shows a month grid and the activity list for one selected day, either for the signed-in user or,
 * when the "isOthers" argument is set, for another user. initData points mCalendar at day 1 of the
 * current month. getCalendarData then rebuilds the 42-cell grid through initCalendar, shows a
 * spinner, and 200 ms later runs ActiveDataImport for that yyyyMM into the shared Globals active
 * list. refreshCalendarData then filters that list by the selected day. The selected day is a
 * static yyyyMMdd string on MainActivity or ActiveOtherActivity, picked by isOthers. Full resets
 * call clear() and must then run initView and initData, because clear() nulls the views and
 * mGlobals.
 */
package com.dalnorex.sunjincnsfa.active;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveAdapter;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarAdapter;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarInfo;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.active.data.ActiveDataImport;
import com.dalnorex.sunjincnsfa.active.detail.ActiveAddModifyActivity;
import com.dalnorex.sunjincnsfa.active.detail.ActiveDetailActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActiveCalendarFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult for both the detail screen and the add screen.
	 */
	private final int RESULTCODE_ADD_SCHEDULE = 100;
	
	/**
	 * Tags stored on each CalendarInfo through setMonthValue; onItemClick switches on them to tell
	 * leading, in-month and trailing grid cells apart.
	 */
	private final int ID_BEFORE_MONTH = 1001;
	private final int ID_CURRENT_MONTH = 1002;
	private final int ID_AFTER_MONTH = 1003;
	
	private RelativeLayout rl_calendar_top, rl_calender;
	private TextView tv_calendar_title_year, tv_calendar_title_month, tv_calendar_title_day, 
			tv_calendar_title_dayofweek, tv_cell_day, tv_schedule_null;
	/**
	 * Background of the cell last highlighted by a grid tap, kept with tv_cell_day so the next tap
	 * can restore that cell's look.
	 */
	private ImageView iv_cell_day_bg;
	private GridView gv_calendar_day;
	private ListView lv_schedule;
	private ImageButton ib_calendar_last_month, ib_calendar_next_month;
	private Button btn_go_today, btn_schedule_list_up_down;
	private LinearLayout ll_schedule_null;
	
	private ProgressDialog mProgress;
	
	private String mUserId;
	private String mToday;
	
	private Calendar mCalendar;
	private CalendarInfo mInfo; // 캘린더 아이템 정보
	private ArrayList<CalendarInfo> mDayList; // 캘린더 정보 집합
	private ArrayList<ActiveData> mSelectDayActive;
	private CalendarAdapter mCalendarAdapter;
	private ActiveAdapter mScheduleAdapter;
	private Globals mGlobals;

	private PreferenceUtil mPreference;
	
	private float mPressedX = 0;
	/**
	 * Index in mDayList of the cell held in iv_cell_day_bg; it is only read when that view is
	 * non-null.
	 */
	private int mBeforePosition = -1;
	/**
	 * Set to true when the list button collapses the grid and to false when it shows the grid
	 * again.
	 */
	private boolean upDown = false; // default : up(true), down(false)
	
	private String mTitle;
	private View mView;
	/**
	 * While true, the arrow buttons step the selection one day instead of one month.
	 */
	private boolean mIsDay = false; // day(true)
	private boolean mFirst = true;
	private boolean isOthers = false;

	/**
	 * True when Globals has no user entry for the stored user id. It hides the empty-day text and
	 * blocks opening the add screen.
	 */
	private boolean isMaster = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root.
		mView = inflater.inflate(R.layout.fragment_schedule_calendar, null);

		// Requires arguments; a fragment created without them throws here.
		mUserId = getArguments().getString("userId");
		isOthers = getArguments().getBoolean("isOthers", false);

		Log.e("SONG","isOthers = "+isOthers);

		// initView must run first: initData and everything after it use mGlobals and the bound
		// views.
		initView(mView);
		initData();

		return mView;
	}

	/**
	 * Binds views and listeners and resets the selected day to today. It is called again after
	 * clear(), so it must reassign everything clear() nulls.
	 */
	private void initView(View v) {
		mGlobals = Globals.getInstance();
		mPreference = PreferenceUtil.getInstance(getActivity());
		// Formats today as an 8-digit yyyyMMdd string. Selected days and cell dates are compared
		// with it as plain strings.
		mToday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		// Every reset, including go-today and activeUpdate, sets the selection back to today.
		if (isOthers) {
			ActiveOtherActivity.mSelectDay = mToday;
		} else {
			MainActivity.mSelectDay = mToday;
		}

		// 사용자 정보가 없으면 마스터 계정으로 취급
		try {

			// The call runs only for its exception. When the map has no entry for the stored id,
			// get returns null, getName throws, and the catch below marks the account as master.
			mGlobals.getUserDataMap().get(mPreference.getUserId()).getName();
			Log.e("SONG","USER NAME = "+mGlobals.getUserDataMap().get(mPreference.getUserId()).getName());

			isMaster = false;
			MainActivity.setMasterActiveAddBtnShow();

		} catch (NullPointerException ne) {
			ne.printStackTrace();

			isMaster = true;
			MainActivity.setMasterActiveAddBtnHide();

		}

		lv_schedule = (ListView) v.findViewById(R.id.lv_schedule);
		mDayList = new ArrayList<>();
		rl_calender = (RelativeLayout) v.findViewById(R.id.rl_calender);
		rl_calendar_top = (RelativeLayout) v.findViewById(R.id.rl_calendar_top);
		ll_schedule_null = (LinearLayout)v.findViewById(R.id.ll_schedule_null);
		tv_calendar_title_year = (TextView) v.findViewById(R.id.tv_calendar_title_year);
		tv_calendar_title_month = (TextView) v.findViewById(R.id.tv_calendar_title_month);
		tv_calendar_title_day = (TextView) v.findViewById(R.id.tv_calendar_title_day);
		tv_calendar_title_dayofweek = (TextView) v.findViewById(R.id.tv_calendar_title_dayofweek);
		tv_schedule_null = (TextView)v.findViewById(R.id.tv_schedule_null);
		gv_calendar_day = (GridView) v.findViewById(R.id.gv_calendar_day);
		ib_calendar_last_month = (ImageButton) v.findViewById(R.id.ib_calendar_last_month);
		ib_calendar_next_month = (ImageButton) v.findViewById(R.id.ib_calendar_next_month);
		btn_schedule_list_up_down = (Button) v.findViewById(R.id.btn_schedule_list_up_down);
		btn_go_today = (Button) v.findViewById(R.id.btn_go_today);

		// Every listener is this fragment. onClick and onItemClick branch on the view id or on the
		// parent view.
		ll_schedule_null.setOnClickListener(this);
		ib_calendar_last_month.setOnClickListener(this);
		ib_calendar_next_month.setOnClickListener(this);
		btn_go_today.setOnClickListener(this);
		btn_schedule_list_up_down.setOnClickListener(this);
		gv_calendar_day.setOnItemClickListener(this);
	}

	/**
	 *	캘린더를 이번 달 1일로 맞추고 활동 정보를 불러온다
	 */
	public void initData() {
		// Day 1 is required: initCalendar reads DAY_OF_WEEK from mCalendar as the weekday the
		// month starts on.
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.DATE, 1);
		mGlobals.getActiveList().clear();
		getCalendarData(); // 이벤트 정보 가져오기
	}

	/**
	 * Builds the grid at once with the active list empty, so cells first show no entries. The
	 * import is posted to run 200 ms later on the thread that created the Handler. The progress
	 * dialog is handed to the import task.
	 */
	private void getCalendarData() {
		mGlobals.getActiveList().clear();
		initCalendar();

		getLoadingCircleDialog(getResources().getString(R.string.progress_get_data));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A page already removed (its screen was rebuilt meanwhile) has nothing to fill.
				if (getActivity() == null) return;

				// Builds yyyyMM from mCalendar. For example, MONTH index 8 gives "09", appended to
				// the four-digit year.
				String searchDate = mCalendar.get(Calendar.YEAR) + String.format("%02d", (mCalendar.get(Calendar.MONTH)+1));
				ActiveDataImport importTask = new ActiveDataImport(getActivity(), mProgress);
				// The import appends, so a second load queued before this one ran (a quick second
				// arrow tap, or a reload as the view is rebuilt) must not add its rows twice.
				mGlobals.getActiveList().clear();

				// Only a true result redraws the list and updates go-today; on false the grid
				// stays without entries.
				if(importTask.getActiveInfo(mUserId, searchDate)) {

					refreshCalendarData();

					// The first six characters of mToday are its yyyyMM, so go-today shows
					// whenever another month is loaded.
					if (!mToday.substring(0, 6).equals(searchDate)) {
						btn_go_today.setVisibility(View.VISIBLE);
					} else {
						btn_go_today.setVisibility(View.GONE);
					}

				}

			}
		}, 200);

	}

	/**
	 * Fills the schedule list with entries whose day string equals the selected day's yyyyMMdd
	 * (today until another day is chosen).
	 */
	private void refreshCalendarData() {
		// A fresh list and adapter are made on each load. The click handlers later clear and
		// refill this same list in place and then notify mScheduleAdapter.
		mSelectDayActive = new ArrayList<ActiveData>();
		for (int i = 0; i < mGlobals.getActiveList().size(); i++) {
			if (mGlobals.getActiveList().get(i).getActDay().equals(getSavedSelectDay())) {
				mSelectDayActive.add(mGlobals.getActiveList().get(i));
			}
		}
		mScheduleAdapter = new ActiveAdapter(getActivity(), 0, mSelectDayActive);

		// With no entries, the placeholder shows. Its text is hidden for other users and master
		// accounts, the same cases in which tapping it does not open the add screen.
		if (mSelectDayActive.size() == 0) {
			ll_schedule_null.setVisibility(View.VISIBLE);

			if (isOthers) {
				tv_schedule_null.setVisibility(View.GONE);
			} else if (isMaster) {
				tv_schedule_null.setVisibility(View.GONE);
			}
		} else {
			ll_schedule_null.setVisibility(View.GONE);
		}

		lv_schedule.setAdapter(mScheduleAdapter);
		lv_schedule.setOnItemClickListener(this);

		// The calendar adapter was built with the Globals active list, so this notify lets cells
		// reflect the rows just imported.
		mCalendarAdapter.notifyDataSetChanged();
		mScheduleAdapter.notifyDataSetChanged();



	}


	 /**
	  * Returns null between clear() and the next initView, so callers that take substrings of it
	  * must not run in that window.
	  */
	 private String getSavedSelectDay() {
		if (isOthers) {
			return ActiveOtherActivity.mSelectDay;
		} else {
			return MainActivity.mSelectDay;
		}
	 }

	/**
	 * Builds a Sunday-first grid of exactly 42 cells (6 weeks). mCalendar must be on day 1 when
	 * this is entered, and it is left on that same month.
	 */
	private void initCalendar() {

		mDayList.clear();

		// 이번달 시작 요일
		int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
		// 이번달 마지막 일짜
		int lastDate = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 지난달 마지막 일짜
		mCalendar.add(Calendar.MONTH, -1);
		int lastDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Leading cells carry the previous month and trailing cells the next, so their dates
		// never equal a day of the shown month.
		int beforeYear = mCalendar.get(Calendar.YEAR), beforeMonth = mCalendar.get(Calendar.MONTH) + 1;
		mCalendar.add(Calendar.MONTH, 2);
		int afterYear = mCalendar.get(Calendar.YEAR), afterMonth = mCalendar.get(Calendar.MONTH) + 1;
		mCalendar.add(Calendar.MONTH, -1);

		// A month that starts on Sunday gets 7 leading cells, a full week of the previous month,
		// instead of none.
		if (dayOfWeek == Calendar.SUNDAY)
			dayOfWeek = 8;
		int diff = dayOfWeek - 1;
		// Example: the month starts on Wednesday (4), so diff is 3. If the previous month has 30
		// days, the leading cells are 28, 29 and 30.
		int firstLeadingDay = lastDay - (diff - 1);

		tv_calendar_title_year.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
		tv_calendar_title_month.setText(String.format("%02d", (mCalendar.get(Calendar.MONTH)+1)));

		for (int i = 0; i < diff; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(beforeYear);
			mInfo.setMonth(beforeMonth);
			mInfo.setDay(firstLeadingDay + i);
			mInfo.setInMonth(false);
			mInfo.setMonthValue(ID_BEFORE_MONTH);
			mInfo.setSelectDay(false);

			mDayList.add(mInfo);
		}

		for (int i = 1; i <= lastDate; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(mCalendar.get(Calendar.YEAR));
			mInfo.setMonth(mCalendar.get(Calendar.MONTH) + 1);
			mInfo.setDay(i);
			mInfo.setInMonth(true);
			mInfo.setMonthValue(ID_CURRENT_MONTH);
			mInfo.setSelectDay(false);

			mDayList.add(mInfo);
		}

		// Example: 31 days with diff 3 leaves 42 - 34 = 8 trailing cells, numbered 1 to 8. Since
		// diff is 1 to 7 and months have 28 to 31 days, this is always between 4 and 13.
		int afterEndDay = 42 - (lastDate + diff);

		for (int i = 1; i < afterEndDay + 1; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(afterYear);
			mInfo.setMonth(afterMonth);
			mInfo.setDay(i);
			mInfo.setInMonth(false);
			mInfo.setMonthValue(ID_AFTER_MONTH);
			mInfo.setSelectDay(false);

			mDayList.add(mInfo);
		}

		// Marks the cell whose date string equals the selected day. If the selected day falls
		// outside these 42 cells, nothing is marked.
		for(int i=0; i<mDayList.size(); i++) {
			if (mDayList.get(i).getDateToString().equals(getSavedSelectDay())) {
				mDayList.get(i).setSelectDay(true);
			}
		}

		// A new adapter is made on every rebuild, so notifyDataSetChanged calls must target the
		// current mCalendarAdapter.
		setCalendarAdapter();

	}

	private void setCalendarAdapter() {

		mCalendarAdapter = new CalendarAdapter(getActivity(), R.layout.calendar_item_day, mDayList, mGlobals.getActiveList());
		gv_calendar_day.setAdapter(mCalendarAdapter);

	}

	/**
	 * Pins day 1 before stepping, so a month add never clamps and initCalendar still sees the
	 * month's first day. The title updates before the data loads.
	 */
	private void getLastMonth() {
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		mCalendar.add(Calendar.MONTH, -1);
		tv_calendar_title_year.setText(mCalendar.get(Calendar.YEAR) + "");
		tv_calendar_title_month.setText(String.format("%02d", (mCalendar.get(Calendar.MONTH)+1)));
	}

	private void getNextMonth() {
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		mCalendar.add(Calendar.MONTH, +1);
		tv_calendar_title_year.setText(mCalendar.get(Calendar.YEAR) + "");
		tv_calendar_title_month.setText(String.format("%02d", (mCalendar.get(Calendar.MONTH)+1)));
	}
	
	/**
	 * Public full reset: clears the schedule state flag on MainActivity, then rebinds and reloads
	 * the current month with today selected.
	 */
	public void activeUpdate() {

		MainActivity.mScheduleState = false;
		btn_go_today.setVisibility(View.GONE);
		clear();
		mFirst = true;
		initView(mView);
		initData();

	}
	
	/**
	 * Creates a new non-cancelable spinner on each load; the reference is passed on to
	 * ActiveDataImport.
	 */
	private void getLoadingCircleDialog(String msg) { // 로딩서클 다이얼로그
		mProgress = new ProgressDialog(getActivity());
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(msg);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	/**
	 * Maps a Calendar DAY_OF_WEEK constant to its string resource. Any other value returns null.
	 */
	private String getDayOfWeek(int day) {

		String dayOfWeek = null;

		switch (day) {
		case Calendar.SUNDAY:
			dayOfWeek = getResources().getString(R.string.sunday_str);
			break;

		case Calendar.MONDAY:
			dayOfWeek = getResources().getString(R.string.monday_str);
			break;

		case Calendar.TUESDAY:
			dayOfWeek = getResources().getString(R.string.tuesday_str);
			break;

		case Calendar.WEDNESDAY:
			dayOfWeek = getResources().getString(R.string.wednesday_str);
			break;

		case Calendar.THURSDAY:
			dayOfWeek = getResources().getString(R.string.thursday_str);
			break;

		case Calendar.FRIDAY:
			dayOfWeek = getResources().getString(R.string.friday_str);
			break;

		case Calendar.SATURDAY:
			dayOfWeek = getResources().getString(R.string.saturday_str);
			break;
		}

		return dayOfWeek;
	}

	/**
	 * Nulls views, the Globals reference and the selected day. Only initView followed by initData
	 * makes the fragment usable again. It also empties the shared active list.
	 */
	private void clear() { // Fragment 필드변수 초기화
		mGlobals.getActiveList().clear();
		mScheduleAdapter = null;
		lv_schedule = null;
		mGlobals = null;
		mCalendar = null;
		mInfo = null;
		mCalendarAdapter = null;
		mDayList = null;
		mSelectDayActive = null;

		rl_calender = null;
		tv_calendar_title_year = null;
		tv_calendar_title_month = null;
		tv_calendar_title_day = null;
		tv_calendar_title_dayofweek = null;
		tv_cell_day = null;
		iv_cell_day_bg = null;

		gv_calendar_day = null;
		ib_calendar_last_month = null;
		ib_calendar_next_month = null;
		btn_schedule_list_up_down = null;
		btn_go_today = null;

		mPressedX = 0;
		upDown = false;
		mBeforePosition = -1;
		mToday = null;
		if (isOthers) {
			ActiveOtherActivity.mSelectDay = null;
		} else {
			MainActivity.mSelectDay = null;
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid taps choose by cell kind: leading and trailing cells switch the month and reload,
		// and in-month cells change the selection.
		if (parent.equals(gv_calendar_day)) {
			switch (mDayList.get(position).getMonthValue()) {
			case ID_BEFORE_MONTH:
				getLastMonth();
				getCalendarData();
				break;
			case ID_CURRENT_MONTH:
				if (!mToday.equals(mDayList.get(position).getDateToString())) {
					btn_go_today.setVisibility(View.VISIBLE);
				} else {
					btn_go_today.setVisibility(View.GONE);
				}
				
				// Moves the selection flag from any marked cell to the tapped one. If no cell was
				// marked, for example when the selection sat in another month, only the static day
				// set below changes.
				for(int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						if (isOthers) {
							ActiveOtherActivity.mSelectDay = mDayList.get(position).getDateToString();
						} else {
							MainActivity.mSelectDay = mDayList.get(position).getDateToString();
						}
						mDayList.get(position).setSelectDay(true);
						mCalendarAdapter.notifyDataSetChanged();
					}
				}

				// 이전에 선택했던 셀의 표시를 되돌림
				if (iv_cell_day_bg != null) {

					iv_cell_day_bg.setImageResource(0);
					tv_cell_day.setTextColor(Color.parseColor("#959aab"));

					if (mGlobals.getActiveList().size() > 0) {
						for (int j = 0; j < mGlobals.getActiveList().size(); j++) {
							if (mDayList.get(mBeforePosition).getDateToString().equals(mGlobals.getActiveList().get(j).getActDay())) {
								tv_cell_day.setTextColor(Color.parseColor("#666b7d"));
							}
						}
					}

					if (mToday.equals(mDayList.get(mBeforePosition).getDateToString())) {
						iv_cell_day_bg.setImageResource(R.drawable.bg_calendar_today);
						tv_cell_day.setTextColor(Color.parseColor("#fb6e52"));
					}

				}

				// Keeps the tapped cell's views so the next tap can undo this highlight.
				tv_cell_day = (TextView) view.findViewById(R.id.tv_cell_day);
				iv_cell_day_bg = (ImageView) view.findViewById(R.id.iv_cell_day_bg);
				iv_cell_day_bg.setImageResource(R.drawable.bg_calendar_select_day);
				tv_cell_day.setTextColor(Color.WHITE);
				if (isOthers) {
					ActiveOtherActivity.mSelectDay = mDayList.get(position).getDateToString();
				} else {
					MainActivity.mSelectDay = mDayList.get(position).getDateToString();
				}
				mBeforePosition = position;

				// Refilled in place, so the existing schedule adapter only needs a notify.
				mSelectDayActive.clear();
				for (int i = 0; i < mGlobals.getActiveList().size(); i++) {
					if (mGlobals.getActiveList().get(i).getActDay().equals(mDayList.get(position).getDateToString())) {
						mSelectDayActive.add(mGlobals.getActiveList().get(i));
					}
				}

				if (mSelectDayActive.size() == 0) {
					ll_schedule_null.setVisibility(View.VISIBLE);

					if (isOthers) {
						tv_schedule_null.setVisibility(View.GONE);
					} else if (isMaster) {
						tv_schedule_null.setVisibility(View.GONE);
					}
				} else {
					ll_schedule_null.setVisibility(View.GONE);
				}
				mScheduleAdapter.notifyDataSetChanged();

				// Scrolls the list back to its top for the new day.
				lv_schedule.setSelection(0);

				break;
			case ID_AFTER_MONTH:
				getNextMonth();
				getCalendarData();
				break;
			}
		} else if (parent.equals(lv_schedule)) {
			// A list tap opens the detail screen for that entry, flagged as coming from the
			// calendar and for another user or not.
			Intent intent = new Intent(getActivity(), ActiveDetailActivity.class);
			intent.putExtra("type", "calendar");
			intent.putExtra("sfaAct", mSelectDayActive.get(position).getSfaActivity());
			intent.putExtra("date", mSelectDayActive.get(position).getActDay());
			intent.putExtra("other", isOthers);
			startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_today:

			if (mSelectDayActive.size() == 0) {
				ll_schedule_null.setVisibility(View.VISIBLE);

				if (isOthers) {
					tv_schedule_null.setVisibility(View.GONE);
				} else if (isMaster) {
					tv_schedule_null.setVisibility(View.GONE);
				}
			} else {
				ll_schedule_null.setVisibility(View.GONE);
			}
			// Restores the expanded calendar look and slides the grid back in if it was collapsed.
			// The full reset that follows selects today and reloads the current month.
			rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top);
			btn_go_today.setVisibility(View.GONE);
			tv_calendar_title_day.setVisibility(View.GONE);
			tv_calendar_title_dayofweek.setVisibility(View.GONE);
			
			if (rl_calender.getVisibility() == View.GONE) {
				upDown = false;
				mIsDay = false;
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
				ani.setFillAfter(true);
				rl_calender.startAnimation(ani);
				rl_calender.setVisibility(View.VISIBLE);
			}

			clear();
			mFirst = true;
			initView(mView);

			initData();

			break;

		case R.id.btn_schedule_list_up_down:

			// Toggles between the expanded grid and the collapsed, day-by-day view.
			if (upDown) {
				upDown = false;
				mIsDay = false;

				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
				ani.setFillAfter(true);
				rl_calender.startAnimation(ani);
				rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top);
				rl_calender.setVisibility(View.VISIBLE);
				
				btn_schedule_list_up_down.setBackgroundResource(R.drawable.btn_calendar_up);
				tv_calendar_title_day.setVisibility(View.GONE);
				tv_calendar_title_dayofweek.setVisibility(View.GONE);
				
			} else {
				upDown = true;
				mIsDay = true;
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
				ani.setFillAfter(true);
				// On start it moves the grid to the selected day's month. On end it hides the grid
				// and shows the day and weekday in the title.
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// 선택된 날짜가 있는 달로 캘린더 이동
						mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
						// Example: mCalendar is on month 3 of year Y and the selected day is in
						// month 2 of Y+1. Then yearDiff = -12 and monthDiff = 2 - (3 - 12) = 11,
						// so adding 11 months lands on month 2 of Y+1.
						int yearDiff = (mCalendar.get(Calendar.YEAR) - Integer.parseInt(getSavedSelectDay().substring(0, 4))) * 12;
						int monthDiff = (Integer.parseInt(getSavedSelectDay().substring(4, 6))) - ((mCalendar.get(Calendar.MONTH) + 1) + yearDiff);
						mCalendar.add(Calendar.MONTH, (monthDiff));

						// Rebuilds only the grid. The active list loaded earlier is not reloaded
						// here.
						initCalendar();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rl_calender.setVisibility(View.GONE);
						rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top_only);
						btn_schedule_list_up_down.setBackgroundResource(R.drawable.btn_calendar_down);
						
						tv_calendar_title_day.setVisibility(View.VISIBLE);
						tv_calendar_title_dayofweek.setVisibility(View.VISIBLE);

						tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
						// A fresh Calendar is set to the selected year, month and date only to
						// read its weekday.
						Calendar cal = Calendar.getInstance();
						int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
						int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
						int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month-1);
						cal.set(Calendar.DATE, day);
						tv_calendar_title_dayofweek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
					}
					
				});
				
				rl_calender.startAnimation(ani);
			}
			break;

		case R.id.ib_calendar_last_month:
			// Day mode steps the selection one day back. position ends up as the marked in-month
			// cell.
			if (mIsDay) {

				mSelectDayActive.clear();
				int position = 0;

				for(int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						position = i;
					}
				}
				
				// The month's first day always has at least one leading cell before it, so
				// stepping back from day 1 reaches this branch's else part.
				if (mDayList.get(position-1).getIsInMonth()) {

					mDayList.get(position-1).setSelectDay(true);
					if (isOthers) {
						ActiveOtherActivity.mSelectDay = mDayList.get(position-1).getDateToString();
					} else {
						MainActivity.mSelectDay = mDayList.get(position-1).getDateToString();
					}
				} else {

					// 이전 달의 마지막 날을 선택
					getLastMonth();
					// getCalendarData rebuilds mDayList synchronously, so the loops below already
					// see the new month. The count of in-month cells is its last day, which gets
					// selected.
					getCalendarData();
					int count = 0;
					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth()) {
							count++;
						}
					}

					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getDay() == count ) {
							mDayList.get(i).setSelectDay(true);
							if (isOthers) {
								ActiveOtherActivity.mSelectDay = mDayList.get(i).getDateToString();
							} else {
								MainActivity.mSelectDay = mDayList.get(i).getDateToString();
							}
						}
					}
				}

				// Go-today shows whenever the new selection is not today.
				if (!mToday.equals(getSavedSelectDay())) {
					btn_go_today.setVisibility(View.VISIBLE);
				} else {
					btn_go_today.setVisibility(View.GONE);
				}

				tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
				Calendar cal = Calendar.getInstance();
				int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
				int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
				int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DATE, day);
				tv_calendar_title_dayofweek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));

				mCalendarAdapter.notifyDataSetChanged();

				// The list may be empty here after a month change. The delayed load later replaces
				// it through refreshCalendarData, using the new selected day.
				for (int j = 0; j < mGlobals.getActiveList().size(); j++) {
					if (mGlobals.getActiveList().get(j).getActDay().equals(getSavedSelectDay())) {
						mSelectDayActive.add(mGlobals.getActiveList().get(j));
					}
				}
				if (mSelectDayActive.size() == 0) {
					ll_schedule_null.setVisibility(View.VISIBLE);

					if (isOthers) {
						tv_schedule_null.setVisibility(View.GONE);
					} else if (isMaster) {
						tv_schedule_null.setVisibility(View.GONE);
					}
				} else {
					ll_schedule_null.setVisibility(View.GONE);
				}
				mScheduleAdapter.notifyDataSetChanged();

			} else {
				// Month mode: moves the grid back a month and reloads.
				getLastMonth();
				getCalendarData();
			}
			break;

		case R.id.ib_calendar_next_month:
			// Day mode steps the selection one day forward, mirroring the back arrow.
			if (mIsDay) {

				mSelectDayActive.clear();
				int position = 0;

				for(int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						position = i;
					}
				}
				
				// At least 4 trailing cells always follow the last day, so position+1 is in range
				// and stepping past month end reaches the else part.
				if (mDayList.get(position+1).getIsInMonth()) {

					mDayList.get(position+1).setSelectDay(true);
					if (isOthers) {
						ActiveOtherActivity.mSelectDay = mDayList.get(position+1).getDateToString();
					} else {
						MainActivity.mSelectDay = mDayList.get(position+1).getDateToString();
					}
				} else {

					// 다음 달의 1일을 선택
					getNextMonth();
					// The rebuilt grid is for the next month, so its day-1 in-month cell becomes
					// the selection.
					getCalendarData();

					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getDay() == 1 ) {
							mDayList.get(i).setSelectDay(true);
							if (isOthers) {
								ActiveOtherActivity.mSelectDay = mDayList.get(i).getDateToString();
							} else {
								MainActivity.mSelectDay = mDayList.get(i).getDateToString();
							}
						}
					}
				}

				if (!mToday.equals(getSavedSelectDay())) {
					btn_go_today.setVisibility(View.VISIBLE);
				} else {
					btn_go_today.setVisibility(View.GONE);
				}

				tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
				Calendar cal = Calendar.getInstance();
				int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
				int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
				int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DATE, day);
				tv_calendar_title_dayofweek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));

				mCalendarAdapter.notifyDataSetChanged();

				for (int j = 0; j < mGlobals.getActiveList().size(); j++) {
					if (mGlobals.getActiveList().get(j).getActDay().equals(getSavedSelectDay())) {
						mSelectDayActive.add(mGlobals.getActiveList().get(j));
					}
				}
				if (mSelectDayActive.size() == 0) {
					ll_schedule_null.setVisibility(View.VISIBLE);

					if (isOthers) {
						tv_schedule_null.setVisibility(View.GONE);
					} else if (isMaster) {
						tv_schedule_null.setVisibility(View.GONE);
					}
				} else {
					ll_schedule_null.setVisibility(View.GONE);
				}
				mScheduleAdapter.notifyDataSetChanged();

			} else {
				// Month mode: moves the grid forward a month and reloads.
				getNextMonth();
				getCalendarData();
			}
			break;

		case R.id.ll_schedule_null:

			Log.e("SONG","onClick = "+ (!isOthers) +", "+ (!isMaster));

			// Only the user's own non-master calendar opens the add screen, passing the selected
			// yyyyMMdd day.
			if (!isOthers && !isMaster) {
				Intent intent = new Intent(getActivity(), ActiveAddModifyActivity.class);
				intent.putExtra("date", getSavedSelectDay());
				startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}

			break;
		}
	}

}
