/*
 * Supplies grid cells for the home screen menu, each showing a MenuData's name and home icon.
 * getView inflates a cell only when no recycled view is offered, caches its child views in a
 * ViewHolder tag, and fixes each new cell's height from the grid height given to the constructor.
 */
package com.dalnorex.sunjincnsfa.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.util.ArrayList;

public class HomeMenuAdapter extends ArrayAdapter<MenuData> {

    private LayoutInflater inflater;
    private ArrayList<MenuData> mMenu;
    private PreferenceUtil mPreference;
    private int mGvHeight;

    /**
     * gvHeight is the cell height in pixels; the list is kept by reference, so getCount follows
     * its current size.
     */
    public HomeMenuAdapter(Context context, ArrayList<MenuData> sMenu, int gvHeight) {
        super(context, 0 , sMenu);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenu = sMenu;
        this.mGvHeight = gvHeight;
        mPreference = PreferenceUtil.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_home_menu_gridview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ll_home_menu_item = (LinearLayout) convertView.findViewById(R.id.ll_home_menu_item);
            viewHolder.tv_home_menu_name = (TextView) convertView.findViewById(R.id.tv_home_menu_name);
            viewHolder.iv_home_menu_icon = (ImageView) convertView.findViewById(R.id.iv_home_menu_icon);
            convertView.setTag(viewHolder);
            // The height is set only on freshly inflated cells, two pixels less than gvHeight, so
            // 200 gives 198; recycled cells keep the height they were given.
            viewHolder.ll_home_menu_item.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGvHeight - 2));

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past the list size get only a white background, with no name or icon
        // set.
        if ( position < mMenu.size() ) {
            viewHolder.tv_home_menu_name.setText(mMenu.get(position).getMenuName());
            viewHolder.iv_home_menu_icon.setImageResource(mMenu.get(position).getHomeMenuIcon());
        } else {
            viewHolder.ll_home_menu_item.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mMenu.size();
    }

    @Override
    public MenuData getItem(int position) {
        // Returns null for every position, so callers must read the menu list directly rather than
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public class ViewHolder {
        LinearLayout ll_home_menu_item;
        TextView tv_home_menu_name; 
        ImageView iv_home_menu_icon; 
    }

}
