/*
 * Builds the sliding side menu: a profile header, a grid of menu entries taken from Globals, and a
 * settings button, each of which swaps the screen in the activity's content_frame. Which fragment
 * is shown depends on the menu id of the entry flagged "Y" as main menu. setMenuInfo picks that
 * entry at start, onItemClick picks it on a tap, and setPushFragment picks it when a push message
 * reaches mHandler, which initView publishes through Globals.pushHandler. Globals.fragment holds
 * the id of the screen on show and mOldMenuPosition the grid index last highlighted, so a tap on
 * the current entry only closes the menu and the old cell can be reset.
 */
package com.dalnorex.sunjincnsfa.menu;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.ActiveFragment;
import com.dalnorex.sunjincnsfa.client.ClientFragment;
import com.dalnorex.sunjincnsfa.dept.DeptFragment;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.settings.CncSettingFragment;
import com.dalnorex.sunjincnsfa.settings.ProfileSettingActivity;
import com.dalnorex.sunjincnsfa.slide.SlidingFragmentActivity;
import com.dalnorex.sunjincnsfa.slide.SlidingMenu;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;
import com.dalnorex.sunjincnsfa.web.WebFragment;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements OnItemClickListener,
		OnClickListener {

	private RelativeLayout rl_profile_photo;
	private NetworkImageView niv_menu_photo;
	private TextView tv_menu_name;
	private TextView tv_menu_grade;
	private TextView tv_menu_dept;
	private ImageView iv_logo_lable;
	private GridView gv_menu;
	private MenuAdapter mAdapter;
	private ArrayList<MenuData> mMenu;
	private PreferenceUtil mPreference;
	private Globals mGlobals;
	private SlidingMenu mSlidingMenu;

	private Button btn_setting;
	/**
	 * Grid index of the entry last flagged "Y"; setMenuBtnSeleted clears that entry's flag and
	 * colours before storing the new index.
	 */
	private int mOldMenuPosition;
	private ImageLoader mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_slide_menu, null);

		mImageLoader = VolleySingleton.getInstance(getActivity())
				.getImageLoader();
		mPreference = PreferenceUtil.getInstance(getActivity());

		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The header is only reloaded when Globals asks for it, and the flag is cleared afterwards
		// so later resumes skip the reload.
		if (mGlobals.changeProfilePhoto) {

			// The user shown is the one keyed by the company id saved in preferences, and the
			// photo path is appended to Globals.hostUrl.
			UserData userData = mGlobals.getUserDataMap().get(
					PreferenceUtil.getInstance(getActivity()).getUserCompanyId());
			String photoUrl = Globals.hostUrl + userData.getFile_url();
			niv_menu_photo.setImageUrl(photoUrl, mImageLoader);
			tv_menu_name.setText(userData.getUserNm());
			tv_menu_grade.setText(userData.getJob_grade());
			tv_menu_dept.setText(userData.getName());
			mGlobals.changeProfilePhoto = false;
		}
	}

	/**
	 * True until a delayed close after the settings button runs. Tapping a grid entry or the
	 * profile photo sets it back to true, so the next settings tap again waits 300 ms before
	 * showing content.
	 */
	private boolean isSetting = true;

	private void initView(View view) {
		mGlobals = Globals.getInstance();
		// Any code holding Globals can now post HANDLE_MESSAGE_PUSH_MESSAGE to this menu.
		mGlobals.pushHandler = mHandler;

		rl_profile_photo = (RelativeLayout) view
				.findViewById(R.id.rl_profile_photo);
		niv_menu_photo = (NetworkImageView) view
				.findViewById(R.id.niv_menu_photo);
		tv_menu_name = (TextView) view.findViewById(R.id.tv_menu_name);
		tv_menu_grade = (TextView) view.findViewById(R.id.tv_menu_grade);
		tv_menu_dept = (TextView) view.findViewById(R.id.tv_menu_dept);
		iv_logo_lable = (ImageView) view.findViewById(R.id.iv_logo_lable);
		gv_menu = (GridView) view.findViewById(R.id.gv_menu);

		btn_setting = (Button) view.findViewById(R.id.btn_setting);

		rl_profile_photo.setOnClickListener(this);
		iv_logo_lable.setOnClickListener(this);
		btn_setting.setOnClickListener(this);

		gv_menu.setOnItemClickListener(this);

		// The cast requires the host activity to be a SlidingFragmentActivity and throws
		// otherwise.
		mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();

		// Delayed so the grid has been measured before the adapter is built
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setMenuInfo();
			}
		}, 100);
	}

	/**
	 * Picks the start screen from the shared menu list and builds the grid adapter. A pending
	 * pushMenuId overrides the stored flags: its entry becomes the only "Y" and the id is
	 * consumed. Then every "Y" entry opens its screen. If there are several, each replaces the
	 * last in content_frame, so the last one wins and Globals.fragment and mOldMenuPosition end up
	 * pointing at it.
	 */
	private void setMenuInfo() {

		mMenu = mGlobals.getMenuData();

		if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {

			for (int i = 0; i < mMenu.size(); i++) {
				// If pushMenuId matches no entry, every entry becomes "N" and the loop below opens
				// no screen.
				if (mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
					mMenu.get(i).setMainMenu("Y");
					mOldMenuPosition = i;
				} else {
					mMenu.get(i).setMainMenu("N");
				}
			}

			mGlobals.pushMenuId = null;
		}

		for (int i = 0; i < mMenu.size(); i++) {
			if (mMenu.get(i).getMainMenu().equals("Y")) {
				Log.e("SONG", "mMenu.get(i).getMenuId() = "
						+ mMenu.get(i).getMenuId());
				// Ids 401002 and 401009 both open DeptFragment; only 401009 sets the dept type to
				// true.
				if (mMenu.get(i).getMenuId().equals("401002")) { // 부서현황(조직도)
					MainActivity.setRightMenu("");
					MainActivity.setDeptType(false);
					DeptFragment deptFragment = new DeptFragment();

					setFragment(deptFragment);
				} else if (mMenu.get(i).getMenuId().equals("401009")) {
					MainActivity.setRightMenu("");
					MainActivity.setDeptType(true);
					DeptFragment deptFragment = new DeptFragment();
					setFragment(deptFragment);
				} else if (mMenu.get(i).getMenuId().equals("401004")) { // 일정관리(일정등록,
																		// 조회, 개인일정, 부서일정)
					MainActivity.setRightMenu("401004");
					MainActivity.setMainTitle(getResources().getString(
							R.string.active_manage));
					ActiveFragment activeFragment = new ActiveFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("userId", mPreference.getUserCompanyId());
					bundle.putBoolean("isOthers", false);
					activeFragment.setArguments(bundle);

					setFragment(activeFragment);
				} else if (mMenu.get(i).getMenuId().equals("401003")) {
					MainActivity.setRightMenu("401003");
					ClientFragment clientFragment = new ClientFragment();
					MainActivity.setMainTitle(getResources().getString(
							R.string.client_info));

					setFragment(clientFragment);
				} else if (mMenu.get(i).getMenuId().equals("401010")) {
					// Ids 401010 and 401011 also pass their own id as menuid; the final branch
					// sends only title and url.
					MainActivity.setRightMenu("401010");
					WebFragment noticeFragment = new WebFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("menuid", mMenu.get(i).getMenuId());
					bundle.putString("title", mMenu.get(i).getMenuName());
					bundle.putString("url", mMenu.get(i).getMenuUrl());

					noticeFragment.setArguments(bundle);

					setFragment(noticeFragment);
				} else if (mMenu.get(i).getMenuId().equals("401011")) {
					MainActivity.setRightMenu("401011");
					WebFragment noticeFragment = new WebFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("menuid", mMenu.get(i).getMenuId());
					bundle.putString("title", mMenu.get(i).getMenuName());
					bundle.putString("url", mMenu.get(i).getMenuUrl());

					noticeFragment.setArguments(bundle);

					setFragment(noticeFragment);
				} else {
					MainActivity.setRightMenu("");
					WebFragment fragment = new WebFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("title", mMenu.get(i).getMenuName());
					bundle.putString("url", mMenu.get(i).getMenuUrl());
					fragment.setArguments(bundle);

					setFragment(fragment);
				}

				mGlobals.fragment = mMenu.get(i).getMenuId();
				mOldMenuPosition = i;
			}
		}

		// Hands the adapter a quarter of the measured grid height, for example 200 for an 800 px
		// grid.
		mAdapter = new MenuAdapter(getActivity(), mMenu, gv_menu.getHeight() / 4);
		gv_menu.setAdapter(mAdapter);
	}

	/**
	 * Bound to the looper of the thread that created the fragment; it reacts only to
	 * HANDLE_MESSAGE_PUSH_MESSAGE and ignores other codes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == Const.HANDLE_MESSAGE_PUSH_MESSAGE) {
				Log.e("SONG", "Const.HANDLE_MESSAGE_PUSH_MESSAGE");
				setPushFragment();
			}
		}
	};

	/**
	 * Switches screens for an incoming push. With a non-empty calendarSeq, the entry matching
	 * pushMenuId opens ActiveFragment. Failing that, a non-empty pushMenuId opens its entry as a
	 * web page. With neither, each entry already flagged "Y" is reopened as a web page. In the
	 * first two cases the matching entry becomes "Y" and all others "N".
	 */
	private void setPushFragment() {

		if (!TextUtils.isEmpty(mGlobals.calendarSeq)) {
			for (int i = 0; i < mMenu.size(); i++) {
				if (mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
					MainActivity.setRightMenu("401004");
					ActiveFragment activeFragment = new ActiveFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("userId", mPreference.getUserCompanyId());
					bundle.putBoolean("isOthers", false);
					activeFragment.setArguments(bundle);
					setFragment(activeFragment);
					mGlobals.fragment = mGlobals.pushMenuId;
					mMenu.get(i).setMainMenu("Y");
					mOldMenuPosition = i;
				} else {
					mMenu.get(i).setMainMenu("N");
				}
			}

		} else if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {
			for (int i = 0; i < mMenu.size(); i++) {
				if (mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
					MainActivity.setRightMenu("");
					WebFragment fragment = new WebFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("title", mMenu.get(i).getMenuName());
					bundle.putString("url", mMenu.get(i).getMenuUrl());
					fragment.setArguments(bundle);
					setFragment(fragment);
					mGlobals.fragment = mGlobals.pushMenuId;
					mMenu.get(i).setMainMenu("Y");
					mOldMenuPosition = i;
				} else {
					mMenu.get(i).setMainMenu("N");
				}
			}
		} else {
			for (int i = 0; i < mMenu.size(); i++) {
				if (mMenu.get(i).getMainMenu().equals("Y")) {
					MainActivity.setRightMenu("");
					WebFragment fragment = new WebFragment();
					Bundle bundle = new Bundle(2);
					bundle.putString("title", mMenu.get(i).getMenuName());
					bundle.putString("url", mMenu.get(i).getMenuUrl());
					fragment.setArguments(bundle);
					setFragment(fragment);
					mGlobals.fragment = mMenu.get(i).getMenuId();
					mOldMenuPosition = i;
				}
			}
		}

		// Consumes the push id so that a later setMenuInfo or push does not reuse it.
		if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {
			mGlobals.pushMenuId = null;
		}

		// This path changes only the flags, not the visible cells, so the grid is redrawn from
		// them.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces whatever is in content_frame. commitAllowingStateLoss lets the swap run even after
	 * the activity has saved its state; the change is then missing from that saved state.
	 */
	private void setFragment(Fragment fragment) {

		FragmentManager fragmentManager = ((SlidingFragmentActivity) getActivity())
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A tap on the entry already on show only closes the menu. After the settings button,
		// Globals.fragment is null, so every entry counts as different.
		if (!TextUtils.equals(mGlobals.fragment, mMenu.get(position).getMenuId())) {

			// Must run before Globals.fragment is updated, because its reset of the old cell
			// checks that field.
			setMenuBtnSeleted(parent, position);
			// The menu id picks the screen, as in setMenuInfo; 401009 is the general chart.
			if (mMenu.get(position).getMenuId().equals("401002")
					|| mMenu.get(position).getMenuId().equals("401009")) { // 부서현황(조직도)
				MainActivity.setRightMenu("");
				MainActivity.setDeptType(mMenu.get(position).getMenuId().equals("401009"));
				DeptFragment deptFragment = new DeptFragment();

				setFragment(deptFragment);
			} else if (mMenu.get(position).getMenuId().equals("401004")) {
				MainActivity.setRightMenu("401004");
				ActiveFragment activeFragment = new ActiveFragment();
				Bundle bundle = new Bundle(2);
				bundle.putString("userId", mPreference.getUserCompanyId());
				bundle.putBoolean("isOthers", false);
				activeFragment.setArguments(bundle);
				setFragment(activeFragment);
			} else if (mMenu.get(position).getMenuId().equals("401003")) {
				MainActivity.setRightMenu("401003");
				MainActivity.setMainTitle(getResources().getString(R.string.client_info));
				setFragment(new ClientFragment());
			} else {
				MainActivity.setRightMenu("");
				WebFragment fragment = new WebFragment();
				Bundle bundle = new Bundle(2);
				bundle.putString("title", mMenu.get(position).getMenuName());
				bundle.putString("url", mMenu.get(position).getMenuUrl());
				fragment.setArguments(bundle);

				setFragment(fragment);
			}

			mGlobals.fragment = mMenu.get(position).getMenuId();

			// A new screen closes the menu 300 ms after the swap is queued; a repeat tap closes it
			// at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.showContent();
				}
			}, 300);

		} else {
			mSlidingMenu.showContent();
		}
	}

	/**
	 * Highlights the tapped cell and resets the previous one. getChildAt uses the visible child
	 * index, so the grid's first visible position is subtracted from the adapter position.
	 */
	private void setMenuBtnSeleted(AdapterView<?> parent, int position) {
		// Leaving settings: the button gets its normal image back and the next settings tap will
		// close the menu with a delay again.
		isSetting = true;
		btn_setting.setBackgroundResource(R.drawable.btn_setting_nor);

		mMenu.get(position).setMainMenu("Y");
		RelativeLayout rl_menu = (RelativeLayout) ((RelativeLayout) parent
				.getChildAt(position - parent.getFirstVisiblePosition())).getChildAt(0)
				.findViewById(R.id.rl_menu_item);
		// The cell is walked by child index: its first child holds rl_menu_item, whose child 1 is
		// the icon and child 2 the name. Reordering that layout breaks these casts.
		TextView tv_menu_name = (TextView) rl_menu.getChildAt(2)
				.findViewById(R.id.tv_slidemenu_name);
		ImageView iv_menu_icon = (ImageView) rl_menu.getChildAt(1)
				.findViewById(R.id.iv_slidemenu_icon_nor);

		// Selected state is accent text with the normal icon hidden; the reset below restores grey
		// text and the icon.
		tv_menu_name.setTextColor(Color.parseColor("#fb6e52"));
		iv_menu_icon.setVisibility(View.INVISIBLE);

		// Skips an index past the list end and the case where no screen is on show. Example: after
		// settings, re-tapping the last entry with the same position flags it "Y" and leaves it
		// "Y", because this block is skipped.
		if (mOldMenuPosition < mMenu.size()
				&& !TextUtils.isEmpty(mGlobals.fragment)) {
			// An old cell scrolled out of view has no child; the adapter draws it from its flag.
			if (parent.getChildAt(mOldMenuPosition - parent.getFirstVisiblePosition()) != null) {
				rl_menu = (RelativeLayout) ((RelativeLayout) parent
						.getChildAt(mOldMenuPosition - parent.getFirstVisiblePosition())).getChildAt(0).findViewById(
						R.id.rl_menu_item);
				tv_menu_name = (TextView) rl_menu.getChildAt(2).findViewById(
						R.id.tv_slidemenu_name);
				iv_menu_icon = (ImageView) rl_menu.getChildAt(1).findViewById(
						R.id.iv_slidemenu_icon_nor);

				tv_menu_name.setTextColor(Color.parseColor("#7b818d"));
				iv_menu_icon.setVisibility(View.VISIBLE);
			}
			// The flag is cleared even when the old cell is off screen, so the adapter draws it
			// unselected when it scrolls back.
			mMenu.get(mOldMenuPosition).setMainMenu("N");
		}

		mOldMenuPosition = position;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.rl_profile_photo:
			// Opening the profile resets isSetting, so the next settings tap closes the menu with
			// a delay.
			startActivity(new Intent(getActivity(), ProfileSettingActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			isSetting = true;
			break;
		
		case R.id.iv_logo_lable:
			// Opens a fixed web address in whatever app handles ACTION_VIEW, with the same slide
			// animation as the profile screen.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.appmaker.example/product/"));
			startActivity(intent);
			
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case R.id.btn_setting:
			// Settings deselects every grid entry and clears Globals.fragment, so any later grid
			// tap is treated as a new screen.
			btn_setting.setBackgroundResource(R.drawable.btn_setting_pre);

			for (int i = 0; i < mMenu.size(); i++) {
				mMenu.get(i).setMainMenu("N");
			}

			mGlobals.fragment = null;
			mAdapter.notifyDataSetChanged();
			
			MainActivity.setRightMenu("");
			
			CncSettingFragment cncSetting = new CncSettingFragment();
			setFragment(cncSetting);

			
			// Only the first settings tap after a grid or profile tap waits 300 ms; repeat taps
			// close the menu at once.
			if (isSetting) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingMenu.showContent();
						isSetting = false;
					}
				}, 300);
			} else {
				mSlidingMenu.showContent();
			}

			break;

		default:
			break;
		}

	}
}
