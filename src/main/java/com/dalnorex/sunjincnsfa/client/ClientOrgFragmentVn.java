/*
 * Shows client organisations in a list beside a department tree and a live search list, all fed
 * from the client and department data held in the shared Globals instance. Tapping a tree node
 * clears the visible client list and refills it with clients whose sales area matches the division
 * of every department whose tree string contains the tapped one. Typing in the search box hides
 * the tree panel and shows a filtered search list instead. Both adapters hold the same list
 * objects that this fragment clears and refills in place, so each change is followed by
 * notifyDataSetChanged. In choice mode a tapped client is returned to the host activity with
 * result code 100; otherwise the detail screen opens.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.client.detail.ClientOrgDetailActivity;
import com.dalnorex.sunjincnsfa.dept.DeptAdapter;
import com.dalnorex.sunjincnsfa.dept.lib.InMemoryTreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeBuilder;
import com.dalnorex.sunjincnsfa.dept.lib.TreeStateManager;
import com.dalnorex.sunjincnsfa.dept.lib.TreeViewList;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ClientOrgFragmentVn  extends Fragment implements AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher{

    private TreeViewList tvl_dept = null;
    private ListView lv_dept_user = null;
    private ListView lv_user_search = null;
    private EditText et_user_search = null;
    private LinearLayout ll_dept;

    private Globals mGlobals;

    private ClientOrgAdapter mClientAdapter;
    private ClientOrgSearchAdapter mClientSearchAdapter;

    /**
     * Backs mClientAdapter and is only ever cleared and refilled, never reassigned after initView,
     * so the adapter keeps seeing every change.
     */
    private ArrayList<ClientOrgData> clientOrgArr;
    /**
     * Backs mClientSearchAdapter in the same way; it is rebuilt on each non-blank keystroke.
     */
    private ArrayList<ClientOrgData> searchClientArr;

    private final int CHOICE_TYPE = 0;
    private final String DEPT_CATEGORY = "0";
    private final String USER_CATEGORY = "1";
    private DeptAdapter mDeptAdapter = null;
    private TreeStateManager<Long> mManager = null;
    /**
     * Passed to DeptAdapter as the number of tree levels it handles.
     */
    private final static int LEVEL_NUMBER = 8;

    /**
     * Read from the fragment arguments; when true, tapping a client returns it to the host
     * activity instead of opening its details.
     */
    private boolean mChoiceMode = false;

    /**
     * Result code the host activity receives with the chosen client's extras, both from a direct
     * list tap and from the confirmation dialog.
     */
    private final int RESULTCODE_CLIENT_CHOICE = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dept, null);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; a missing choiceMode key means browse mode.
        mChoiceMode = getArguments().getBoolean("choiceMode", false);
        initView(view);

        return view;
    }

    private void initView(View v){
        mGlobals = Globals.getInstance();

        ll_dept = (LinearLayout)v.findViewById(R.id.ll_dept);
        tvl_dept = (TreeViewList)v.findViewById(R.id.tvl_dept);
        lv_dept_user = (ListView)v.findViewById(R.id.lv_dept_user);
        et_user_search = (EditText)v.findViewById(R.id.et_user_search);
        lv_user_search = (ListView)v.findViewById(R.id.lv_user_search);

        et_user_search.setHint(getActivity().getResources().getString(R.string.client_search_hint));

        // Both lists are created before the adapters so that the adapters wrap these exact
        // instances.
        clientOrgArr = new ArrayList<>();
        searchClientArr = new ArrayList<>();

        lv_dept_user.requestFocusFromTouch();
        et_user_search.addTextChangedListener(this);

        // Copies the entries into a separate list, so clearing clientOrgArr later does not empty
        // the global client list.
        for(int i = 0 ; i < mGlobals.getClientOrgList().size() ; i ++){
            clientOrgArr.add(mGlobals.getClientOrgList().get(i));
        }

        mClientAdapter = new ClientOrgAdapter(getActivity(), clientOrgArr);
        mClientSearchAdapter = new ClientOrgSearchAdapter(getActivity(), searchClientArr);
        lv_dept_user.setAdapter(mClientAdapter);
        lv_user_search.setAdapter(mClientSearchAdapter);

        // Build the department tree from department-category entries only
        mManager = new InMemoryTreeStateManager<>();
        // Node ids are indexes into the full department list, including the entries skipped by the
        // category filter. The level comes from getLvl, and a non-numeric value throws
        // NumberFormatException.
        final TreeBuilder<Long> treeBuilder = new TreeBuilder<>(mManager);
        for(int i = 0 ; i < mGlobals.getDeptData().size() ; i ++){
            if(mGlobals.getDeptData().get(i).getCategory().equals(DEPT_CATEGORY)){
                treeBuilder.sequentiallyAddNextNode((long)i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
            }
        }

        mDeptAdapter = new DeptAdapter(ClientOrgFragmentVn.this, mManager, LEVEL_NUMBER);
        mDeptAdapter.setOnUserListChangedListener(this);
        tvl_dept.setAdapter(mDeptAdapter);

        // Called with null so the collapse starts from the top of the tree and it first appears
        // folded.
        mManager.collapseChildren(null);

        registerForContextMenu(tvl_dept);

        lv_dept_user.setOnItemClickListener(this);
        lv_user_search.setOnItemClickListener(this);
    }

    /**
     * Reloads the full client list after the global data changes; the search results are only
     * redrawn, not re-filtered, until the next keystroke.
     */
    public void refreshClientList(){
        clientOrgArr.clear();

        for(int i = 0 ; i < mGlobals.getClientOrgList().size() ; i ++){
            clientOrgArr.add(mGlobals.getClientOrgList().get(i));
        }

        mClientAdapter.notifyDataSetChanged();
        mClientSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Substring match on the tree string: any department whose tree value contains the tapped one
     * is picked, not just the tapped department itself. Each match appends its clients through
     * user().
     */
    private void dept(String tree){
        Log.e("DEVLOG", "dept = " + tree);
        for(int i = 0 ;  i < mGlobals.getDeptData().size() ; i ++){
            if (mGlobals.getDeptData().get(i).getTree().contains(tree)){
                Log.e("DEVLOG", "mGlobals.getDeptData().get(i) = " + mGlobals.getDeptData().get(i).getName());
                user(mGlobals.getDeptData().get(i).getDivision());
            }
        }
    }

    /**
     * Appends and never clears: the caller empties clientOrgArr first, and each matching
     * department adds its own clients on top of the earlier ones.
     */
    private void user(String divisionCode){
        Log.e("DEVLOG", "user = " + divisionCode);
        ArrayList<ClientOrgData> subClientArr = new ArrayList<>();

        for(int i = 0 ; i < mGlobals.getClientOrgList().size() ; i ++){
            if(divisionCode.equals(mGlobals.getClientOrgList().get(i).getSalesArea())){
                subClientArr.add(mGlobals.getClientOrgList().get(i));
            }
        }

        if(subClientArr.size() > 0) for(int n = 0 ;  n < subClientArr.size(); n ++) clientOrgArr.add(subClientArr.get(n));

        mClientAdapter.notifyDataSetChanged();
        // Scrolls back to the first row after each append.
        lv_dept_user.setSelection(0);
    }

    @Override
    public void onUserListChange(int position) {
        clientOrgArr.clear();

        Log.e("DEVLOG", "onUserListChange = " + position);

        keypadHide();
        if(clientOrgArr.size() == 0){
            dept(mGlobals.getDeptData().get(position).getTree());
        }

        // Sorted once, after all departments have appended, so the merged result follows
        // SortUtil.clientOrgComparator rather than department order.
        Collections.sort(clientOrgArr, SortUtil.clientOrgComparator);
        mClientAdapter.notifyDataSetChanged();

    }

    /**
     * Uses the search box's window token because that field is where the keyboard is opened.
     */
    private void keypadHide(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_user_search.getWindowToken(), 0);
    }

    /**
     * Confirmation dialog shown for a search hit in choice mode. It reuses the logout dialog
     * layout and its buttons: cancel only dismisses, while OK sets the result on the given
     * activity and finishes it.
     */
    public class ChoiceSubmitDialog extends Dialog implements View.OnClickListener{
        private Activity mAct;
        private ClientOrgData mData;

        private TextView tv_dialog_msg;
        private Button btn_pofile_logout_ok, btn_pofile_logout_cancel;

        public ChoiceSubmitDialog(Activity mAct, ClientOrgData mData){
            super(mAct);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background, so only what the layout itself draws is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside taps are ignored, so the user has to press OK or cancel.
            setCanceledOnTouchOutside(false);
            this.mAct = mAct;
            this.mData = mData;

            setContentView(R.layout.dialog_logout);

            tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
            btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
            btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
            btn_pofile_logout_ok.setOnClickListener(this);
            btn_pofile_logout_cancel.setOnClickListener(this);

            tv_dialog_msg.setText("'" + this.mData.getClientName());
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_pofile_logout_ok: {
                    dismiss();

                    Intent intent = new Intent();
                    // The extras on this path are clientCode, clientName and cdStop only.
                    intent.putExtra("clientCode", mData.getOrgNo());
                    intent.putExtra("clientName", mData.getClientName());
                    intent.putExtra("cdStop", mData.getCdStop());
                    mAct.setResult(RESULTCODE_CLIENT_CHOICE, intent);
                    mAct.finish();
                }
                break;
                case R.id.btn_pofile_logout_cancel: {
                    dismiss();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("DEVLOG", "onItemClick");
        keypadHide();

        switch(parent.getId()){
            case R.id.lv_dept_user: {
                // Choice mode on the department list returns at once, without the confirmation
                // dialog used for search hits.
                if(mChoiceMode){
                    Intent intent = new Intent();
                    intent.putExtra("clientCode", clientOrgArr.get(position).getOrgNo());
                    intent.putExtra("orgNo", clientOrgArr.get(position).getOrgNo());
                    intent.putExtra("custNo", clientOrgArr.get(position).getCustNo());
                    intent.putExtra("clientName", clientOrgArr.get(position).getClientName());
                    intent.putExtra("cdStop", clientOrgArr.get(position).getCdStop());
                    getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
                    getActivity().finish();
                } else {
                    // The detail screen receives the org numbers of every visible client plus the
                    // tapped one. For example, with three clients shown and the second one tapped,
                    // clientCodeList holds all three org numbers and clientCode is the second.
                    ArrayList<String> clientCodeList = new ArrayList<>();
                    clientCodeList.clear();

                    Log.e("DEVLOG", "SIZE = " + clientOrgArr.size());

                    for(int i = 0 ; i < clientOrgArr.size() ; i ++){
                        clientCodeList.add(clientOrgArr.get(i).getOrgNo());
                    }

                    Log.e("DEVLOG", "clientOrgArr.get(position) = " + clientOrgArr.get(position).getClientName());

                    Intent intent = new Intent(getActivity(), ClientOrgDetailActivity.class);
                    intent.putStringArrayListExtra("clientCodeList", clientCodeList);
                    // cdStop is always "1" on this path, whatever the client's own value.
                    intent.putExtra("cdStop", "1");
                    intent.putExtra("clientCode", clientOrgArr.get(position).getOrgNo());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_left);

                }
            }
            break;

            case R.id.lv_user_search: {
                if(mChoiceMode){
                    ChoiceSubmitDialog clientSubmitDialog = new ChoiceSubmitDialog(getActivity(), searchClientArr.get(position));
                    clientSubmitDialog.show();
                } else {
                    ArrayList<String> clientCodeList = new ArrayList<>();
                    clientCodeList.clear();
                    for (int i = 0; i < searchClientArr.size(); i++) {
                        clientCodeList.add(searchClientArr.get(i).getOrgNo());
                    }

                    Intent intent = new Intent(getActivity(), ClientOrgDetailActivity.class);
                    intent.putStringArrayListExtra("clientCodeList", clientCodeList);
                    intent.putExtra("cdStop", "1");
                    intent.putExtra("clientCode", searchClientArr.get(position).getOrgNo());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                }
            }
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!TextUtils.isEmpty(s.toString().trim())){
            searchClientArr.clear();
            // INVISIBLE keeps the tree panel's space in the layout while the search list is shown.
            ll_dept.setVisibility(View.INVISIBLE);
            lv_user_search.setVisibility(View.VISIBLE);

            // Match against name, CEO, phone, tel, address or org number
            for(int i = 0 ; i < mGlobals.getClientOrgList().size() ; i ++){
                // The else-if chain stops at the first matching field, so a client that matches on
                // both name and phone is added only once. Both sides are upper-cased, so Latin
                // letters match regardless of case.
                if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getClientName().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
                else if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getCeoName().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
                else if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getPhone().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
                else if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getTel().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
                else if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getAddress().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
                else if(ChosungSearchUtil.matchString(mGlobals.getClientOrgList().get(i).getOrgNo().toUpperCase(), s.toString().toUpperCase())){
                    searchClientArr.add(mGlobals.getClientOrgList().get(i));
                }
            }

            mClientSearchAdapter.notifyDataSetChanged();
        } else {
            ll_dept.setVisibility(View.VISIBLE);
            lv_user_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
