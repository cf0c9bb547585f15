/*
 * One page of the detail pager, rebuilt from its arguments rather than from the list it was
 * created from. create stores the page index, user id and normal flag, and onCreate uses them to
 * look the user up again in the Globals map the flag selects. onCreateView inflates the layout,
 * and initView fills in the user's fields, resolves the parent department name and dims buttons
 * that have no number behind them. onClick turns each button into an action: dial, SMS, the user's
 * schedule screen, a new device contact, or an SMS that carries the details.
 */
package com.dalnorex.sunjincnsfa.dept.detail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.ActiveOtherActivity;
import com.dalnorex.sunjincnsfa.dept.data.DeptData;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

/**
 * One detail page for the user at index "page" of the list handed to create, kept by user id. It
 * shows team, parent department, numbers and email, plus buttons to dial, text, save or share.
 */
public class UserDetailFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Read from the arguments in onCreate.
     */
    private int mPageNumber;
    private RelativeLayout rl_activities;
    private TextView tv_team_name, tv_commend_name, tv_detail_mobile,
            tv_detail_call, tv_detail_email;
    private Button btn_mobile, btn_sms, btn_call, btn_schedule, btn_my_phone_save, btn_user_info_export;
    private UserData mUser;
    /**
     * Passed to ActiveOtherActivity when the schedule button is tapped.
     */
    private String mUserId;
    /**
     * Picks both the user map and the department list, and hides the activities block when true.
     */
    private boolean mNormal;
    private Globals mGlobals;

    /**
     * The page index, the user's id and the normal flag go into the arguments bundle, so each page
     * looks its user up again in the matching Globals user map, also when it is recreated.
     */
    public static UserDetailFragment create(int pageNumber, ArrayList<UserData> arrUser, boolean normal) {
        UserDetailFragment fragment = new UserDetailFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        // Only the id is stored, not the UserData; pageNumber must be a valid index into arrUser,
        // or get throws IndexOutOfBoundsException.
        args.putString("userId", arrUser.get(pageNumber).getUserId());
        // 일반직원 뷰
        args.putBoolean("normal", normal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt("page");
        mNormal = getArguments().getBoolean("normal");
        mGlobals = Globals.getInstance();
        // The user must still be in the user map (it is empty after the process was killed).
        mUser = (mNormal ? mGlobals.getUserNormalDataMap() : mGlobals.getUserDataMap()).get(getArguments().getString("userId"));
        // mUserId is copied from the looked-up user, so it equals the id stored in the arguments.
        mUserId = mUser.getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        // Inflated with no parent; the ViewPager attaches and sizes the returned view.
        rootView = inflater.inflate(R.layout.fragment_user_detail, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        rl_activities = (RelativeLayout) v.findViewById(R.id.rl_activities);
        // General-staff pages hide the rl_activities block; the other views show it.
        if (mNormal) {
            rl_activities.setVisibility(View.GONE);
        } else {
            rl_activities.setVisibility(View.VISIBLE);
        }

        tv_team_name = (TextView) v.findViewById(R.id.tv_team_name);
        tv_commend_name = (TextView) v.findViewById(R.id.tv_commend_name);
        tv_detail_mobile = (TextView) v.findViewById(R.id.tv_detail_mobile);
        tv_detail_call = (TextView) v.findViewById(R.id.tv_detail_call);
        tv_detail_email = (TextView) v.findViewById(R.id.tv_detail_email);
        btn_mobile = (Button) v.findViewById(R.id.btn_mobile);
        btn_sms = (Button) v.findViewById(R.id.btn_sms);
        btn_call = (Button) v.findViewById(R.id.btn_call);
        btn_schedule = (Button) v.findViewById(R.id.btn_schedule);
        btn_my_phone_save = (Button) v.findViewById(R.id.btn_my_phone_save);
        btn_user_info_export = (Button) v.findViewById(R.id.btn_user_info_export);

        btn_mobile.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_schedule.setOnClickListener(this);
        btn_my_phone_save.setOnClickListener(this);
        btn_user_info_export.setOnClickListener(this);

        String commend_name = "";
        // Two-step lookup. Find the department whose division equals the user's division, then
        // take the name of the department whose division equals that one's parent_division.
        // Example: user in D2, D2's parent D1, so the D1 name is shown. The last match wins, and
        // the value stays empty if nothing matches. The general org chart's people are looked up
        // in its own department list.
        ArrayList<DeptData> deptData = mNormal ? mGlobals.getDeptNormalData() : mGlobals.getDeptData();
        for (int i = 0; i < deptData.size(); i++) {
            if (mUser.getDivision().equals(deptData.get(i).getDivision())) {
                for (int j = 0; j < deptData.size(); j++) {
                    if (deptData.get(i).getParent_division().equals(deptData.get(j).getDivision())) {
                        commend_name = deptData.get(j).getName();
                    }
                }
            }
        }

        // The team field shows getName, and the person's own name comes from getUserNm elsewhere.
        tv_team_name.setText(mUser.getName());
        tv_commend_name.setText(commend_name);
        tv_detail_mobile.setText(mUser.getPhone());
        tv_detail_call.setText(mUser.getBizCall());
        tv_detail_email.setText(mUser.getEmail());

        // 정보가 없는 경우 흐린처리
        if (TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
            btn_mobile.setAlpha(0.5f);
            btn_sms.setAlpha(0.5f);
        }
        if (TextUtils.isEmpty(tv_detail_call.getText().toString())) {
            btn_call.setAlpha(0.5f);
        }
    }

    /**
     * 단말기에 주소록 저장
     */
    private void saveUserInfo() {

        // An empty RawContacts row is inserted first to get its id, then each non-empty field
        // becomes a Data row linked to that id with its MIME type. Empty fields are skipped, so a
        // user with only an email gets a contact holding just that row. Any exception is printed
        // and the success toast is skipped, and rows inserted before the failure stay in place.
        try {
            ContentValues values = new ContentValues();

            Uri rawContactUri = getActivity().getContentResolver().insert(
                    RawContacts.CONTENT_URI, values);
            // parseId reads the numeric id at the end of the returned content URI, and every Data
            // row below refers to it.
            long rawContactId = ContentUris.parseId(rawContactUri);

            // 이름
            if (!TextUtils.isEmpty(mUser.getUserNm())) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                // The whole name goes into GIVEN_NAME, with no family-name split.
                values.put(StructuredName.GIVEN_NAME,
                        mUser.getUserNm());
                getActivity().getContentResolver().insert(Data.CONTENT_URI,
                        values);
            }
            // 회사전화
            if (!TextUtils.isEmpty(mUser.getBizCall())) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, mUser.getBizCall());
                // The office number is saved as a work phone, the mobile number below as a mobile
                // phone, and the email as a work email.
                values.put(Phone.TYPE, Phone.TYPE_WORK);
                getActivity().getContentResolver().insert(Data.CONTENT_URI,
                        values);
            }
            // 사외전화
            if (!TextUtils.isEmpty(mUser.getPhone())) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, mUser.getPhone());
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                getActivity().getContentResolver().insert(Data.CONTENT_URI,
                        values);
            }
            // 이메일
            if (!TextUtils.isEmpty(mUser.getEmail())) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.DATA, mUser.getEmail());
                values.put(Email.TYPE, Email.TYPE_WORK);
                getActivity().getContentResolver().insert(Data.CONTENT_URI,
                        values);
            }

            Toast.makeText(getActivity(), R.string.save_complet,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SMS body starts with the name, then adds the office number, mobile number and email,
     * each on its own line and only if its length is above zero. Example: name "A", office "02-1",
     * empty mobile and email "a@b" give "A\n02-1\na@b".
     */
    private void exportData() {
        // An "smsto:" URI with no number leaves the recipient to the user, and the text travels in
        // the "sms_body" extra.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

        StringBuffer sb = new StringBuffer();
        sb.append(mUser.getUserNm());
        if (mUser.getBizCall().length() > 0) {
            sb.append("\n" + mUser.getBizCall());
        }
        if (mUser.getPhone().length() > 0) {
            sb.append("\n" + mUser.getPhone());
        }
        if (mUser.getEmail().length() > 0) {
            sb.append("\n" + mUser.getEmail());
        }

        sendIntent.putExtra("sms_body", sb.toString());
        startActivity(sendIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mobile:
                if (!TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
                    // ACTION_DIAL opens the dialer with the number filled in and waits for the
                    // user to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_detail_mobile.getText().toString()));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_sms:
                if (!TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
                    // Opens a messaging app addressed to the mobile number, with an empty body.
                    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tv_detail_mobile.getText().toString()));
                    startActivity(sms_intent);
                } else {
                    Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_call:
                if (!TextUtils.isEmpty(tv_detail_call.getText().toString())) {
                    Intent call_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_detail_call.getText().toString()));
                    startActivity(call_intent);
                } else {
                    Toast.makeText(getActivity(), R.string.biz_call_null, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_schedule: {
                // Opens the schedule screen for this page's user, keyed by mUserId.
                Intent intent = new Intent(getActivity(), ActiveOtherActivity.class);
                intent.putExtra("userId", mUserId);
                startActivity(intent);
                // Must follow startActivity so that it sets the slide animation for this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            break;

            case R.id.btn_my_phone_save:
                saveUserInfo();
                break;

            case R.id.btn_user_info_export:
                exportData();
                break;
        }
    }
}
