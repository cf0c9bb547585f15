/*
 * Turns a list of activity records into list rows that show the plan-or-record type, a client
 * label, the assigned user, up to three purpose names and a dotted date. Count, item and id all
 * come from the caller's list, stored as given. Each row view is inflated once, and its text views
 * are cached in a holder kept as the view tag, then rebound on every getView call. User names and
 * purpose names are read from the shared Globals instance at the moment each row is drawn.
 */
package com.dalnorex.sunjincnsfa.active.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ActiveAdapter extends ArrayAdapter<ActiveData> {

    private Globals mGlobals;
    private Context mContext = null;
    private ArrayList<ActiveData> mActiveArr = null;
    private String mPurpose1;
    private String mPurpose2;
    private String mPurpose3;

    // 생성자
    public ActiveAdapter(Context context, int resourceId, ArrayList<ActiveData> activeArr) {
        // Only the context and resource id go to the superclass, so the superclass holds no data;
        // the records live in mActiveArr, which keeps the caller's reference rather than a copy.
        super(context, resourceId);
        mContext = context;
        mActiveArr = activeArr;
        mGlobals = Globals.getInstance();
    }

    @Override
    public int getCount() {
        // Count and item lookups read mActiveArr, not the superclass storage, which was given no
        // data.
        return mActiveArr.size();
    }

    @Override
    public ActiveData getItem(int position) {
        return mActiveArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its five
        // text views are cached in a ViewHolder tag; recycled rows then skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
            holder = new ViewHolder();
            holder.tv_act_type = (TextView) convertView.findViewById(R.id.tv_act_type);
            holder.tv_client_name = (TextView) convertView.findViewById(R.id.tv_client_name);
            holder.tv_client_user = (TextView) convertView.findViewById(R.id.tv_client_user);
            holder.tv_client_purpose = (TextView) convertView.findViewById(R.id.tv_client_purpose);
            holder.tv_act_date = (TextView) convertView.findViewById(R.id.tv_act_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 1:계획, 그 외:실적
        if (getItem(position).getActType().equals("1")) {
            holder.tv_act_type.setText(mContext.getResources().getString(R.string.active_plan));
        } else {
            holder.tv_act_type.setText(mContext.getResources().getString(R.string.active_record));
        }

        // cd_customer 코드에 따른 거래처 상태
        String customerStatus = "";
        // Customer codes 1, 2 and 3 each select a status label. Any other value leaves
        // customerStatus empty and sends the row to the schedule-code branch below.
        if (getItem(position).getCdCustomer().equals("1")) {
            customerStatus = mContext.getResources().getString(R.string.customer_before);
        } else if (getItem(position).getCdCustomer().equals("2")) {
            customerStatus = mContext.getResources().getString(R.string.customer_stop);
        } else if (getItem(position).getCdCustomer().equals("3")) {
            customerStatus = mContext.getResources().getString(R.string.customer_goal);
        }

        // 거래처 상태가 없으면 일정 코드에 맞는 이름을 표시
        if (TextUtils.isEmpty(customerStatus)) {
            String text = "";
            // Only four fixed name codes have a label. Any other name with no customer status
            // shows an empty client name.
            if (getItem(position).getName().equals("T999990")) {
                text = mContext.getResources().getString(R.string.meeting);
            } else if (getItem(position).getName().equals("T999991")) {
                text = mContext.getResources().getString(R.string.education);
            } else if (getItem(position).getName().equals("T999992")) {
                text = mContext.getResources().getString(R.string.office_work);
            } else if (getItem(position).getName().equals("T999993")) {
                text = mContext.getResources().getString(R.string.close_day);
            }
            holder.tv_client_name.setText(text + "");
        } else {
            // With a status, the label is bracketed before the name: status S and name N give
            // "[S]N".
            holder.tv_client_name.setText("[" + customerStatus + "]" + getItem(position).getName());
        }
        try {
            // Looks up the member code twice in the shared user map and joins the two name fields
            // with " / ". If the member is missing from the map, get returns null, the
            // NullPointerException is caught, and the raw member code is shown instead.
            holder.tv_client_user.setText(mGlobals.getUserDataMap().get(getItem(position).getMember()).getName() + " / " + mGlobals.getUserDataMap().get(getItem(position).getMember()).getUserNm());
        } catch (NullPointerException e) {
            e.printStackTrace();
            holder.tv_client_user.setText(getItem(position).getMember());
        }

        // Each purpose entry fills at most one slot per pass, checked in order 1, 2, 3. If two
        // purpose codes on the record are the same, only the earlier slot gets that name. A code
        // missing from the purpose list leaves its slot empty.
        mPurpose1 = "";
        mPurpose2 = "";
        mPurpose3 = "";
        for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
            if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(getItem(position).getPurpose1())) {
                mPurpose1 = mGlobals.getActivePurposeList().get(i).getName();
            } else {
                if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(getItem(position).getPurpose2())) {
                    mPurpose2 = mGlobals.getActivePurposeList().get(i).getName();
                } else {
                    if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(getItem(position).getPurpose3())) {
                        mPurpose3 = mGlobals.getActivePurposeList().get(i).getName();
                    }
                }
            }
        }
        // Empty slots keep their separators, so a record with only a first purpose A shows "A >  >
        // ".
        holder.tv_client_purpose.setText(mPurpose1 + " > " + mPurpose2 + " > " + mPurpose3);

        // actDay must hold at least eight characters. Characters 1-4, 5-6 and 7-8 are joined with
        // dots, so "abcdefgh" shows as "abcd.ef.gh".
        holder.tv_act_date.setText(getItem(position).getActDay().substring(0, 4) + "." + getItem(position).getActDay().substring(4, 6) + "." + getItem(position).getActDay().substring(6, 8));

        return convertView;
    }

    // view holder
    private static class ViewHolder {
        public TextView tv_act_type = null;
        public TextView tv_client_name = null;
        public TextView tv_client_user = null;
        public TextView tv_client_purpose = null;
        public TextView tv_act_date = null;
    }
}
