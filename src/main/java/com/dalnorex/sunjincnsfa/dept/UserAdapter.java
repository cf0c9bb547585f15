/*
 * Shows a list of UserData as rows of the given layout, with photo, name and grade, and a choice
 * checkbox whose image follows each user's choice flag when the type is 1001. Rows are recycled
 * through a ViewHolder kept in each view's tag. Count and items are read straight from the list
 * passed in, so the owner edits that list and calls notifyDataSetChanged to refresh.
 */
package com.dalnorex.sunjincnsfa.dept;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<UserData> {

	private LayoutInflater inflater;
	/**
	 * The caller's list object itself is held, not a copy; the ArrayAdapter superclass is given no
	 * items, so getCount and getItem are overridden to read this list.
	 */
	private ArrayList<UserData> mUserArr;
	private int mRes = 0;
	/**
	 * Row mode passed in by the owner; only 1001 makes getView look up and show the checkbox.
	 */
	private int mType = 0;
	
	private ImageLoader mImageLoader;
	private Globals mGlobals = null;

	public UserAdapter(Context context, int res, ArrayList<UserData> userArr, int type) {
		super(context, res);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserArr = userArr;
		mRes = res;
		mType = type;
		mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
		mGlobals = Globals.getInstance();
	}

	// User의 정보 (사진, 이름, 직책)를 View에 삽입함
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A row is inflated only when no recycled view is offered; its child views are found once
		// and cached in the holder stored as the tag.
		if ( convertView == null ) {

			convertView = inflater.inflate(mRes, parent, false);

			holder = new ViewHolder();
			holder.niv_user_photo = (NetworkImageView)convertView.findViewById(R.id.niv_user_photo);
			holder.tv_listview_item_user_name = (TextView)convertView.findViewById(R.id.tv_listview_item_user_name);
			holder.tv_listview_item_grade     = (TextView)convertView.findViewById(R.id.tv_listview_item_grade);
			// Outside type 1001 the holder's checkbox field stays null, so any code touching it
			// must check the type first.
			if(mType == 1001) {
				holder.iv_user_choice_checkbox = (ImageView)convertView.findViewById(R.id.iv_user_choice_checkbox);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The image URL is the global host prefix followed by the user's file path; the shared
		// Volley ImageLoader fetches and caches it.
		holder.niv_user_photo.setImageUrl(Globals.hostUrl + mUserArr.get(position).getFile_url(), mImageLoader);
		holder.tv_listview_item_user_name.setText(mUserArr.get(position).getUserNm());
		holder.tv_listview_item_grade.setText(mUserArr.get(position).getJob_grade());
		
		// Visibility and image are set on every bind because a recycled row still carries the
		// previous user's checkbox state.
		if(mType == 1001) {
			holder.iv_user_choice_checkbox.setVisibility(View.VISIBLE);
			if(mUserArr.get(position).getChoice()) {
				holder.iv_user_choice_checkbox.setImageResource(R.drawable.ic_user_choice_pre);
			} else {
				holder.iv_user_choice_checkbox.setImageResource(R.drawable.ic_user_choice_nor);
			}
		} 
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mUserArr.size();
	}

	@Override
	public UserData getItem(int position) {
		return mUserArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the list is reordered or
		// refilled.
		return position;
	}

	public class ViewHolder {
		NetworkImageView  niv_user_photo;
		TextView	tv_listview_item_user_name;
		TextView	tv_listview_item_grade;
		ImageView iv_user_choice_checkbox;
	}
	
}
