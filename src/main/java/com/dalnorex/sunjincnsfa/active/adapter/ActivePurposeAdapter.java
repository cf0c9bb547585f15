/*
 * Lists activity purposes by name, one ActivePurposeData per row, in the same
 * client_dept_listview_item layout that ActiveCodeAdapter uses. The list from the constructor is
 * stored as given and supplies count and items. getItem hands back the whole purpose object rather
 * than the name shown. Rows are inflated once, and their views are cached in a holder kept as the
 * view tag.
 */
package com.dalnorex.sunjincnsfa.active.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.data.ActivePurposeData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ActivePurposeAdapter extends ArrayAdapter<ActivePurposeData> {
    private LayoutInflater mInflater;
    private ArrayList<ActivePurposeData> mActivePurposeArr = null;
    private Globals mGlobals;


    public class ViewHolder {
        ImageView iv_select_company;
        TextView tv_client_company;
    }

    public ActivePurposeAdapter(Context context, ArrayList<ActivePurposeData> arrData) {
        super(context, R.layout.client_dept_listview_item);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivePurposeArr = arrData;
        mGlobals = Globals.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.iv_select_company = (ImageView) convertView.findViewById(R.id.iv_select_company);
            viewHolder.tv_client_company = (TextView) convertView.findViewById(R.id.tv_client_company);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name is displayed; the rest of the object stays reachable through getItem.
        viewHolder.tv_client_company.setText(mActivePurposeArr.get(position).getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return mActivePurposeArr.size();
    }

    @Override
    public ActivePurposeData getItem(int position) {
        return mActivePurposeArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }
}
