/*
 * Feeds a ListView from a list of BoardData, one row per entry, and each row shows only the
 * entry's name. Rows are inflated once and then recycled: each row view carries a ViewHolder in
 * its tag, so later binds skip the view lookups.
 */
package com.dalnorex.sunjincnsfa.Board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;

import java.util.ArrayList;

public class BoardListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so changes to it show once the ListView
     * refreshes.
     */
    private ArrayList<BoardData> boardList;
    private Context context;

    public class ViewHolder {
        TextView boardType;
        LinearLayout bgLl;
    }

    public BoardListAdapter(Context c, ArrayList<BoardData> list) {
        super();
        context = c;
        boardList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return boardList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {

        View vi = v;
        ViewHolder holder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder is stored in the tag; otherwise the holder saved at first inflation is read back.
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.activity_board_list_adapter, parent, false);
            holder.boardType = (TextView) vi.findViewById(R.id.boardType);
            holder.bgLl = (LinearLayout) vi.findViewById(R.id.bgLl);
            vi.setTag(holder);
        } else {
        	holder = (ViewHolder) vi.getTag();
        }
        holder.boardType.setText(boardList.get(index).getBoardName());
        
        return vi;
    }
}
