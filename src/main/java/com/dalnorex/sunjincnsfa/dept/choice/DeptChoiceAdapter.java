/*
 * Binds a list of UserData to rows of the choice_user_listview_item layout. Each row shows a photo
 * loaded through the shared Volley ImageLoader, a name, and a cancel icon. The constructor's list
 * is held by reference and read directly by getCount, getItem and getView, so the superclass's own
 * item storage stays empty. getView recycles rows through ViewHolder tags and decides for each row
 * whether the cancel icon shows, comparing the user id with the preference value and with mOther.
 */
package com.dalnorex.sunjincnsfa.dept.choice;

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
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

import java.util.ArrayList;

public class DeptChoiceAdapter extends ArrayAdapter<UserData> 
{
	private ArrayList<UserData> mUserArr = null;
	private ArrayList<String> mIngChatterList = null;
	private int mType;
	private String mOther;
	private PreferenceUtil mPreference = null;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader = null;
	private Globals mGlobals = null;
	
	/**
	 * userArr must be non-null before the list is drawn, because getCount calls size() on it.
	 */
	public DeptChoiceAdapter(Context context, ArrayList<UserData> userArr, ArrayList<String> ingList, int type, String other)
	{
		// Only the layout id is passed here, not the list, so the overrides below must supply the
		// count and the items.
		super(context, R.layout.choice_user_listview_item);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
		mGlobals = Globals.getInstance();
		
		mUserArr = userArr;
		mIngChatterList = ingList;
		mType = type;
		mOther = other;
		mPreference = PreferenceUtil.getInstance(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.choice_user_listview_item, parent, false);
   
			holder = new ViewHolder();
			holder.niv_choice_user_photo = (NetworkImageView)convertView.findViewById(R.id.niv_choice_user_photo);
			holder.tv_choice_user_name = (TextView)convertView.findViewById(R.id.tv_choice_user_name);
			holder.iv_choice_cancel = (ImageView)convertView.findViewById(R.id.iv_choice_cancel);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reset to visible first because a recycled row may still carry GONE from the position it
		// showed before.
		holder.iv_choice_cancel.setVisibility(View.VISIBLE);
		if(mPreference.getUserCompanyId().equals(this.getItem(position) != null) && mPreference.getUserCompanyId().equals(this.getItem(position).getUserId()))
		{
			holder.iv_choice_cancel.setVisibility(View.GONE);
		}
		
		// The icon ends up hidden when the row's user id equals getUserCompanyId(), or when it
		// equals mOther; with a null mOther only the first case hides it.
		if(!mPreference.getUserCompanyId().equals(this.getItem(position).getUserId()))
		{
			if(mOther != null && mOther.equals(this.getItem(position).getUserId()))
			{
				holder.iv_choice_cancel.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.iv_choice_cancel.setVisibility(View.GONE);
		}
		
		
		// A null file URL gives an empty image URL and the fixed text UnKnown even if a user name
		// exists; otherwise the photo URL is Globals.hostUrl followed by the stored relative path.
		if((mUserArr.get(position).getFile_url()) == null)
		{
			holder.niv_choice_user_photo.setImageUrl("", mImageLoader);
			holder.tv_choice_user_name.setText("UnKnown");
		}
		else
		{
			holder.niv_choice_user_photo.setImageUrl(Globals.hostUrl + mUserArr.get(position).getFile_url(), mImageLoader);
			holder.tv_choice_user_name.setText(mUserArr.get(position).getUserNm());

		}
		
		return convertView;
		
	}
	

	/**
	 * Holds the three child views found once at inflation and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder
	{
		public NetworkImageView niv_choice_user_photo;
		public TextView tv_choice_user_name;
		public ImageView iv_choice_cancel;
	}
	
	@Override
	public int getCount()
	{
		return mUserArr.size();
	}

	@Override
	public UserData getItem(int position)
	{
		return mUserArr.get(position);
	}

	/**
	 * The position doubles as the id, so an item's id changes whenever the list order changes.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
}
