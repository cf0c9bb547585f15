/*
 * Builds the slide menu grid cells, one per MenuData, each with a name, a normal icon and a
 * pressed icon. Views are recycled through a ViewHolder tag, and each new cell's height comes from
 * the constructor's gvHeight. The main-menu flag of each entry picks its text color and whether
 * the normal icon shows.
 */
package com.dalnorex.sunjincnsfa.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuData> {

    private LayoutInflater inflater;
    private ArrayList<MenuData> mMenu;
    private int mGvHeight;

    /**
     * The list is held by reference and indexed directly by getView and getCount; gvHeight is a
     * cell height in pixels.
     */
    public MenuAdapter(Context context, ArrayList<MenuData> sMenu, int gvHeight) {
        super(context, 0 , sMenu);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenu = sMenu;
        this.mGvHeight = gvHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder viewHolder = null;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_slide_menu_gridview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rl_menu_item = (RelativeLayout) convertView.findViewById(R.id.rl_menu_item); 
            viewHolder.tv_slidemenu_name = (TextView) convertView.findViewById(R.id.tv_slidemenu_name); 
            viewHolder.iv_slidemenu_icon_nor = (ImageView) convertView.findViewById(R.id.iv_slidemenu_icon_nor); 
            viewHolder.iv_slidemenu_icon_sel = (ImageView) convertView.findViewById(R.id.iv_slidemenu_icon_sel); 
            convertView.setTag(viewHolder);
            // Only new cells get this height, gvHeight minus two, so 150 becomes 148.
            viewHolder.rl_menu_item.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGvHeight - 2));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both icons are set on every bind, because a recycled cell still holds the previous
        // entry's images.
        viewHolder.iv_slidemenu_icon_nor.setImageResource(mMenu.get(position).getMenuNormalIcon());
        viewHolder.iv_slidemenu_icon_sel.setImageResource(mMenu.get(position).getMenuClickIcon());
        viewHolder.tv_slidemenu_name.setText(mMenu.get(position).getMenuName());

        
        
        // The flag must be non-null, since equals is called on it; only the exact string "Y"
        // counts, so "y" or "N" take the grey branch. With "Y" the normal icon is hidden and the
        // text is drawn in #fb6e52.
        if (mMenu.get(position).getMainMenu().equals("Y")) {
            viewHolder.iv_slidemenu_icon_nor.setVisibility(View.INVISIBLE);
            viewHolder.tv_slidemenu_name.setTextColor(Color.parseColor("#fb6e52"));
        } else {
            // Both branches set visibility and color, so a recycled cell never keeps the look of
            // the entry it showed before.
            viewHolder.iv_slidemenu_icon_nor.setVisibility(View.VISIBLE);
            viewHolder.tv_slidemenu_name.setTextColor(Color.parseColor("#7b818d"));
        }
        
        return convertView;
    }

    @Override
    public int getCount() {
        return mMenu.size();
    }

    @Override
    public MenuData getItem(int position) {
        // Always null; getView reads entries from the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public class ViewHolder {
        RelativeLayout rl_menu_item;
        TextView tv_slidemenu_name; 
        ImageView iv_slidemenu_icon_nor; 
        ImageView iv_slidemenu_icon_sel; 
    }

}
