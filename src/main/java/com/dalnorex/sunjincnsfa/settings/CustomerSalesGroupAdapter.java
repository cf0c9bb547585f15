/*
 * List adapter that shows one sales group name per row in the customer sales group picker. It
 * reads rows from the caller's list instead of ArrayAdapter's internal storage, overriding count,
 * item and id to use that list. Row views are recycled through a tagged holder.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.CustomerSalesGroupData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class CustomerSalesGroupAdapter extends ArrayAdapter<CustomerSalesGroupData> {
    private LayoutInflater mInflater;
    private ArrayList<CustomerSalesGroupData> mClientAreaArr;
    private Globals mGlobals;

    public CustomerSalesGroupAdapter(Context context, ArrayList<CustomerSalesGroupData> clientAreaArr) {
        // The superclass gets no data, so its own add, remove and filter methods would not change
        // what is shown; getCount and getItem read mClientAreaArr instead.
        super(context, R.layout.client_dept_listview_item);
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Kept by reference, not copied, so changes to the caller's list appear once the view
        // refreshes.
        this.mClientAreaArr = clientAreaArr;
        mGlobals = Globals.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so each row view is inflated and
        // searched only once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);
            holder = new ViewHolder();
            holder.iv_select_company = (ImageView) convertView.findViewById(R.id.iv_select_company);
            holder.tv_client_company = (TextView) convertView.findViewById(R.id.tv_client_company);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_client_company.setText(mClientAreaArr.get(position).getSalesGrpNm());

        return convertView;
    }

    public class ViewHolder {
        ImageView iv_select_company;
        TextView tv_client_company;
    }

    @Override
    public int getCount() {
        return mClientAreaArr.size();
    }

    @Override
    public CustomerSalesGroupData getItem(int position) {
        return mClientAreaArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with its item when the list changes.
        return position;
    }
}
