/*
 * Lists plain strings in the client_dept_listview_item row layout, writing each string into the
 * row's company text view. Count and items come straight from the list passed to the constructor,
 * which is kept as given.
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

import java.util.ArrayList;

public class ActiveCodeAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private ArrayList<String> mActiveCodeArr = null;


    public class ViewHolder {
        ImageView iv_select_company;
        TextView tv_client_company;
    }

    public ActiveCodeAdapter(Context context, ArrayList<String> arrData) {
        super(context, R.layout.client_dept_listview_item);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActiveCodeArr = arrData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when none is recycled, and both child views are cached in a
        // holder set as the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.iv_select_company = (ImageView) convertView.findViewById(R.id.iv_select_company);
            viewHolder.tv_client_company = (TextView) convertView.findViewById(R.id.tv_client_company);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is rebound on every call because a recycled row still shows its previous
        // string.
        viewHolder.tv_client_company.setText(mActiveCodeArr.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        return mActiveCodeArr.size();
    }

    @Override
    public String getItem(int position) {
        return mActiveCodeArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }
}
