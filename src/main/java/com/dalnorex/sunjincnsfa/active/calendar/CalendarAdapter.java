/*
 * Draws one day cell per CalendarInfo for a month grid. getView sets each cell's number and style
 * from four checks: whether the day is in the month, whether its date string equals the ACT_DAY of
 * any ActiveData in the schedule list, whether it is selected, and whether it is today. Both lists
 * are kept as passed in and are not copied, so later changes to them show up on the next getView.
 */
package com.dalnorex.sunjincnsfa.active.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CalendarInfo> mDayList;
    private ArrayList<ActiveData> mScheduleList;

    private LayoutInflater mInflater;
    private int mResource;
    private String today;

    private int width;

    public CalendarAdapter(Context context, int resource, ArrayList<CalendarInfo> itemlist, ArrayList<ActiveData> scheduleList) {
        mContext = context;
        mDayList = itemlist;
        mScheduleList = scheduleList;
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the yyyyMMdd pattern so it can be compared as text with getDateToString(). It is
        // computed once at construction, so an adapter that stays alive past midnight keeps
        // marking the earlier day.
        today = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public int getCount() {
        return mDayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the two child views in the cell's tag, so a recycled cell skips findViewById.
     */
    public class ViewHolder {
        public ImageView iv_cell_day;
        public TextView tv_cell_day;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CalendarInfo day = mDayList.get(position);

        // Screen width in pixels, kept for the cell-size helpers below and re-read on every call.
        width = mContext.getResources().getDisplayMetrics().widthPixels;

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.iv_cell_day = convertView.findViewById(R.id.iv_cell_day_bg);
            holder.tv_cell_day = convertView.findViewById(R.id.tv_cell_day);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (day != null) {
            holder.tv_cell_day.setText(String.valueOf(day.getDay()));
            // A recycled cell may carry a scheduled day's size and bold, so both are reset first.
            holder.tv_cell_day.setTextSize(16);
            holder.tv_cell_day.setPaintFlags(holder.tv_cell_day.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
            // Out-of-month cells skip the schedule, selection and today styling: they only get
            // their own text colour and no background.
            if (day.getIsInMonth()) {
                holder.tv_cell_day.setTextColor(Color.parseColor("#959aab"));
                if (mScheduleList.size() > 0) {
                    // highlight days that have a scheduled activity
                    for (int n = 0; n < mScheduleList.size(); n++) {
                        // The loop has no break, so several activities on one day just apply the
                        // same bold 20sp style again. A match needs identical strings, so ACT_DAY
                        // must use the same format as getDateToString().
                        if (day.getDateToString().equals(mScheduleList.get(n).getActDay())) {
                            holder.tv_cell_day.setTextColor(Color.parseColor("#666b7d"));
                            holder.tv_cell_day.setTextSize(20);
                            holder.tv_cell_day.setPaintFlags(holder.tv_cell_day.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                        }
                    }
                }
                // Selection wins over today: the selected cell gets its background and white text
                // but keeps any schedule size and bold set above.
                if (mDayList.get(position).getSelectDay()) {
                    holder.iv_cell_day.setImageResource(R.drawable.bg_calendar_select_day);
                    holder.tv_cell_day.setTextColor(Color.WHITE);
                } else {
                    if (day.getDateToString().equals(today)) {
                        holder.iv_cell_day.setImageResource(R.drawable.bg_calendar_today);
                        holder.tv_cell_day.setTextColor(Color.parseColor("#fb6e52"));
                    } else {
                        // Removes a background left over when a recycled cell was last drawn as
                        // selected or today.
                        holder.iv_cell_day.setImageResource(0);
                    }
                }
            } else {
                holder.tv_cell_day.setTextColor(Color.parseColor("#dee1eb"));
                holder.iv_cell_day.setImageResource(0);
            }
        }
        return convertView;
    }

    /**
     * The value is in pixels, from widthPixels split into seven columns. For example, 1080 px
     * gives 154 per cell, and getRestCellWidthDP() returns the leftover 2.
     */
    private int getCellWidthDP() {
        return width / 7;
    }

    private int getRestCellWidthDP() {
        return width % 7;
    }

    /**
     * A fixed 100, not derived from the screen size.
     */
    private int getCellHeightDP() {
        return 100;
    }

}
