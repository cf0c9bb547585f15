/*
 * Supplies list rows for a set of ClientCodeData entries, each row showing the entry's grade name.
 * Rows are inflated once and then recycled through a ViewHolder kept in the view's tag. Count and
 * item lookups read the list passed to the constructor rather than ArrayAdapter's own storage.
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientCodeData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientCodeAdapter extends ArrayAdapter<ClientCodeData> {
	private LayoutInflater mInflater;
	private ArrayList<ClientCodeData> mClientDialogArr;
	private Globals mGlobals;

	public ClientCodeAdapter(Context context,
			ArrayList<ClientCodeData> clientDialogArr) {
		// The superclass is given no items. getCount and getItem are overridden so the list stored
		// below, kept without copying, is the only data source.
		super(context, R.layout.client_dept_listview_item);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClientDialogArr = clientDialogArr;
		mGlobals = Globals.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// stored in its tag, which skips the findViewById calls.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.client_dept_listview_item,
					parent, false);
			holder = new ViewHolder();

			holder.iv_select_company = (ImageView) convertView
					.findViewById(R.id.iv_select_company);
			holder.tv_client_company = (TextView) convertView
					.findViewById(R.id.tv_client_company);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_client_company.setText(mClientDialogArr.get(position)
				.getGradeName());

		return convertView;
	}

	@Override
	public int getCount() {
		return mClientDialogArr.size();
	}

	@Override
	public ClientCodeData getItem(int position) {
		return mClientDialogArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView iv_select_company;
		TextView tv_client_company;
	}
}
