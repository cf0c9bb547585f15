/*
 * Inflates a placeholder layout and sets the activity's main title from mMenu, a package-visible
 * field that must be assigned before the view is created.
 */
package com.dalnorex.sunjincnsfa.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;

public class TempFragment extends Fragment {

	String mMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_temp, null);
	
		MainActivity.setMainTitle(mMenu);
		return view;
	}
}
