/*
 * Customer profile screen that fills its labels from the first customer record in Globals and lets
 * the user change the password, pick a new sales group or log out. A password change arrives
 * through PasswordModifyDialog's callback and is posted to the server, and a success stores the
 * new password in preferences. A sales group change takes two steps: the inner dialog only records
 * the pick and shows it, then btn_client_area posts it. A successful group reply rebuilds the menu
 * data through LoginDataSetter, raises isSalesGrpChange in Globals and writes the new group into
 * the customer record.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.CustomerSalesGroupData;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.login.LoginDataSetter;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProfileSettingActivity extends Activity implements View.OnClickListener, PasswordModifyDialog.OnPasswordModifyListener {
    private LinearLayout ll_password_modify;
    private Button btn_logout, btn_client_area;
    private Globals mGlobals;
    private PreferenceUtil mPreference;

    /**
     * Paths relative to Globals.hostUrl. Each request URL is that host followed by one of these.
     */
    private final String MODIFY_SALES_GROUP_URL = "/sys/member/appCustSalesGroup.do";
    private final String MODIFY_PASSWORD_URL = "/sys/member/appCustPwChngAjax.do";

    /**
     * Both start as the current group and change when a row is picked in the dialog.
     */
    private String mChoiceSalesGrp, mChoiceSalesGrpNm;

    private TextView tv_client_area, tv_corperation_no, tv_phone_no, tv_mobile_phone_no, tv_fax_no, tv_email, tv_address, tv_client_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profile_setting);

        Globals.mActivityList.add(this);
        mPreference = PreferenceUtil.getInstance(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this);
    }

    /**
     * Expects getCustomerData() to hold at least one record, because every profile field and the
     * starting pending group are read from index 0.
     */
    private void initView() {
        mGlobals = Globals.getInstance();
        tv_client_area = (TextView) findViewById(R.id.tv_client_area);
        tv_corperation_no = (TextView) findViewById(R.id.tv_corperation_no);
        tv_phone_no = (TextView) findViewById(R.id.tv_phone_no);
        tv_mobile_phone_no = (TextView) findViewById(R.id.tv_mobile_phone_no);
        tv_fax_no = (TextView) findViewById(R.id.tv_fax_no);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_client_name = (TextView) findViewById(R.id.tv_client_name);

        btn_logout = (Button) findViewById(R.id.btn_logout);
        ll_password_modify = (LinearLayout) findViewById(R.id.ll_password_modify);
        btn_client_area = (Button)findViewById(R.id.btn_client_area);

        btn_client_area.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        ll_password_modify.setOnClickListener(this);
        // The area label and the button do different jobs: the label opens the picker, and the
        // button sends whatever pick is pending.
        tv_client_area.setOnClickListener(this);

        // 프로필 데이터 세팅
        tv_client_area.setText(mGlobals.getCustomerData().get(0).getSalesGrpNm());
        tv_corperation_no.setText(mGlobals.getCustomerData().get(0).getCorperationNo());
        tv_phone_no.setText(mGlobals.getCustomerData().get(0).getTel());
        tv_mobile_phone_no.setText(mGlobals.getCustomerData().get(0).getPhone());
        tv_fax_no.setText(mGlobals.getCustomerData().get(0).getFax());
        tv_email.setText(mGlobals.getCustomerData().get(0).getEmail());
        tv_address.setText(mGlobals.getCustomerData().get(0).getAddress());
        tv_client_name.setText(mGlobals.getCustomerData().get(0).getName());

        // Because the pending choice starts at the current group, pressing btn_client_area before
        // picking anything resends the present group.
        mChoiceSalesGrp = mGlobals.getCustomerData().get(0).getSalesGrp();
        mChoiceSalesGrpNm = mGlobals.getCustomerData().get(0).getSalesGrpNm();
    }

    /**
     * Sends the new password; the response is handled when the task finishes.
     */
    private void sendPasswordModify(final String password) {
        HttpMultipartSender task;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_pwd", password);
        task = new HttpMultipartSender(this, Globals.hostUrl + MODIFY_PASSWORD_URL, paramMap, null) {
            @Override
            protected void onPostExecute(String resultString) {
                super.onPostExecute(resultString);
                // On failure, resultString is null and the "no response" toast is shown.
                if(!TextUtils.isEmpty(resultString)) {
                    Log.e("SONG", "resultString = " + resultString);
                    try {
                        JSONObject jsonResult  = new JSONObject(resultString);
                        // get throws JSONException when resCd is missing. That is caught below and
                        // only prints the stack trace, with no toast. An empty resCd also shows
                        // nothing.
                        if (!TextUtils.isEmpty(jsonResult.get("resCd").toString())) {
                            String resultCode = jsonResult.get("resCd").toString();
                            // "0000" is the success code, and any other code shows the server's
                            // resMsg. On success the stored user password is replaced with the one
                            // just sent.
                            if (resultCode.equals("0000")) {
                                PreferenceUtil.getInstance(CustomerProfileSettingActivity.this).putUserPw(password);
                                Toast.makeText(CustomerProfileSettingActivity.this, R.string.modify_complet, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CustomerProfileSettingActivity.this, jsonResult.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CustomerProfileSettingActivity.this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The three nulls fill the execute varargs, since the URL and parameters were already
        // given to the constructor.
        task.execute(null, null, null);
    }

    @Override
    public void onPasswordModify(String password) {
        sendPasswordModify(password);
    }

    private void sendSalesGrp() {
        HttpMultipartSender task;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Sends the pending choice, which is still the current group if no row was picked.
        paramMap.put("sales_group", mChoiceSalesGrp);
        // The group sent is the one recorded, even if another is picked while the reply is awaited.
        final String salesGrp = mChoiceSalesGrp, salesGrpNm = mChoiceSalesGrpNm;
        task = new HttpMultipartSender(this, Globals.hostUrl + MODIFY_SALES_GROUP_URL, paramMap, null) {
            @Override
            protected void onPostExecute(String resultString) {
                super.onPostExecute(resultString);
                LoginDataSetter loginDataSetter;
                if(!TextUtils.isEmpty(resultString)) {
                    Log.e("SONG", "resultString = " + resultString);
                    try {
                        JSONObject jsonResult  = new JSONObject(resultString);

                        if (!TextUtils.isEmpty(jsonResult.get("resCd").toString())) {
                            String resultCode = jsonResult.get("resCd").toString();
                            if (resultCode.equals("0000")) {
                                // Menu data is cleared before parsing, so the menuList entries
                                // from the reply replace the old menus rather than being added
                                // beside them.
                                mGlobals.getMenuData().clear();
                                loginDataSetter = new LoginDataSetter(CustomerProfileSettingActivity.this, mGlobals);
                                JSONArray menuJsonArray = jsonResult.getJSONArray("menuList");
                                for(int i = 0; i < menuJsonArray.length(); i++) {
                                    loginDataSetter.setArrMenu(menuJsonArray.getJSONObject(i));
                                }
                                // Raised on every successful change and not cleared anywhere in
                                // this class.
                                mGlobals.isSalesGrpChange = true;
                                // 영업그룹 변경 성공
                                mGlobals.getCustomerData().get(0).setSalesGrp(salesGrp);
                                mGlobals.getCustomerData().get(0).setSalesGrpNm(salesGrpNm);
                                Toast.makeText(CustomerProfileSettingActivity.this, getResources().getString(R.string.changed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CustomerProfileSettingActivity.this, jsonResult.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CustomerProfileSettingActivity.this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute(null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                LogoutDialog logoutDialog = new LogoutDialog(CustomerProfileSettingActivity.this);
                logoutDialog.show();
                break;
            case R.id.ll_password_modify:
                // A new dialog is made on each tap, with this activity as its listener, so
                // onPasswordModify receives the entered password.
                PasswordModifyDialog passwordModifyDialog = new PasswordModifyDialog(this);
                passwordModifyDialog.setOnPasswordModifyListener(this);
                passwordModifyDialog.show();
                break;
            case R.id.tv_client_area:
                // The picker is built fresh on each tap, so it lists the sales group data Globals
                // holds at that moment.
                CustomerSaelsGroupDialog customerSaelsGroupDialog = new CustomerSaelsGroupDialog(this);
                customerSaelsGroupDialog.show();
                break;
            case R.id.btn_client_area:
                sendSalesGrp();
                break;
        }
    }

    /**
     * Non-static so it can write the outer activity's pending group fields and area label. Picking
     * a row only changes that pending state; nothing is sent until btn_client_area is pressed.
     */
    public class CustomerSaelsGroupDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
        private ArrayList<CustomerSalesGroupData> mAreaArr;
        private EditText et_client_company_search;
        private ListView lv_client_company_list;
        private Button btn_client_company_list_close;
        private TextView tv_dialog_title;
        private CustomerSalesGroupAdapter mCustomerSaelsGroupAdapter;
        private Activity mActivity;

        public CustomerSaelsGroupDialog(Activity activity) {
            super(activity);
            this.mActivity = activity;
            initDialog();
        }

        private void initDialog() {
            // Must come before setContentView, because a window feature cannot be requested once
            // content is set. The transparent drawable replaces the default dialog background.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A tap outside does not close the picker; the close button or a row tap does.
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.dialog_client_company_choice);

            tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
            et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
            btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
            lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

            btn_client_company_list_close.setOnClickListener(this);
            lv_client_company_list.setOnItemClickListener(this);

            // This picker offers no filtering, so the layout's search box is hidden.
            et_client_company_search.setVisibility(View.GONE);

            initData();
        }

        private void initData() {
            tv_dialog_title.setText(getResources().getString(R.string.sales_locale_choice));
            // Shallow copy of the Globals list. Later changes to that list do not alter this
            // dialog's rows, but the data objects themselves are shared.
            mAreaArr = new ArrayList<CustomerSalesGroupData>();
            for(int i = 0 ; i < mGlobals.getCustomerSaelsGrpData().size(); i++) {
                mAreaArr.add(mGlobals.getCustomerSaelsGrpData().get(i));
            }
            mCustomerSaelsGroupAdapter = new CustomerSalesGroupAdapter(mActivity, mAreaArr);
            lv_client_company_list.setAdapter(mCustomerSaelsGroupAdapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_client_company_list_close:
                    dismiss();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mAreaArr, the same list the adapter draws from, so the tapped row
            // is the group recorded.
            mChoiceSalesGrp = mAreaArr.get(position).getSalesGrp();
            mChoiceSalesGrpNm = mAreaArr.get(position).getSalesGrpNm();
            tv_client_area.setText(mChoiceSalesGrpNm);
            dismiss();
        }
    }
}
