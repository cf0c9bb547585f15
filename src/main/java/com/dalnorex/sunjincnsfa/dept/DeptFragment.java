/*
 * Builds the org chart screen: a department tree, a list of users for the clicked department, and
 * a search list that replaces the tree while text is typed. MainActivity.getDeptType() picks the
 * data set once per view: in normal mode it uses the normal user map, normal department list and
 * normal selected-user list, first loading the users if the map is empty; otherwise it uses the
 * plain ones. Clicking a tree node calls back onUserListChange with the node id, which rebuilds
 * the selected-user list from every department whose tree string contains the clicked one's.
 * Clicking a user in either list opens UserDetailActivity with that user's member_seq and a
 * search_flag.
 */
package com.dalnorex.sunjincnsfa.dept;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.dept.data.UserNormalDataImport;
import com.dalnorex.sunjincnsfa.dept.detail.UserDetailActivity;
import com.dalnorex.sunjincnsfa.dept.lib.InMemoryTreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeBuilder;
import com.dalnorex.sunjincnsfa.dept.lib.TreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeViewList;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * DeptFragment.java
 * <p/>
 * 조직도에 대한 UI를 구현한 클래스(리스트형 조직도)
 */
public class DeptFragment extends Fragment implements
        AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher {
    /**
     * 트리뷰 변수
     */
    private TreeStateManager<Long> mManager = null;

    /**
     * Level count handed to every DeptAdapter built here.
     */
    private static final int LEVEL_NUMBER = 8;
    private Globals mGlobals;
    /**
     * UI변수
     */
    private LinearLayout ll_dept;
    private ListView lv_dept_user;
    private ListView lv_user_search;
    private TreeViewList tvl_dept;
    private EditText et_user_search;
    /**
     * Customer Adapter Class
     */
    private DeptAdapter mDeptAdapter;
    private UserAdapter mUserAdapter;
    private SearchAdapter mSearchAdapter;

    /**
     * CHOICE_TYPE is given to both list adapters; with 0, SearchAdapter shows no choice checkbox.
     * DEPT_CATEGORY marks department rows that become tree nodes; USER_CATEGORY marks people who
     * go into user lists and search results.
     */
    private final int CHOICE_TYPE = 0;
    private final String DEPT_CATEGORY = "0";
    private final String USER_CATEGORY = "1";
    /**
     * 유저 데이터 array list, 부서 검색한 사용자 결과 list
     */
    private ArrayList<UserData> userArrData;
    /**
     * Owned here but shared by reference with mSearchAdapter, so onTextChanged refills it in place
     * and notifies the adapter instead of replacing it.
     */
    private ArrayList<UserData> searchUserArrData;

    /**
     * Created only when normal user data must be loaded first, and handed to UserNormalDataImport.
     */
    private ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 초기화 작업
         */
        View rootView = inflater.inflate(R.layout.fragment_dept, null);
        // The mode is read once here; dept, user, onUserListChange and onItemClick read it again,
        // so it must not change while this view is alive.
        if (MainActivity.getDeptType()){
            initNormalView(rootView);
        }else{
            initView(rootView);
        }

        return rootView;
    }

    /**
     * 리스트형 조직도 UI 구현
     *
     * @param rootView
     */
    private void initView(View rootView) {
        MainActivity.setMainTitle(getResources().getString(R.string.dept_title));

        mGlobals = Globals.getInstance();
        // Globals is a singleton, so both selected lists keep entries from earlier screens and are
        // emptied before this screen fills one of them.
        mGlobals.getSelectDeptUser().clear();
        mGlobals.getSelectDeptNormalUser().clear();
        userArrData = new ArrayList<UserData>();
        searchUserArrData = new ArrayList<UserData>();

        /**
         * userDataMap 키값으로만 이루어져 있기 때문에 해당 키값을 가진 유저정보를 파싱한다.
         */
        for (String value : mGlobals.getUserDataMap().keySet())
            userArrData.add(mGlobals.getUserDataMap().get(value));

        /**
         * 생성한 유저 어레이 기준으로 sorting
         */
        Collections.sort(userArrData, SortUtil.userComparator);

        /**
         * 사람 정보만 선택 사용자 리스트에 넣기 위함
         */
        for (int i = 0; i < userArrData.size(); i++) {
            // Before any tree click, the user list shows every person, already sorted; department
            // rows are left out.
            if (userArrData.get(i).getCategory().equals(USER_CATEGORY))
                mGlobals.getSelectDeptUser().add(userArrData.get(i));
        }

        /**
         * 조직도 리스트 자식들 리스트 inflater해 줌
         */
        ll_dept = (LinearLayout)rootView.findViewById(R.id.ll_dept);
        tvl_dept = (TreeViewList) rootView.findViewById(R.id.tvl_dept);
        lv_dept_user = (ListView) rootView.findViewById(R.id.lv_dept_user);
        et_user_search = (EditText) rootView.findViewById(R.id.et_user_search);
        lv_user_search = (ListView) rootView.findViewById(R.id.lv_user_search);
        // The fragment itself is the TextWatcher, so each edit runs onTextChanged.
        et_user_search.addTextChangedListener(this);

        /**
         * tree view 생성부분
         */
        mManager = new InMemoryTreeStateManager<Long>();
        final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);
        /**
         * 트리 뷰 다음부서가 맞는지 확인하는 부분
         */
        for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
            if (mGlobals.getDeptData().get(i).getCategory().equals(DEPT_CATEGORY)) {
                // The node id is the list index i, which DeptAdapter and onUserListChange use to
                // read the department back. Non-department rows are skipped, so ids can have gaps:
                // if item 2 is a user row, the ids are 0, 1, 3.
                treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
            }
        }
        mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);
        // The adapter wraps the Globals list itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged updates the shown rows.
        mUserAdapter = new UserAdapter(getActivity(), R.layout.user_listview_item, mGlobals.getSelectDeptUser(), CHOICE_TYPE);
        mSearchAdapter = new SearchAdapter(getActivity(), R.layout.user_search_listview_item, searchUserArrData, CHOICE_TYPE);
        mDeptAdapter.setOnUserListChangedListener(this);   // 클릭시 사용자 리스트 갱신
        tvl_dept.setAdapter(mDeptAdapter);
        lv_dept_user.setAdapter(mUserAdapter);
        lv_user_search.setAdapter(mSearchAdapter);
        mManager.collapseChildren(null);
        registerForContextMenu(tvl_dept);
        lv_dept_user.setOnItemClickListener(this);
        lv_user_search.setOnItemClickListener(this);
    }

    /**
     * 일반 조직도 UI 구현 (사용자 데이터가 없으면 먼저 불러온다)
     * @param rootView
     */
    private void initNormalView(final View rootView) {

        MainActivity.setMainTitle(getResources().getString(R.string.dept_normal_title));

        mGlobals = Globals.getInstance();
        mGlobals.getSelectDeptUser().clear();
        mGlobals.getSelectDeptNormalUser().clear();
        userArrData = new ArrayList<UserData>();
        searchUserArrData = new ArrayList<UserData>();

        /**
         * userDataMap 키값으로만 이루어져 있기 때문에 해당 키값을 가진 유저정보를 파싱한다.
         */

        if (mGlobals.getUserNormalDataMap().size() <= 0) {
            // The spinner cannot be cancelled. The import runs on the main thread after 200 ms
            // through a Handler. normalView runs only when getUserNormal returns true; otherwise
            // the tree and lists are never set up.
            getLoadingCircleDialog(getResources().getString(R.string.progress_get_data));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserNormalDataImport userNormalDataImport = new UserNormalDataImport(getActivity(), mProgress);
                    if (userNormalDataImport.getUserNormal()) {

                        Log.e("SONG", "USER DATA SET");

                        for (String value : mGlobals.getUserNormalDataMap().keySet())
                            userArrData.add(mGlobals.getUserNormalDataMap().get(value));
                        /**
                         * 생성한 유저 어레이 기준으로 sorting
                         */
                        Collections.sort(userArrData, SortUtil.userComparator);
                        Log.e("SONG", "For DEPT SIZE = "+mGlobals.getDeptNormalData().size());

                        normalView(rootView);

                    }
                }
            }, 200);
        }else{

            // Users are already cached, so they are copied and normalView is called without
            // loading; the sort happens inside normalView.
            for (String value : mGlobals.getUserNormalDataMap().keySet())
                userArrData.add(mGlobals.getUserNormalDataMap().get(value));

            normalView(rootView);
        }
    }

    /**
     * Same steps as initView, but on the normal department list and normal selected-user list.
     * userArrData must already hold the normal users when this runs, because it is sorted and
     * filtered here.
     */
    private void normalView(final View rootView){
        Collections.sort(userArrData, SortUtil.userComparator);
        /**
         * 사람 정보만 선택 사용자 리스트에 넣기 위함
         */
        for (int i = 0; i < userArrData.size(); i++) {
            if (userArrData.get(i).getCategory().equals(USER_CATEGORY))
                mGlobals.getSelectDeptNormalUser().add(userArrData.get(i));
        }

        /**
         * 조직도 리스트 자식들 리스트 inflater해 줌
         */
        ll_dept = (LinearLayout)rootView.findViewById(R.id.ll_dept);
        tvl_dept = (TreeViewList) rootView.findViewById(R.id.tvl_dept);
        lv_dept_user = (ListView) rootView.findViewById(R.id.lv_dept_user);
        et_user_search = (EditText) rootView.findViewById(R.id.et_user_search);
        lv_user_search = (ListView) rootView.findViewById(R.id.lv_user_search);
        et_user_search.addTextChangedListener(this);

        /**
         * tree view 생성부분
         */
        mManager = new InMemoryTreeStateManager<Long>();
        final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);
        /**
         * 트리 뷰 다음부서가 맞는지 확인하는 부분
         */
        for (int i = 0; i < mGlobals.getDeptNormalData().size(); i++) {
            Log.e("SONG", "For DEPT = "+mGlobals.getDeptNormalData().get(i).getName());
            if (mGlobals.getDeptNormalData().get(i).getCategory().equals(DEPT_CATEGORY)) {
                treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptNormalData().get(i).getLvl()));
            }
        }
        mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);
        mUserAdapter = new UserAdapter(getActivity(), R.layout.user_listview_item, mGlobals.getSelectDeptNormalUser(), CHOICE_TYPE);
        mSearchAdapter = new SearchAdapter(getActivity(), R.layout.user_search_listview_item, searchUserArrData, CHOICE_TYPE);
        mDeptAdapter.setOnUserListChangedListener(this);   // 클릭시 사용자 리스트 갱신
        tvl_dept.setAdapter(mDeptAdapter);
        lv_dept_user.setAdapter(mUserAdapter);
        lv_user_search.setAdapter(mSearchAdapter);
        mManager.collapseChildren(null);
        registerForContextMenu(tvl_dept);
        lv_dept_user.setOnItemClickListener(this);
        lv_user_search.setOnItemClickListener(this);
    }


    /**
     * Shows a spinner that the user cannot dismiss; mProgress keeps it for the import.
     */
    private void getLoadingCircleDialog(String strMsg) {

        mProgress = new ProgressDialog(getActivity());
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(strMsg);

        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * 주어진 트리 경로를 포함하는 부서들의 사용자를 선택 사용자 리스트에 추가한다.
     *
     * @param tree 클릭한 조직도의 트리 경로
     */
    private void dept(String tree) {
        // Matching is by substring, so a clicked tree "01" also matches departments with trees
        // "0105" or "1011". Each match adds its division's users through user().
        if (MainActivity.getDeptType()){
            for (int i = 0; i < mGlobals.getDeptNormalData().size(); i++) {
                if (mGlobals.getDeptNormalData().get(i).getTree().contains(tree)) {
                    user(mGlobals.getDeptNormalData().get(i).getDivision());
                }
            }
        }else{
            for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
                if (mGlobals.getDeptData().get(i).getTree().contains(tree)) {
                    user(mGlobals.getDeptData().get(i).getDivision());
                }
            }
        }

    }

    /**
     * 리스트에서 클릭 시 해당 리스트의 디비전과 매칭되는 사용자들 검색한다.
     *
     * @param deptDivision 조직도에서 클릭한 리스트 디비전 정보
     */
    private void user(String deptDivision) {
        // Users whose division equals the given one are appended without clearing. If two matching
        // department rows share a division, its users are added twice.
        ArrayList<UserData> userData = new ArrayList<>();
        for (int i = 0; i < userArrData.size(); i++) {
            if (deptDivision.equals(userArrData.get(i).getDivision())) {
                userData.add(userArrData.get(i));
            }
        }
        if (MainActivity.getDeptType()){
            if (userData.size() > 0) {
                for (int i = 0; i < userData.size(); i++) {
                    mGlobals.getSelectDeptNormalUser().add(userData.get(i));
                }
            }
        }else{
            if (userData.size() > 0) {
                for (int i = 0; i < userData.size(); i++) {
                    mGlobals.getSelectDeptUser().add(userData.get(i));
                }
            }
        }
    }

    @Override
    public void onUserListChange(int treeId) {
        keypadHide();
        if (MainActivity.getDeptType()){
            mGlobals.getSelectDeptNormalUser().clear();
            // The list was just cleared, so this check always passes and the list is rebuilt from
            // the clicked department; treeId is the department's index in the list the tree was
            // built from.
            if (mGlobals.getSelectDeptNormalUser().size() == 0) {
                dept(mGlobals.getDeptNormalData().get(treeId).getTree());
            }
            Collections.sort(mGlobals.getSelectDeptNormalUser(), SortUtil.userComparator);
        }else{
            mGlobals.getSelectDeptUser().clear();
            if (mGlobals.getSelectDeptUser().size() == 0) {
                dept(mGlobals.getDeptData().get(treeId).getTree());
            }
            Collections.sort(mGlobals.getSelectDeptUser(), SortUtil.userComparator);
        }
        // One notify after the rebuild and sort covers both modes, since mUserAdapter wraps
        // whichever selected list this mode uses.
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard bound to the search field, so tree and list clicks are not covered
     * by it.
     */
    private void keypadHide() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_user_search.getWindowToken(),0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        keypadHide();

        Intent gotoUserDetail = new Intent(getActivity(), UserDetailActivity.class);
        // Both the department user list and the search list use this one listener, told apart by
        // the parent's view id.
        switch (parent.getId()) {
            case R.id.lv_dept_user:
                if (MainActivity.getDeptType()){
                    // position indexes the same selected list that mUserAdapter shows in this
                    // mode.
                    gotoUserDetail.putExtra("member_seq", mGlobals.getSelectDeptNormalUser().get(position).getMember_seq());
                    Log.e("SONG","MemberSeq = "+mGlobals.getSelectDeptNormalUser().get(position).getMember_seq());
                    // search_flag tells the detail screen the source: "normal" in normal mode,
                    // "depart" from the department user list, and "normalAll" or "all" from search
                    // in or outside normal mode.
                    gotoUserDetail.putExtra("search_flag", "normal");
                }else{
                    gotoUserDetail.putExtra("member_seq", mGlobals.getSelectDeptUser().get(position).getMember_seq());
                    gotoUserDetail.putExtra("search_flag", "depart");
                }

                startActivity(gotoUserDetail);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.lv_user_search:
                if (MainActivity.getDeptType()){
                    // Search positions index searchUserArrData, the list the search adapter shows.
                    gotoUserDetail.putExtra("member_seq", searchUserArrData.get(position).getMember_seq());
                    gotoUserDetail.putExtra("search_flag", "normalAll");
                }else{
                    gotoUserDetail.putExtra("member_seq", searchUserArrData.get(position).getMember_seq());
                    gotoUserDetail.putExtra("search_flag", "all");
                }

                startActivity(gotoUserDetail);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that is blank after trimming hides the search list and shows the tree again,
        // leaving the last results in place. Any other text clears and refills the results on
        // every change.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            searchUserArrData.clear();
            // INVISIBLE keeps the tree panel's space in the layout while the search list covers
            // it.
            ll_dept.setVisibility(View.INVISIBLE);
            lv_user_search.setVisibility(View.VISIBLE);
            for (int i = 0; i < userArrData.size(); i++) {
                if (userArrData.get(i).getCategory().equals(USER_CATEGORY)) {
                    // The else-if chain adds each user at most once, at the first field that
                    // matches: name, phone, department name (both sides upper-cased), then job
                    // grade (only the query upper-cased).
                    if (ChosungSearchUtil.matchString(userArrData.get(i).getUserNm(), s.toString())) {
                        searchUserArrData.add(userArrData.get(i));
                    } else if (ChosungSearchUtil.matchString(userArrData.get(i).getPhone(), s.toString())) {
                        searchUserArrData.add(userArrData.get(i));
                    } else if (ChosungSearchUtil.matchString(userArrData.get(i).getName().toUpperCase(), s.toString().toUpperCase())) {
                        searchUserArrData.add(userArrData.get(i));
                    } else if (ChosungSearchUtil.matchString(userArrData.get(i).getJob_grade(), s.toString().toUpperCase())) {
                        searchUserArrData.add(userArrData.get(i));
                    }
                }
            }
            mSearchAdapter.notifyDataSetChanged();
        } else {
            ll_dept.setVisibility(View.VISIBLE);
            lv_user_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
