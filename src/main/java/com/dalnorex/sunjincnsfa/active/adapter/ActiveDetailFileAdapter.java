/*
 * Lists attached files by name. Each entry is a url; getFileName pulls the name out of its query
 * string, and getView shows that name underlined. Rows reuse a cached holder through the view tag,
 * and getFileName is static, so it can be called without an adapter instance.
 */
package com.dalnorex.sunjincnsfa.active.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ActiveDetailFileAdapter extends ArrayAdapter<String> {
    private Globals mGlobals;
    private Context mContext = null;
    private ArrayList<String> mFileArr = null;

    // 생성자
    public ActiveDetailFileAdapter(Context context, ArrayList<String> fileArr) {
        // Resource id 0 is passed because getView inflates its own layout. Rows come from
        // mFileArr, which is stored as given.
        super(context, 0);
        mContext = context;
        mFileArr = fileArr;
        mGlobals = Globals.getInstance();
    }

    @Override
    public int getCount() {
        return mFileArr.size();
    }

    @Override
    public String getItem(int position) {
        return mFileArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.active_detail_file_listview_item, null);
            holder = new ViewHolder();
            holder.tv_detail_file_name = (TextView) convertView.findViewById(R.id.tv_detail_file_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = getFileName(mFileArr.get(position));

        // 파일명 언더라인 처리
        SpannableString content = new SpannableString(fileName);
        // The span covers the whole name, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        holder.tv_detail_file_name.setText(content);

        return convertView;
    }

    /**
     * url의 &name= 와 &format= 사이에서 파일명 추출. Without a name parameter the name starts at the
     * url's start, and without a format parameter after it the name runs to the url's end.
     */
    public static String getFileName(String url) {
        // Searches run on an upper-cased copy so the parameter names match in any case, while the
        // substring is cut from the original url to keep the file name's own case. For
        // "a&name=Doc.txt&format=x", "&NAME=" is at 1, so nameStart is 7; "&FORMAT=" is found at
        // 14, and the result is "Doc.txt".
        String upperUrl = url.toUpperCase();
        int nameStart = upperUrl.contains("&NAME=") ? upperUrl.indexOf("&NAME=") + 6 : 0;
        int nameEnd = upperUrl.indexOf("&FORMAT=", nameStart) < 0 ? upperUrl.length() : upperUrl.indexOf("&FORMAT=", nameStart);
        return url.substring(nameStart, nameEnd);
    }

    private static class ViewHolder {
        public TextView tv_detail_file_name = null;
    }
}
