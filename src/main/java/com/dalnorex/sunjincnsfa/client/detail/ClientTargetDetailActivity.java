/*
 * Shows a swipeable detail page for each target client whose customer number appears in the
 * intent's "clientCodeList", starting at the one equal to "clientCode". onCreate filters the
 * shared target list from Globals, and initView finds the start index and attaches the pager.
 * setClientInfo updates the arrow buttons at start and on each page selection. The arrows move the
 * pager one page left or right.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientTargetDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager vp_client_detail;
	private ImageButton ib_slide_left;
	private ImageButton ib_slide_right;
	protected Fragment mFrag;
	private Globals mGlobals;
	private ArrayList<ClientTargetData> mClientTargetArr;
	private int mSelectUserPosition;
	private PagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_detail);
		Globals.mActivityList.add(this);
		String clientCode = getIntent().getStringExtra("clientCode");
		mGlobals = Globals.getInstance();
		mClientTargetArr = new ArrayList<ClientTargetData>();
		ArrayList<String> clientCodeList = getIntent().getStringArrayListExtra(
				"clientCodeList");
		// Matches keep the global list's order. Duplicated codes add a client twice and unmatched
		// codes add nothing; for example, targets [X,Y] with codes [Y,Y] give [Y,Y].
		for (int i = 0; i < mGlobals.getClientTargetList().size(); i++) {
			for (int j = 0; j < clientCodeList.size(); j++) {
				if (mGlobals.getClientTargetList().get(i).getCustNo()
						.equals(clientCodeList.get(j))) {
					mClientTargetArr.add(mGlobals.getClientTargetList().get(i));
				}
			}
		}
		initView(clientCode);
	}
	private void initView(String clientCode) {
		vp_client_detail = (ViewPager) findViewById(R.id.vp_client_detail);
		ib_slide_left = (ImageButton) findViewById(R.id.ib_slide_left);
		ib_slide_right = (ImageButton) findViewById(R.id.ib_slide_right);

		ib_slide_left.setOnClickListener(this);
		ib_slide_right.setOnClickListener(this);
		// The last matching index becomes the start page. With no match it stays 0 and
		// setClientInfo is not called here, so the arrows keep their layout visibility.
		for (int i = 0; i < mClientTargetArr.size(); i++) {
			if (mClientTargetArr.get(i).getCustNo().equals(clientCode)) {
				setClientInfo(i);
			}
		}
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		vp_client_detail.setAdapter(mPagerAdapter);
		vp_client_detail.setCurrentItem(mSelectUserPosition);
		// The listener is attached after the first setCurrentItem, so the starting arrows come
		// from the earlier direct setClientInfo call.
		vp_client_detail.setOnPageChangeListener(this);
	}
	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each page receives its index and the whole filtered list.
			return ClientTargetDetailFragment.create(position, mClientTargetArr);
		}
		@Override
		public int getCount() {
			return mClientTargetArr.size();
		}
	}
	/**
	 * Records the position for the start page and shows only the arrows that lead somewhere. With
	 * four clients, position 3 hides right and shows left, and position 0 does the reverse; a
	 * single client hides both.
	 */
	private void setClientInfo(int position) {
		mSelectUserPosition = position;
		if (mClientTargetArr.size() == 1) {
			ib_slide_left.setVisibility(View.INVISIBLE);
			ib_slide_right.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			ib_slide_left.setVisibility(View.INVISIBLE);
			if (mClientTargetArr.size() > 1) {
				ib_slide_right.setVisibility(View.VISIBLE);
			}
		} else if (mClientTargetArr.size() == position + 1) {
			ib_slide_right.setVisibility(View.INVISIBLE);
			ib_slide_left.setVisibility(View.VISIBLE);
		} else {
			ib_slide_left.setVisibility(View.VISIBLE);
			ib_slide_right.setVisibility(View.VISIBLE);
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
		setClientInfo(position);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_slide_left:
			// The left arrow does nothing on the first page.
			if (vp_client_detail.getCurrentItem() > 0) {
				vp_client_detail
						.setCurrentItem(vp_client_detail.getCurrentItem() - 1);
			}
			break;
		case R.id.ib_slide_right:
			if (mPagerAdapter.getCount() > vp_client_detail.getCurrentItem()) {
				vp_client_detail
						.setCurrentItem(vp_client_detail.getCurrentItem() + 1);
			}
			break;
		}
	}
}
