/*
 * Full-screen view of another user's activities. It titles the screen with that user's name and
 * hosts an ActiveFragment that runs in others mode. It adds itself to the shared Globals activity
 * list on creation and removes itself on destroy.
 */
package com.dalnorex.sunjincnsfa.active;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.property.Globals;

public class ActiveOtherActivity extends FragmentActivity {

	private String mUserId;
	private TextView tv_other_schedule_title;
	public static String mSelectDay;
		
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_schedule_other);
	 
	 Globals.mActivityList.add(ActiveOtherActivity.this);
	 
	 Globals mGlobals = Globals.getInstance();
	 mUserId = getIntent().getStringExtra("userId");
	 
	 tv_other_schedule_title = (TextView) findViewById(R.id.tv_other_schedule_title);
	 // The userId extra must be a key in the global user map; otherwise user is null when
	 // getUserNm is called.
	 UserData user = mGlobals.getUserDataMap().get(mUserId);
     tv_other_schedule_title.setText(user.getUserNm() + getResources().getString(R.string.other_active));
	 
	 ActiveFragment scheduleFragment = new ActiveFragment();
	 Bundle args = new Bundle(2);
	 args.putString("userId", mUserId);
	 args.putBoolean("isOthers", true);
	 scheduleFragment.setArguments(args);
	
	 FragmentManager fragmentManager = getSupportFragmentManager();
	 FragmentTransaction ft = fragmentManager.beginTransaction();
	
	 ft.replace(R.id.fl_other_schedule, scheduleFragment);
	 // Commits even after state has been saved, so the fragment may be lost on a restore.
	 ft.commitAllowingStateLoss();
	 }

	 @Override
	 protected void onDestroy() {
	 super.onDestroy();
	 Globals.mActivityList.remove(this);
	 }
}
