/*
 * Shows users from a list the caller owns in rows with a photo, name, job grade and department
 * name. The base adapter gets no items, so getCount and getItem read mUserArr directly, and the
 * caller's changes appear after notifyDataSetChanged. Row views are reused through a ViewHolder
 * kept in the view's tag. Only adapters built with type 1001 also show a choice checkbox.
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

/**
 * SearchAdapter.java
 * <p/>
 * 부서 검색 일 때 Adapter 클래스
 */
public class SearchAdapter extends ArrayAdapter<UserData> {

    private ArrayList<UserData> mUserArr;
    private LayoutInflater mInflater;
    private int mRes, mType;

    private ImageLoader mImageLoader;
    private Globals mGlobals;

    /**
     * No list is given to the superclass; the overrides below supply count and items from
     * mUserArr.
     */
    public SearchAdapter(Context context, int resource, ArrayList<UserData>objects, int type){
        super(context, resource);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUserArr = objects;
        mRes = resource;
        mType = type;

        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mGlobals = Globals.getInstance();
    }

    /**
     * Caches a row's child views so reused rows skip findViewById.
     */
    public class ViewHolder{
        NetworkImageView niv_search_user_photo;
        TextView tv_search_listview_item_user_name;
        TextView tv_search_listview_item_grade;
        TextView tv_search_listview_item_user_dept;
        ImageView iv_user_choice_search_checkbox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with the parent but without attaching keeps the parent's layout params for the
        // row.
        if(convertView == null){
            convertView = mInflater.inflate(mRes, parent,false);
            holder = new ViewHolder();
            holder.niv_search_user_photo = (NetworkImageView)convertView.findViewById(R.id.niv_search_user_photo);
            holder.tv_search_listview_item_user_name = (TextView)convertView.findViewById(R.id.tv_search_listview_item_user_name);
            holder.tv_search_listview_item_grade = (TextView)convertView.findViewById(R.id.tv_search_listview_item_grade);
            holder.tv_search_listview_item_user_dept = (TextView)convertView.findViewById(R.id.tv_search_listview_item_user_dept);
            // The checkbox is looked up only for type 1001. mType is fixed per adapter, so later
            // code touches it only under the same test.
            if (mType == 1001){
                holder.iv_user_choice_search_checkbox = (ImageView)convertView.findViewById(R.id.iv_user_choice_search_checkbox);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The photo URL is Globals.hostUrl followed by the user's file URL, loaded through the
        // shared Volley ImageLoader.
        holder.niv_search_user_photo.setImageUrl(Globals.hostUrl +mUserArr.get(position).getFile_url(), mImageLoader);
        holder.tv_search_listview_item_user_name.setText(mUserArr.get(position).getUserNm());
        holder.tv_search_listview_item_grade.setText(mUserArr.get(position).getJob_grade());
        holder.tv_search_listview_item_user_dept.setText(mUserArr.get(position).getName());

        if (mType == 1001){
            holder.iv_user_choice_search_checkbox.setVisibility(View.VISIBLE);
            // The user's choice flag picks the pressed or normal checkbox drawable each time,
            // since a reused row may still show another user's state.
            if (mUserArr.get(position).getChoice()){
                holder.iv_user_choice_search_checkbox.setImageResource(R.drawable.ic_user_choice_pre);
            }else{
                holder.iv_user_choice_search_checkbox.setImageResource(R.drawable.ic_user_choice_nor);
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
        // The id is the row position, so it changes when the list is refilled.
        return position;
    }
}
