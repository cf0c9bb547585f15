/*
 * The activity is a form for creating or editing a sales target customer and sending it to the
 * server. onCreate decides the mode from intent extras. initView then binds the views and, when
 * editing, fills the form from the matching entry in the Globals target list, along with that
 * entry's area codes and sales stage. The area and sales-stage pickers are ClientCodeDialog
 * instances that write the chosen codes straight into this activity's fields, and the date picker
 * writes mSelectDate. On save, the required fields are checked and a spinner is shown; addClient
 * then posts to the insert or update path, and addClientJsonParser closes the spinner and finishes
 * with result 100 on "0000".
 */
package com.dalnorex.sunjincnsfa.client.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.ClientAreaAdapter;
import com.dalnorex.sunjincnsfa.client.data.ClientAreaData;
import com.dalnorex.sunjincnsfa.client.data.ClientCodeData;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ClientAddModifyActivity extends Activity implements View.OnClickListener {

    /**
     * Both paths are appended to Globals.hostUrl in addClient; the update path is used only when
     * mCustNo is non-empty.
     */
    private final String CLIENT_ADD_URL = "/project/customer/mobile/customerTargetInsert.do";
    private final String CLIENT_MODIFY_URL = "/project/customer/mobile/customerTargetUpdate.do";

    /**
     * Passed to setResult when the server reports success, just before finish.
     */
    private final int RESULTCODE_CLIENT_MODIFY = 100;

    private PreferenceUtil mPreference;
    private ProgressDialog mProgress;
    private Globals mGlobals;

    private Calendar mCalendar;

    /**
     * The three grouping codes and mArea come from one ClientAreaData entry: either the area
     * dialog's pick or, in modify mode, the area-list entry whose sales area matches the
     * customer's. Until then they stay empty strings, and they are sent as is.
     */
    private String mSalesGroup = "";
    private String mWorkplace = "";
    private String mSalesGrp = "";
    private String mArea = "";
    /**
     * Holds the grade code of the chosen sales stage, sent as sales_proc, while
     * tv_client_company_process shows its grade name.
     */
    private String mSalesProc = "";
    /**
     * Only the value "3" lets the area dialog open. A new customer starts at "3"; a modified one
     * takes its value from the stored entry.
     */
    private String mCdStop = "3";

    private LinearLayout ll_client_area, ll_client_company_target, ll_client_company_process;

    private TextView tv_client_detail_title, tv_client_area, tv_client_company_target, tv_client_company_process;

    private EditText et_client_company, et_client_company_ceo, et_client_company_scale, et_client_company_before,
            et_client_company_before_terms, et_client_company_needs, et_client_company_address,
            et_client_company_tel, et_client_company_phone, et_client_company_mail, et_client_company_fax;

    /**
     * Filled from the intent only in modify mode. A non-empty mCustNo is what later switches
     * addClient to the update URL and adds the three identifiers.
     */
    private String mModifyClientCode, mCOrgNo, mCustNo;

    private Button btn_client_save;
    /**
     * The month is kept 1-based, as read from the yyyyMMdd string, so the date picker is opened
     * with mMonth-1.
     */
    private int mYear, mMonth, mDay;

    /**
     * The target date as an eight-digit yyyyMMdd string; it is sent as date_t and sliced to show
     * yyyy.MM.dd.
     */
    private String mSelectDate;

    private boolean mModify = false;

    /**
     * The picker reports a 0-based month, hence m + 1 in the string. For month index 2 and day 7
     * the string ends in "0307", mMonth becomes 3 and mDay 7. The next opening passes mMonth-1,
     * that is 2, back to the picker, so it reopens on the chosen day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            // In modify mode the calendar is not created in initView
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            mCalendar.set(Calendar.YEAR, y);
            mCalendar.set(Calendar.MONTH, m);
            mCalendar.set(Calendar.DAY_OF_MONTH, d);

            mSelectDate = String.format("%d", y) + String.format("%02d", (m + 1)) + String.format("%02d", d);

            // Reading the fields back from the string keeps them in the same 1-based form that
            // initView produces.
            mYear = Integer.parseInt(mSelectDate.substring(0,4));
            mMonth = Integer.parseInt(mSelectDate.substring(4,6));
            mDay = Integer.parseInt(mSelectDate.substring(6,8));

            tv_client_company_target.setText(mSelectDate.substring(0, 4) + "." + mSelectDate.substring(4, 6) + "." + mSelectDate.substring(6, 8));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_add);

        mGlobals = Globals.getInstance();
        mPreference = PreferenceUtil.getInstance(this);

        // Any one of the three extras being non-empty is enough for modify mode; all three are
        // then stored, even if some are null.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("modifyClientCode")) || !TextUtils.isEmpty(getIntent().getStringExtra("modifyCOrgNo")) || !TextUtils.isEmpty(getIntent().getStringExtra("modifyCustNo"))){ // 파라메터가 넘어오면 수정모드로 프로그램 시작
            mModify = true;
            mModifyClientCode = getIntent().getStringExtra("modifyClientCode");
            mCOrgNo = getIntent().getStringExtra("modifyCOrgNo");
            mCustNo = getIntent().getStringExtra("modifyCustNo");
        }

        initView();
    }

    /**
     * Binds every view and attaches the listeners, then fills the form: today's date for a new
     * customer, or the stored values for an existing one. It ends by setting mYear, mMonth and
     * mDay for the date picker.
     */
    private void initView(){
        ll_client_area = (LinearLayout)findViewById(R.id.ll_client_area);
        ll_client_company_target = (LinearLayout)findViewById(R.id.ll_client_company_target);
        ll_client_company_process = (LinearLayout)findViewById(R.id.ll_client_company_process);

        tv_client_detail_title = (TextView)findViewById(R.id.tv_client_detail_title);
        tv_client_area = (TextView)findViewById(R.id.tv_client_area);
        tv_client_company_target = (TextView)findViewById(R.id.tv_client_company_target);
        tv_client_company_process = (TextView)findViewById(R.id.tv_client_company_process);

        et_client_company = (EditText)findViewById(R.id.et_client_company);
        et_client_company_ceo = (EditText)findViewById(R.id.et_client_company_ceo);
        et_client_company_scale = (EditText)findViewById(R.id.et_client_company_scale);
        et_client_company_before = (EditText)findViewById(R.id.et_client_company_before);
        et_client_company_before_terms = (EditText)findViewById(R.id.et_client_company_before_terms);
        et_client_company_needs = (EditText)findViewById(R.id.et_client_company_needs);
        et_client_company_address = (EditText)findViewById(R.id.et_client_company_address);
        et_client_company_tel = (EditText)findViewById(R.id.et_client_company_tel);
        et_client_company_phone = (EditText)findViewById(R.id.et_client_company_phone);
        et_client_company_mail = (EditText)findViewById(R.id.et_client_company_mail);
        et_client_company_fax = (EditText)findViewById(R.id.et_client_company_fax);

        btn_client_save = (Button)findViewById(R.id.btn_client_save);

        // PhoneNumberFormattingTextWatcher reformats the number text as it is typed; the three
        // formatted strings are later sent without URL encoding.
        et_client_company_tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        et_client_company_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        et_client_company_fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        btn_client_save.setOnClickListener(this);
        ll_client_area.setOnClickListener(this);
        ll_client_company_target.setOnClickListener(this);
        ll_client_company_process.setOnClickListener(this);

        if(!mModify) {
            // mCalendar is created here only in add mode; the date listener creates it itself when
            // it is missing.
            mCalendar = Calendar.getInstance();
            // Calendar months are 0-based, so one is added before padding to two digits.
            mSelectDate = mCalendar.get(Calendar.YEAR) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
            tv_client_company_target.setText(mSelectDate.substring(0, 4) + "." + mSelectDate.substring(4, 6) + "." + mSelectDate.substring(6, 8));
        }else{
            tv_client_detail_title.setText(getResources().getString(R.string.target_customer_modify));
            btn_client_save.setText(getResources().getString(R.string.modify));
            // Every entry whose custNo equals mCustNo is copied into the form, and if more than
            // one matches, the last one's values remain. If none matches, the fields stay empty
            // and mSelectDate stays null.
            for(int i = 0; i < mGlobals.getClientTargetList().size(); i++){
                if(mGlobals.getClientTargetList().get(i).getCustNo().equals(mCustNo)){
                    et_client_company.setText(mGlobals.getClientTargetList().get(i).getClientName());
                    et_client_company_ceo.setText(mGlobals.getClientTargetList().get(i).getCeoName());
                    et_client_company_scale.setText(mGlobals.getClientTargetList().get(i).getScale());
                    et_client_company_before.setText(mGlobals.getClientTargetList().get(i).getNowCustomer());
                    et_client_company_before_terms.setText(mGlobals.getClientTargetList().get(i).getTerms());
                    et_client_company_needs.setText(mGlobals.getClientTargetList().get(i).getNeeds());
                    et_client_company_address.setText(mGlobals.getClientTargetList().get(i).getAddress());
                    et_client_company_tel.setText(mGlobals.getClientTargetList().get(i).getTel());
                    et_client_company_phone.setText(mGlobals.getClientTargetList().get(i).getPhone());
                    et_client_company_mail.setText(mGlobals.getClientTargetList().get(i).getEmail());
                    et_client_company_fax.setText(mGlobals.getClientTargetList().get(i).getFax());
                    mSelectDate = mGlobals.getClientTargetList().get(i).getTargetDate();
                    // The stored target date must have at least eight characters in yyyyMMdd
                    // order, or substring throws here.
                    tv_client_company_target.setText(mSelectDate.substring(0, 4) + "." + mSelectDate.substring(4, 6) + "." + mSelectDate.substring(6, 8));
                    tv_client_area.setText(mGlobals.getClientTargetList().get(i).getSalesAreaName());
                    // The stage list is searched by grade code for the name to display. With no
                    // match the process label stays empty, and save is refused until a stage is
                    // picked.
                    for(int k = 0; k < mGlobals.getClientSalesProcCodeList().size(); k++){
                        if(mGlobals.getClientSalesProcCodeList().get(k).getGradeCode().equals(mGlobals.getClientTargetList().get(i).getSalesProc())){
                            tv_client_company_process.setText(mGlobals.getClientSalesProcCodeList().get(k).getGradeName());
                        }
                    }
                    // The area list supplies the three grouping codes for the customer's sales
                    // area; with no match they keep their empty defaults.
                    for(int m = 0; m < mGlobals.getClientAreaList().size(); m++){
                        if(mGlobals.getClientAreaList().get(m).getSalesArea().equals(mGlobals.getClientTargetList().get(i).getSalesArea())){
                            mSalesGroup = mGlobals.getClientAreaList().get(m).getSalesGroup();
                            mWorkplace = mGlobals.getClientAreaList().get(m).getWorkplace();
                            mSalesGrp = mGlobals.getClientAreaList().get(m).getSalesGrp();
                        }
                    }

                    mSelectDate = mGlobals.getClientTargetList().get(i).getTargetDate();
                    mArea = mGlobals.getClientTargetList().get(i).getSalesArea();
                    mSalesProc = mGlobals.getClientTargetList().get(i).getSalesProc();
                    // The copied cd_stop value decides whether onClick will reopen the area picker
                    // for this customer.
                    mCdStop = mGlobals.getClientTargetList().get(i).getCdStop();
                }
            }
        }

        // Parsing needs mSelectDate to be an 8-digit yyyyMMdd string. In modify mode that holds
        // only if an entry with mCustNo was found above. Otherwise mSelectDate is still null, and
        // the date picker starts from today while the target date stays unchosen.
        if(mSelectDate == null) {
            Calendar today = Calendar.getInstance();
            mYear = today.get(Calendar.YEAR);
            mMonth = today.get(Calendar.MONTH) + 1;
            mDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            mYear = Integer.parseInt(mSelectDate.substring(0,4));
            mMonth = Integer.parseInt(mSelectDate.substring(4,6));
            mDay = Integer.parseInt(mSelectDate.substring(6,8));
        }

    }

    /**
     * Each call builds a fresh non-cancelable spinner and keeps it in mProgress, which addClient's
     * error path and addClientJsonParser dismiss.
     */
    private void getLoadingCircleDialog(String str) {
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(str);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * Builds the form parameters and sends them in the background. It runs after the spinner is
     * shown and relies on onClick's checks for the required fields.
     */
    private void addClient(){
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", mPreference.getUserCompanyId());
            params.put("sales_group", mSalesGroup);
            params.put("workplace", mWorkplace);
            params.put("sales_grp", mSalesGrp);
            params.put("sales_area", mArea);
            // Free-text fields are URL-encoded as UTF-8, while the codes, date, phone numbers and
            // mail address go out as typed.
            params.put("name", URLEncoder.encode(et_client_company.getText().toString(), "UTF-8"));
            params.put("ceo_name", URLEncoder.encode(et_client_company_ceo.getText().toString(), "UTF-8"));
            params.put("scale", URLEncoder.encode(et_client_company_scale.getText().toString(), "UTF-8"));
            params.put("now_customer", URLEncoder.encode(et_client_company_before.getText().toString(), "UTF-8"));
            params.put("terms", URLEncoder.encode(et_client_company_before_terms.getText().toString(), "UTF-8"));
            params.put("date_t", mSelectDate);
            params.put("sales_proc", mSalesProc);
            params.put("needs", URLEncoder.encode(et_client_company_needs.getText().toString(), "UTF-8"));
            params.put("address", URLEncoder.encode(et_client_company_address.getText().toString(), "UTF-8"));
            params.put("tel", et_client_company_tel.getText().toString());
            params.put("phone", et_client_company_phone.getText().toString());
            params.put("fax", et_client_company_fax.getText().toString());
            params.put("email", et_client_company_mail.getText().toString());

            String url = CLIENT_ADD_URL;
            // An empty or null mCustNo keeps the insert URL. Otherwise the three identifiers from
            // the intent are added and the update URL is used.
            if(!TextUtils.isEmpty(mCustNo)){
                params.put("customer", mModifyClientCode);
                params.put("custno", mCustNo);
                params.put("corgno", mCOrgNo);
                url = CLIENT_MODIFY_URL;
            }
            // The reply is handed to the parser when it arrives; the progress dialog stays up
            // until then.
            HttpMultipartSender sender = new HttpMultipartSender(this, Globals.hostUrl + url, params, null) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    addClientJsonParser(result);
                }
            };
            // Three null Void arguments are passed through execute; the reply arrives in the
            // onPostExecute override above.
            sender.execute(new Void[]{null, null, null});
        } catch (Exception e) {
            e.printStackTrace();
            if(mProgress != null) mProgress.dismiss();
        }
    }

    /**
     * Handles the server's JSON reply: "0000" in resCd means success, and any other code shows the
     * server's resMsg.
     */
    private void addClientJsonParser(String result){
        // The progress dialog is dismissed on every reply, including send failures and error
        // replies, so the screen never stays locked.
        if(mProgress != null) mProgress.dismiss();
        try {
            // A missing reply, one that is not JSON, or one that lacks resCd shows the
            // server_response_null message.
            JSONObject jsonObject = new JSONObject(result);
            String resultCode;

            // Logged only after parsing succeeds, so replies that are not JSON never reach the
            // log.
            Log.e("DEVLOG", "Result = " + result);

            resultCode = jsonObject.getString("resCd");

            // On success the static MainActivity.mClientAddState flag is set and result 100 is
            // returned, the same for insert and update.
            if (resultCode.equals("0000")) {
                Toast.makeText(this, getResources().getString(R.string.complete_registration) , Toast.LENGTH_SHORT).show();
                MainActivity.mClientAddState = true;
                setResult(RESULTCODE_CLIENT_MODIFY);
                finish();

            } else{
                // If resMsg is missing, getString throws and the catch below shows the generic
                // message instead.
                Toast.makeText(this, jsonObject.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_client_area: // 영업지역 코드 검색창 팝업
                // Code 1 opens the area list with its search box, but only while mCdStop is "3".
                if(mCdStop.equals("3")) {
                    ClientCodeDialog clientCodeDialog = new ClientCodeDialog(this, 1);
                    clientCodeDialog.show();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.stop_client_sales_locale_not_changed), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_client_company_target: // DatePicker 팝업
                // mYear, mMonth and mDay always hold a date here, since initView falls back to
                // today when no target date is known.
                DatePickerDialog clientCompanyTargetDialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth-1, mDay);
                clientCompanyTargetDialog.setTitle(getResources().getString(R.string.target_day_choice));
                clientCompanyTargetDialog.setCanceledOnTouchOutside(false);
                clientCompanyTargetDialog.show();

                break;
            case R.id.ll_client_company_process: // 영업 단계 코드 검색창 팝업
                // Code 3 opens the sales stage list, which has no search box.
                ClientCodeDialog clientProcCodeDialog = new ClientCodeDialog(this, 3);
                clientProcCodeDialog.show();

                break;
            case R.id.btn_client_save:     // 고객 저장
                // The checks run in this order and stop at the first empty field, so only one
                // message shows per tap. The scale, prior customer, terms, address, tel, phone,
                // fax and mail fields are not checked.
                if(TextUtils.isEmpty(tv_client_area.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_sales_locale_choice), Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_client_company.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_client_company_name_input), Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_client_company_ceo.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_client_ceo_name_input), Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(tv_client_company_target.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_target_day_choice), Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(tv_client_company_process.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_sales_process_choice), Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_client_company_needs.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.please_needs_input), Toast.LENGTH_SHORT).show();
                }else {
                    getLoadingCircleDialog(getResources().getString(R.string.send_server));

                    // The 200 ms delay lets the progress dialog draw before addClient sends the
                    // request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addClient();
                        }
                    }, 200);
                }

                break;
        }
    }

    /**
     * A shared picker dialog whose mode is set by the constructor's code: 1 for sales areas, 3 for
     * sales stages. A selection is written straight into the enclosing activity's fields and
     * labels, and then the dialog closes.
     */
    public class ClientCodeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher  {

        /**
         * Any code other than 1 or 3 leaves the list without an adapter.
         */
        private int mCode = 0;
        private Activity mActivity;
        /**
         * The adapters are built on these lists, and onItemClick and the search filter index into
         * them directly.
         */
        private ArrayList<ClientAreaData> mAreaArr;
        private ArrayList<ClientCodeData> mSalesProcArr;

        private TextView tv_dialog_title;

        private EditText et_client_company_search;
        private Button btn_client_company_list_close;

        private ListView lv_client_company_list;

        private ClientAreaAdapter mClientAreaAdapter;
        private ClientCodeAdapter mClientCodeAdapter;

        public ClientCodeDialog(Activity a, int code) {
            super(a);

            mActivity = a;
            mCode = code;
            initDialog();
        }

        /**
         * Builds the title-less transparent window, binds views and listeners, and hides the
         * search box before initData decides whether to show it.
         */
        private void initDialog() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            setContentView(R.layout.dialog_client_company_choice);

            tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);

            et_client_company_search = (EditText)findViewById(R.id.et_client_company_search);

            btn_client_company_list_close = (Button)findViewById(R.id.btn_client_company_list_close);
            lv_client_company_list = (ListView)findViewById(R.id.lv_client_company_list);

            btn_client_company_list_close.setOnClickListener(this);
            lv_client_company_list.setOnItemClickListener(this);
            et_client_company_search.addTextChangedListener(this);

            // The search box is hidden by default, so onTextChanged, which needs mAreaArr, can
            // fire only in area mode.
            et_client_company_search.setVisibility(View.GONE);

            initData();
        }

        /**
         * Hides the soft keyboard for the search box's window.
         */
        private void keypadHide() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_client_company_search.getWindowToken(), 0);
        }

        private void initData() {
            switch (mCode) {
                case 1: // 영업지역 리스트 데이터 생성 및 셋팅
                    tv_dialog_title.setText(getResources().getString(R.string.sales_locale_choice));
                    et_client_company_search.setVisibility(View.VISIBLE);
                    et_client_company_search.setHint(getResources().getString(R.string.client_search_hint));

                    mAreaArr = new ArrayList<>();
                    // The list holds the same objects as the Globals area list, so clearing the
                    // selected flag here also clears it on the shared entries.
                    for(int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
                        mAreaArr.add(mGlobals.getClientAreaList().get(i));
                        mAreaArr.get(i).setSelected(false);
                    }

                    mClientAreaAdapter = new ClientAreaAdapter(mActivity, mAreaArr);
                    lv_client_company_list.setAdapter(mClientAreaAdapter);

                    break;
                case 3: // 고객 영업단계 리스트 데이터 생성 및 셋팅
                    tv_dialog_title.setText(getResources().getString(R.string.sales_process_choice));

                    mSalesProcArr = new ArrayList<>();
                    // The stage list is copied without touching any selection state.
                    for(int i = 0; i < mGlobals.getClientSalesProcCodeList().size(); i++){
                        mSalesProcArr.add(mGlobals.getClientSalesProcCodeList().get(i));
                    }

                    mClientCodeAdapter = new ClientCodeAdapter(mActivity, mSalesProcArr);
                    lv_client_company_list.setAdapter(mClientCodeAdapter);

                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_client_company_list_close: // 다이얼로그창 종료
                    dismiss();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)   {
            switch (mCode) {
                case 1: // 영업지역 리스트 아이템 클릭 이벤트
                    tv_client_area.setText(mAreaArr.get(position).getSalesAreaName());
                    mArea = mAreaArr.get(position).getSalesArea();
                    mSalesGroup = mAreaArr.get(position).getSalesGroup();
                    mWorkplace = mAreaArr.get(position).getWorkplace();
                    mSalesGrp = mAreaArr.get(position).getSalesGrp();

                    Log.e("DEVLOG", "mArea = " + mArea);
                    Log.e("DEVLOG", "mSalesGroup = " + mSalesGroup);
                    Log.e("DEVLOG", "mWorkplace = " + mWorkplace);
                    Log.e("DEVLOG", "mSalesGrp = " + mSalesGrp);

                    break;
                case 3: // 고객 영업단계 리스트 아이템 클릭 이벤트
                    tv_client_company_process.setText(mSalesProcArr.get(position).getGradeName());
                    mSalesProc = mSalesProcArr.get(position).getGradeCode();

                    break;
            }

            // The dialog closes after any row click, in either mode.
            dismiss();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mAreaArr.clear();
            for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
                if(ChosungSearchUtil.matchString(mGlobals.getClientAreaList().get(i).getSalesAreaName().toUpperCase(), s.toString().toUpperCase())){
                    mAreaArr.add(mGlobals.getClientAreaList().get(i));
                } else if(ChosungSearchUtil.matchString(mGlobals.getClientAreaList().get(i).getSalesGroupName().toUpperCase(), s.toString().toUpperCase())){
                    mAreaArr.add(mGlobals.getClientAreaList().get(i));
                } else if(ChosungSearchUtil.matchString(mGlobals.getClientAreaList().get(i).getSalesGrpName().toUpperCase(), s.toString().toUpperCase())){
                    mAreaArr.add(mGlobals.getClientAreaList().get(i));
                } else if(ChosungSearchUtil.matchString(mGlobals.getClientAreaList().get(i).getWorkplaceName().toUpperCase(), s.toString().toUpperCase())){
                    mAreaArr.add(mGlobals.getClientAreaList().get(i));
                }
            }

            // The adapter was built on this same list in initData, so notifying it redraws the
            // filtered rows.
            mClientAreaAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
