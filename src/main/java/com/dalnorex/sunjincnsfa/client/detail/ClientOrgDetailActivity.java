/*
 * Shows a swipeable detail page for each organisation client whose number appears in the intent's
 * "clientCodeList", opening on the one that matches "clientCode". onCreate filters the shared
 * client list from Globals, and initView picks the start index and sets up the pager.
 * setClientInfo hides the left or right arrow at the ends of the list; it runs once at start and
 * again on every page selection. The arrow buttons step the pager one page at a time.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientOrgDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager vp_client_detail;
	private ImageButton ib_slide_left;
	private ImageButton ib_slide_right;
	protected Fragment mFrag;
	private Globals mGlobals;
	private ArrayList<ClientOrgData> mClientOrgArr;
	private int mSelectUserPosition;
	private PagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_detail);
		Globals.mActivityList.add(this);
		
		String clientCode = getIntent().getStringExtra("clientCode");
		Log.e("DEVLOG", "clientCode = " + clientCode);
		mGlobals = Globals.getInstance();
		mClientOrgArr = new ArrayList<ClientOrgData>();
		mClientOrgArr.clear();
		
		ArrayList<String> clientCodeList = getIntent().getStringArrayListExtra("clientCodeList");
		Log.e("DEVLOG", "clientCodeList = " + clientCodeList.size());
		

		// Entries keep the order of the global list, not of clientCodeList. A code listed twice
		// adds the same client twice, and codes with no match are dropped. For example, a global
		// list [A,B,C] with codes [C,A] gives [A,C].
		for(int i=0; i<mGlobals.getClientOrgList().size(); i++){
			for(int j=0; j<clientCodeList.size(); j++){
				if(mGlobals.getClientOrgList().get(i).getOrgNo().equals(clientCodeList.get(j))){
					Log.e("DEVLOG", "mGlobals.getClientOrgList().get(i).getOrgNo() = "+mGlobals.getClientOrgList().get(i).getOrgNo()+", clientCodeList.get(j) = "+clientCodeList.get(j));
					mClientOrgArr.add(mGlobals.getClientOrgList().get(i));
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

		// If several entries match, the last index wins. If none match, mSelectUserPosition stays
		// 0 and the arrows keep their layout visibility. The arrows are looked up above first
		// because setClientInfo changes them.
		for (int i = 0; i < mClientOrgArr.size(); i++) {
			if (mClientOrgArr.get(i).getOrgNo()
					.equals(clientCode)) {
				setClientInfo(i);
			}
		}

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		vp_client_detail.setAdapter(mPagerAdapter);
		// The page-change listener is attached only after this jump, which is why the direct
		// setClientInfo call above sets the starting arrows.
		vp_client_detail.setCurrentItem(mSelectUserPosition);
		vp_client_detail.setOnPageChangeListener(this);
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its index plus the whole filtered list, and the fragment reads its
			// client by that index.
			return ClientOrgDetailFragment.create(position, mClientOrgArr);
		}

		@Override
		public int getCount() {
			return mClientOrgArr.size();
		}
	}

	/**
	 * Example with three clients: position 0 hides left and shows right, position 2 hides right
	 * and shows left, and position 1 shows both. A single client hides both arrows.
	 */
	private void setClientInfo(int position) {
		mSelectUserPosition = position;

		if (mClientOrgArr.size() == 1) {
			ib_slide_left.setVisibility(View.INVISIBLE);
			ib_slide_right.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			ib_slide_left.setVisibility(View.INVISIBLE);

			if (mClientOrgArr.size() > 1) {
				ib_slide_right.setVisibility(View.VISIBLE);
			}
		} else if (mClientOrgArr.size() == position + 1) {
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
			if (vp_client_detail.getCurrentItem() > 0) {
				vp_client_detail.setCurrentItem(vp_client_detail.getCurrentItem() - 1);
			}
			break;

		case R.id.ib_slide_right:
			if (mPagerAdapter.getCount() > vp_client_detail.getCurrentItem()) {
				vp_client_detail.setCurrentItem(vp_client_detail.getCurrentItem() + 1);
			}
			break;
		}
	}
}
