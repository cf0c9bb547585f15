/*
 * List adapter that draws each search hit as its bracketed client code followed by its name, with
 * the CEO name on a second line. It reads from the list passed in, which the caller fills and
 * clears in place before calling notifyDataSetChanged.
 */
package com.dalnorex.sunjincnsfa.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientOrgSearchAdapter extends ArrayAdapter<ClientOrgData> {

    private LayoutInflater mInflater;
    private ArrayList<ClientOrgData> mClientArr;

    private Globals mGlobals;

    public ClientOrgSearchAdapter(Context context, ArrayList<ClientOrgData> clientArr){
        // The list is not handed to ArrayAdapter, so the superclass's own storage stays empty;
        // getCount and getItem are overridden to read mClientArr instead.
        super(context, R.layout.client_search_listview_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClientArr = clientArr;
        mGlobals = Globals.getInstance();
    }

    /**
     * Stored on the row view through setTag, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder{
        TextView tv_search_client_name;
        TextView tv_search_client_grade;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.client_search_listview_item, parent, false);
            holder = new ViewHolder();
            holder.tv_search_client_name = (TextView)convertView.findViewById(R.id.tv_search_client_name);
            holder.tv_search_client_grade = (TextView)convertView.findViewById(R.id.tv_search_client_grade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, code A01 and name Foo display as (A01)Foo.
        holder.tv_search_client_name.setText("(" + mClientArr.get(position).getClientCode() + ")" + mClientArr.get(position).getClientName());
        holder.tv_search_client_grade.setText(mClientArr.get(position).getCeoName());

        return convertView;
    }

    @Override
    public int getCount() {
        return mClientArr.size();
    }

    @Override
    public ClientOrgData getItem(int position) {
        return mClientArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is refiltered.
        return position;
    }
}
