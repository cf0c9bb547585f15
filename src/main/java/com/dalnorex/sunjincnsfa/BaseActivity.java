/*
 * Builds the sliding-menu screen shell that activities extending this class share. On create it
 * installs the behind view, adds the activity to the global activity list, and places the menu
 * fragment and styles the menu. The fragment is created only on a fresh start. After a state
 * restore the existing fragment is looked up instead, so the frame never gets a second copy. On
 * destroy the activity is removed from the global list.
 */
package com.dalnorex.sunjincnsfa;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dalnorex.sunjincnsfa.menu.MenuFragment;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.slide.SlidingFragmentActivity;
import com.dalnorex.sunjincnsfa.slide.SlidingMenu;

import java.util.Collections;

public class BaseActivity extends SlidingFragmentActivity {

	protected Fragment mFrag;
	private SlidingMenu.CanvasTransformer mTransformer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initView, because the fragment replace targets R.id.menu_frame
		// inside this layout.
		setBehindContentView(R.layout.menu_frame);
		Globals.mActivityList.add(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeAll with a singleton removes every occurrence of this activity, so a double
		// registration leaves no stale entry.
		Globals.mActivityList.removeAll(Collections.singleton(this));
	}

	private void initView(Bundle savedInstanceState){
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scale goes linearly from 0.75 when closed to 1.0 when fully open, pivoting on
				// the canvas centre; percentOpen 0.5 gives 0.5*0.25+0.75 = 0.875.
				canvas.scale(
						(float) (percentOpen * 0.25 + 0.75), (float) (percentOpen * 0.25 + 0.75),
						canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		};

		// set the Behind View Fragment
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new MenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commitAllowingStateLoss();
		} else {
			mFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(2);

		// A scroll scale of 0 keeps the behind view in place while the content slides, so only the
		// transformer's zoom animates it.
		sm.setBehindScrollScale(0.0f);
		sm.setBehindCanvasTransformer(mTransformer);
	}
}
