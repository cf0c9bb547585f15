/*
 * Shows a list of photos in which each entry is either a server download path or a local file
 * path. Server paths load through Volley's NetworkImageView and the shared VolleySingleton image
 * loader. Local paths go through the Universal Image Loader singleton, which the constructor
 * initializes with a default configuration only if no one has configured it yet. Both loaders draw
 * into the same cached view, so the server branch cancels any pending local load before setting
 * its url.
 */
package com.dalnorex.sunjincnsfa.active.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ActiveAddPhotoAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;
    private ImageLoader mNetworkImageLoader = null;
    private Context mContext = null;
    private ArrayList<String> mPhotoArr = null;
    private com.nostra13.universalimageloader.core.ImageLoader mImageLoader = null;
    private Globals mGlobals;


    public class ViewHolder {
        public NetworkImageView niv_schedule_detail_user_photo;
    }

    public ActiveAddPhotoAdapter(Context context, ArrayList<String> photoArr) {
        super(context, R.layout.active_detail_photo_listview_item);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNetworkImageLoader = VolleySingleton.getInstance(context).getImageLoader();

        mContext = context;
        mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The Universal Image Loader instance is process-wide, so init runs only when no earlier
        // caller has configured it.
        if (!mImageLoader.isInited()) {
            mImageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
        }

        mGlobals = Globals.getInstance();
        mPhotoArr = photoArr;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.active_detail_photo_listview_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.niv_schedule_detail_user_photo = (NetworkImageView) convertView.findViewById(R.id.niv_schedule_detail_user_photo);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 서버 이미지 url이면 네트워크에서, 아니면 로컬 파일에서 이미지 로딩
        if (mPhotoArr.get(position).contains("/sys/attach/admin/fileDownload.do?")) {
            // A local load still pending for this recycled view would overwrite the server photo.
            mImageLoader.cancelDisplayTask(viewHolder.niv_schedule_detail_user_photo);
            viewHolder.niv_schedule_detail_user_photo.setImageUrl(Globals.hostUrl + mPhotoArr.get(position), mNetworkImageLoader);
        } else {
            // The file is decoded synchronously on the calling thread and shown at once; the
            // asynchronous load below then takes over the same view.
            viewHolder.niv_schedule_detail_user_photo.setImageBitmap(BitmapFactory.decodeFile(mPhotoArr.get(position)));
            try {

                mImageLoader.displayImage("file://" + mPhotoArr.get(position), viewHolder.niv_schedule_detail_user_photo, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.niv_schedule_detail_user_photo.setImageResource(R.drawable.bg_gallery_no_photo);
                        super.onLoadingStarted(imageUri, view);
                    }
                });

            } catch (Exception e) {
                // Any exception from starting the load is printed, and the row is still returned.
                e.printStackTrace();
            }
        }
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
