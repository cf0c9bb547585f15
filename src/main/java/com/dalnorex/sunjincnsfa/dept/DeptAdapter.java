package com.dalnorex.sunjincnsfa.dept;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.ClientOrgFragmentVn;
import com.dalnorex.sunjincnsfa.client.ClientTargetFragmentVn;
import com.dalnorex.sunjincnsfa.dept.choice.DeptChoiceActivity;
import com.dalnorex.sunjincnsfa.dept.lib.AbstractTreeViewAdapter;
import com.dalnorex.sunjincnsfa.dept.lib.TreeNodeInfo;
import com.dalnorex.sunjincnsfa.dept.lib.TreeStateManager;
import com.dalnorex.sunjincnsfa.property.Globals;

/**
 * DeptAdapter.java
 * <p/>
 * 조직도 어댑터 클래스
 */
public class DeptAdapter extends AbstractTreeViewAdapter<Long> {

    /**
     * Called with the clicked node's id, which is an index into the department list in use.
     */
    public interface OnUserListChangedListener {
        void onUserListChange(int treeId);
    }

    private TextView tv_treeview_item_dept_name;
    private DeptAdapter.OnUserListChangedListener onUserListChangedListener = null;
    /**
     * The single highlighted row, kept so the next click can reset its colours before highlighting
     * the new one.
     */
    private TextView beforeSelectView = null;
    /**
     * The highlighted node, so a reused row is coloured for the node it shows now.
     */
    private Long mSelectId = null;
    /**
     * Only the org chart screen may be built from getDeptNormalData(); the client and choice trees
     * always come from getDeptData().
     */
    private boolean mNormalDept = false;

    public DeptAdapter(DeptFragment deptFragment, TreeStateManager<Long> treeStateManager, int numberOfLevels) {
        super(deptFragment, treeStateManager, numberOfLevels);
        mNormalDept = MainActivity.getDeptType();
    }

    public DeptAdapter(DeptChoiceActivity deptChoiceActivity, TreeStateManager<Long> treeStateManager, int numberOfLevels) {
        super(deptChoiceActivity, treeStateManager, numberOfLevels);
    }

    public DeptAdapter(ClientOrgFragmentVn clientOrgFragmentVn, TreeStateManager<Long> treeStateManager, int numberOfLevels) {
        super(clientOrgFragmentVn, treeStateManager, numberOfLevels);
    }

    public DeptAdapter(ClientTargetFragmentVn clientTargetFragmentVn, TreeStateManager<Long> treeStateManager, int numberOfLevels) {
        super(clientTargetFragmentVn,treeStateManager,numberOfLevels);
    }

    public void setOnUserListChangedListener(DeptAdapter.OnUserListChangedListener onUserListChangedListener) {
        this.onUserListChangedListener = onUserListChangedListener;
    }

    /**
     * 트리 어탭터를 만들기 위해 view를 불러 온다.
     *
     * @param treeNodeInfo
     * @return View 조직도 아이템을 view 형태로 반환
     */
    @Override
    public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
        // A fresh row is filled through updateView, so new and reused rows are labelled the same
        // way.
        LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dept_treeview_item, null);
        return updateView(viewLayout, treeNodeInfo);
    }

    /**
     * 조직도 아이템 이름 및 아이템 정보 View로 업데이트하고 반환
     *
     * @param view
     * @param treeNodeInfo
     * @return LinearLayout
     */
    @Override
    public LinearLayout updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
        LinearLayout viewLayout = (LinearLayout) view;
        Globals globals = Globals.getInstance();
        tv_treeview_item_dept_name = (TextView) viewLayout.findViewById(R.id.tv_treeview_item_dept_name);
        // Node ids are indexes into the department list the tree was built from, e.g. id 5 reads
        // item 5.
        if (mNormalDept){
            tv_treeview_item_dept_name.setText(globals.getDeptNormalData().get(Integer.parseInt(String.valueOf(treeNodeInfo.getId()))).getName());
        }else{
            tv_treeview_item_dept_name.setText(globals.getDeptData().get(Integer.parseInt(String.valueOf(treeNodeInfo.getId()))).getName());
        }
        boolean selected = treeNodeInfo.getId().equals(mSelectId);
        tv_treeview_item_dept_name.setBackgroundColor(Color.parseColor(selected ? "#fb6e52" : "#ffffff"));
        tv_treeview_item_dept_name.setTextColor(Color.parseColor(selected ? "#ffffff" : "#1b1b1b"));
        if (selected) beforeSelectView = tv_treeview_item_dept_name;
        return viewLayout;
    }

    /**
     * 트리뷰 리스트 클릭 이벤트 트리에서 클릭한 조직도 정보를 받아온다.
     * @param view
     * @param id
     */
    @Override
    public void handleItemClick(View view, Object id) {
        setDeptSelect(view, id);
    }

    /**
     * 클릭한 조직도의 정보를 받아와서 해당하는 조직도에 뷰를 바꿈
     * @param view
     * @param id
     */

    private void setDeptSelect(View view, Object id) {
        Long longId = (Long) id;
        TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_dept_treeview_frame);
        TextView textView = (TextView) frameLayout.getChildAt(0).findViewById(R.id.tv_treeview_item_dept_name);
        // Only one row is highlighted at a time: the previous one goes back to white with dark
        // text first.
        if (beforeSelectView != null) {
            beforeSelectView.setBackgroundColor(Color.parseColor("#ffffff"));
            beforeSelectView.setTextColor(Color.parseColor("#1b1b1b"));
        }
        beforeSelectView = textView;
        mSelectId = longId;
        beforeSelectView.setBackgroundColor(Color.parseColor("#fb6e52"));
        beforeSelectView.setTextColor(Color.parseColor("#ffffff"));

        // Parent nodes and leaf nodes take different base-class paths.
        if (info.isWithChildren()) {
            super.handleItemClick(view, id);
        } else {
            super.setDeptSelecte(view, id);
        }
        // setOnUserListChangedListener must be called before the first click, because the listener
        // is called here without a null check.
        onUserListChangedListener.onUserListChange(Integer.parseInt(String.valueOf(longId)));
    }

    @Override
    public long getItemId(int position) {
        // Returns the tree node id instead of the row position.
        return getTreeId(position);
    }
}
