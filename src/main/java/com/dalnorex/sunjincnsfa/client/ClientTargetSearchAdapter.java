/*
 * Draws rows for the client search list from a list shared with the fragment, not from
 * ArrayAdapter's own storage. The fragment fills that list in place and calls
 * notifyDataSetChanged, and getCount and getItem read it directly.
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
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientTargetSearchAdapter extends ArrayAdapter<ClientTargetData> {
	private LayoutInflater mInflater;
	private ArrayList<ClientTargetData> mClientArr;
	private Globals mGlobals;

	public ClientTargetSearchAdapter(Context context, ArrayList<ClientTargetData> clientArr) {
		// Only the layout goes to super, so ArrayAdapter's internal items stay empty; the
		// overridden getCount and getItem supply the data instead.
		super(context, R.layout.client_search_listview_item);

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.mClientArr = clientArr;
		this.mGlobals = Globals.getInstance();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and tags a holder only for new rows; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.client_search_listview_item, parent, false);

			holder = new ViewHolder();

			holder.tv_search_client_name = (TextView) convertView.findViewById(R.id.tv_search_client_name);
			holder.tv_search_client_grade = (TextView) convertView.findViewById(R.id.tv_search_client_grade);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Shows code in parentheses before the name, so code "C01" and name "Alpha" give
		// "(C01)Alpha"; the second line holds the CEO name.
		holder.tv_search_client_name.setText("(" + mClientArr.get(position).getClientCode() + ")" + mClientArr.get(position).getClientName());
		holder.tv_search_client_grade.setText(mClientArr.get(position).getCeoName());

		return convertView;
	}

	public int getCount() {
		return this.mClientArr.size();
	}

	public ClientTargetData getItem(int position) {
		return this.mClientArr.get(position);
	}

	/**
	 * Row id is just the position, matching the id handed to the fragment's onItemClick.
	 */
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView tv_search_client_name, tv_search_client_grade;
	}
}
