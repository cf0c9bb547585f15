/*
 * Lists client organisations by name, one text row per entry, and reuses rows through a holder
 * kept in each row's tag.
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

import java.util.ArrayList;

//거래처 목록 어댑터
public class ClientOrgAdapter extends ArrayAdapter<ClientOrgData> {
	
	private LayoutInflater inflater;
	private ArrayList<ClientOrgData> mClientOrgArr;
	
	public ClientOrgAdapter(Context context, ArrayList<ClientOrgData> ClientOrgArr) {
		// Only the layout goes to the base class, so the list kept here is what drives getCount,
		// getItem and getView.
		super(context, R.layout.client_listview_item);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, so changes made to it later are read when rows are next
		// drawn.
		mClientOrgArr = ClientOrgArr;
	}

	public class ViewHolder {
		TextView tv_client_name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.client_listview_item, parent, false);
			holder = new ViewHolder();
			holder.tv_client_name = (TextView)convertView.findViewById(R.id.tv_client_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();	
		}
		holder.tv_client_name.setText(mClientOrgArr.get(position).getClientName());
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mClientOrgArr.size();
	}

	@Override
	public ClientOrgData getItem(int position) {
		return mClientOrgArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position is used as the item id, so ids change if the list is reordered.
		return position;
	}
	
}
