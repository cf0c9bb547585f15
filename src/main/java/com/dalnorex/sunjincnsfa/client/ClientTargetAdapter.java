/*
 * List adapter that shows one client name per row from a ClientTargetData list supplied by the
 * caller, reusing row views through a holder stored as the view's tag.
 */
package com.dalnorex.sunjincnsfa.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;

import java.util.ArrayList;


public class ClientTargetAdapter extends ArrayAdapter<ClientTargetData> {

    private LayoutInflater inflater;
    private ArrayList<ClientTargetData> mClientTargetArr;

    public ClientTargetAdapter(Context context, ArrayList<ClientTargetData> clientTargetArr){
        // Only the layout goes to the superclass; the row count and items come from
        // mClientTargetArr, so changes the caller makes to that list show after
        // notifyDataSetChanged.
        super(context, R.layout.client_listview_item);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClientTargetArr = clientTargetArr;
    }

    public class ViewHolder{
        TextView tv_client_name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored as the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.client_listview_item, parent, false);
            holder = new ViewHolder();
            holder.tv_client_name = (TextView)convertView.findViewById(R.id.tv_client_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_client_name.setText(mClientTargetArr.get(position).getClientName());

        return convertView;
    }

    @Override
    public int getCount() {
        return mClientTargetArr.size();
    }

    @Override
    public ClientTargetData getItem(int position) {
        return mClientTargetArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered.
        return position;
    }
}
