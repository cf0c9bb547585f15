/*
 * Shows a list of server photos. Each entry is a path appended to Globals.hostUrl and loaded into
 * a NetworkImageView through the shared VolleySingleton image loader. The list passed in is kept
 * as given and is the only source for count, items and row content. Inflated rows cache the image
 * view in a holder set as the view tag.
 */
package com.dalnorex.sunjincnsfa.active.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

import java.util.ArrayList;

public class ActiveDetailPhotoAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private Globals mGlobals;
    private ArrayList<String> mPhotoArr = null;


    public class ViewHolder {
        public NetworkImageView niv_schedule_detail_user_photo;
        public TextView tv_schedule_detail_user_name;
    }

    public ActiveDetailPhotoAdapter(Context context, ArrayList<String> arrData) {
        super(context, R.layout.schedule_detail_user_listview_item);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mGlobals = Globals.getInstance();
        mPhotoArr = arrData;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated against the parent but not attached to it, leaving the list to
            // place the row itself.
            convertView = mInflater.inflate(R.layout.schedule_detail_user_listview_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.niv_schedule_detail_user_photo = (NetworkImageView) convertView.findViewById(R.id.niv_schedule_detail_user_photo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Every bind sets the url, so a recycled row always points at its current entry.
        viewHolder.niv_schedule_detail_user_photo.setImageUrl(Globals.hostUrl + mPhotoArr.get(position), mImageLoader);
        return convertView;
    }

    @Override
    public int getCount() {
        return mPhotoArr.size();
    }

    @Override
    public String getItem(int position) {
        return mPhotoArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
