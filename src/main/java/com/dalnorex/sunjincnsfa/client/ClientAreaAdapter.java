/*
 * Feeds a list of sales-area entries to a list view, one row per entry, with the area name and a
 * mark that shows only while the entry is flagged selected. A row is inflated, and its views
 * cached in a holder stored in its tag, only when no old row is offered for reuse. Counts and
 * items come from the list passed in, which is held by reference, so later changes to that list
 * appear when rows are next drawn.
 */
package com.dalnorex.sunjincnsfa.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientAreaData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientAreaAdapter extends ArrayAdapter<ClientAreaData> {

    private LayoutInflater mInflater;
    private ArrayList<ClientAreaData> mClientAreaArr;
    private Globals mGlobals;

    public ClientAreaAdapter(Context context, ArrayList<ClientAreaData> arr) {
        // The base adapter gets only the layout and not the list, so the getCount and getItem
        // overrides below are what supply the data.
        super(context, R.layout.client_dept_listview_item);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClientAreaArr = arr;
        mGlobals = Globals.getInstance();
    }

    public class ViewHolder {
        ImageView iv_select_company;
        TextView tv_client_company;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);
            holder = new ViewHolder();
            holder.iv_select_company = (ImageView)convertView.findViewById(R.id.iv_select_company);
            holder.tv_client_company = (TextView)convertView.findViewById(R.id.tv_client_company);
            convertView.setTag(holder);
        } else {    
            holder = (ViewHolder)convertView.getTag();
        }

        // Visibility is set in both branches because a reused row may still show the mark of the
        // entry it held before.
        if(mClientAreaArr.get(position).getSelected()) holder.iv_select_company.setVisibility(View.VISIBLE);
        else holder.iv_select_company.setVisibility(View.GONE);
        holder.tv_client_company.setText(mClientAreaArr.get(position).getSalesAreaName());

        return convertView;
    }

    @Override
    public int getCount() {
        return mClientAreaArr.size();
    }

    @Override
    public ClientAreaData getItem(int position) {
        return mClientAreaArr.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list is reordered.
        return position;
    }

}
