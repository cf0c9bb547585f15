/*
 * A Toast subclass that shows messages in the app's toast_layout view at the bottom of the screen.
 * Each showToast overload turns its message into a string, looking up resource ids through the
 * stored context and using LENGTH_SHORT when no duration is given. All of them end in the
 * String-and-duration form, which inflates a fresh view and shows this same toast instance.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;

public class AspnToast extends Toast {
	private Context mContext;

	public AspnToast(Context context) {
		super(context);
		mContext = context;
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(int msg_id) {
		showToast(mContext.getString(msg_id), Toast.LENGTH_SHORT);
	}

	public void showToast(int msg_id, int toast_type) {
		showToast(mContext.getString(msg_id), toast_type);
	}

	public void showToast(String msg, int toast_type) {

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on each call, so the view holding the previous message is
		// replaced rather than reused.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView text = (TextView)layout.findViewById(R.id.toastMsg);
		text.setText(msg);

		show(this, layout, toast_type);
	}

	private void show(Toast toast, View view, int toast_type){
		// toast_type goes straight to setDuration, so it is expected to be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(toast_type);
		toast.setView(view);
		toast.show();
	}
}
