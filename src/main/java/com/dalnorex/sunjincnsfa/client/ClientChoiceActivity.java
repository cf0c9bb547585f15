/*
 * Shows the client organisation list and the target list as two swipeable pages, both opened in
 * choice mode, under two tab headers and beside a close button. Page positions and tab constants
 * are the same numbers, so the pager callback, the header taps and tabClick all share one integer,
 * mTapState, to keep the header styling in step with the visible page. Client data lives in shared
 * lists on the Globals singleton. The activity fetches it once when those lists are empty, fetches
 * it again after a client has been added, and then asks both pages to refresh.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientDataImport;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientChoiceActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewpager;
    private RelativeLayout rl_customer;
    private RelativeLayout rl_provider;
    private TextView tv_customer;
    private TextView tv_provider;
    private Button btn_client_choice_close;

    private ArrayList<Fragment> mFragmentList;
    private ClientOrgFragmentVn mClientOrgFragment;
    private ClientTargetFragmentVn mClientTargetFragment;

    private ProgressDialog mProgress;

    private Globals mGlobals;

    private final int TAP_CUSTOMER_CLIENT = 0; // 거래처목록 탭
    private final int TAP_PROVIDER_CLIENT = 1; // 대상처목록 탭
    /**
     * The first tab is the start state, and tabClick is not called at start, so the headers keep
     * the layout's own styling until the tab first changes.
     */
    private int mTapState = TAP_CUSTOMER_CLIENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_choice);

        // Both pages get a choiceMode flag of true through their arguments, where ClientFragment
        // builds the same pages with false.
        mClientOrgFragment = new ClientOrgFragmentVn();
        Bundle bundle1 = new Bundle(1);
        bundle1.putBoolean("choiceMode", true);
        mClientOrgFragment.setArguments(bundle1);

        mClientTargetFragment = new ClientTargetFragmentVn();
        Bundle bundle2 = new Bundle(1);
        bundle2.putBoolean("choiceMode", true);
        mClientTargetFragment.setArguments(bundle2);

        mGlobals = Globals.getInstance();

        initView();
    }

    /**********************************************************************************
     * - 초기화 함수
     **********************************************************************************/
    private void initView() {
        mFragmentList = new ArrayList<>();
        // Adding by index works only in this order, 0 then 1; the pager reads pages by position
        // from this list, so each page's position equals its tab constant.
        mFragmentList.add(TAP_CUSTOMER_CLIENT, mClientOrgFragment);
        mFragmentList.add(TAP_PROVIDER_CLIENT, mClientTargetFragment);

        rl_customer = (RelativeLayout)findViewById(R.id.rl_customer);
        rl_provider = (RelativeLayout)findViewById(R.id.rl_provider);
        
        tv_customer = (TextView)findViewById(R.id.tv_customer);
        tv_provider = (TextView)findViewById(R.id.tv_provider);

        btn_client_choice_close = (Button)findViewById(R.id.btn_client_choice_close);
        
        rl_customer.setOnClickListener(this);
        rl_provider.setOnClickListener(this);
        btn_client_choice_close.setOnClickListener(this);
        
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        // Pages are served through the activity's support fragment manager, and the count follows
        // the list, which holds the two pages built above.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
            
            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        // Swipes reach onPageSelected, which restyles the headers to match the page.
        viewpager.setOnPageChangeListener(this);

        // The fetch runs only when all six lists checked here are empty. If any one of them has
        // data, nothing is loaded; nor while the client-added flag is set, as onResume then loads.
        if(!MainActivity.mClientAddState && mGlobals.getClientAreaList().size() <= 0 && mGlobals.getClientOrgList().size() <= 0 && mGlobals.getClientGradeCodeList().size() <= 0 && mGlobals.getClientProcessCodeList().size() <= 0 && mGlobals.getClientBuyMentalCodeList().size() <= 0 && mGlobals.getClientSalesProcCodeList().size() <= 0) {
            // The spinner cannot be cancelled; the import runs on this thread 200 ms after the
            // dialog is shown and is handed the dialog, which this class does not dismiss itself.
            getLoadingCircleDialog(getResources().getString(R.string.progress_get_data));
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    ClientDataImport clientDataImport = new ClientDataImport(ClientChoiceActivity.this, mProgress);
                    // The pages are refreshed only when getClientInfo returns true; on false they
                    // are left as they were.
                    if(clientDataImport.getClientInfo()) {
                        mClientOrgFragment.refreshClientList();
                        mClientTargetFragment.refreshClientList();
                    }
                }
            }, 200);
        }
    }
    
    /**********************************************************************************
     * - 거래처 추가에서 돌아왔을때 거래처 정보 업데이트
     ***********************************************************************************/
    @Override
    public void onResume() {
        super.onResume();

        // The flag is a static field of MainActivity that ClientFragment reads and clears in the
        // same way.
        if(MainActivity.mClientAddState) {
            // All seven shared lists are emptied, including the target list that the check in
            // initView does not look at, so no entries from before the add remain when the import
            // refills them.
            mGlobals.getClientAreaList().clear();
            mGlobals.getClientOrgList().clear();
            mGlobals.getClientTargetList().clear();
            mGlobals.getClientGradeCodeList().clear();
            mGlobals.getClientProcessCodeList().clear();
            mGlobals.getClientBuyMentalCodeList().clear();
            mGlobals.getClientSalesProcCodeList().clear();

            getLoadingCircleDialog(getResources().getString(R.string.progress_get_data));
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    ClientDataImport clientDataImport = new ClientDataImport(ClientChoiceActivity.this, mProgress);
                    if(clientDataImport.getClientInfo()) {
                        mClientOrgFragment.refreshClientList();
                        mClientTargetFragment.refreshClientList();
                    }
                    // The flag is cleared whatever getClientInfo returned, so a failed reload is
                    // not tried again on the next resume.
                    MainActivity.mClientAddState = false;
                }
            }, 200);
        }
    }
    
    /**********************************************************************************
     * - 원형 ProgressDialog 설정
     **********************************************************************************/
    private void getLoadingCircleDialog(String strMsg) {
        // Each call builds a new dialog and overwrites mProgress, so the field refers to the most
        // recent one.
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(strMsg);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**********************************************************************************
     * - 탭 클릭시 배경, 폰트컬러 변경
     **********************************************************************************/
    protected void tabClick() {
        // Only the two tab constants restyle the headers, and any other value leaves them as they
        // are. Example: tapping the second header sets mTapState to 1, so the second label gets
        // the active-tab color and pressed background, and the first gets the plain ones.
        if(mTapState == TAP_CUSTOMER_CLIENT) {
            tv_customer.setTextColor(Color.parseColor("#fb6e52"));
            tv_provider.setTextColor(Color.parseColor("#e5e6ec"));
            rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
            rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
        } else if(mTapState == TAP_PROVIDER_CLIENT) {
            tv_customer.setTextColor(Color.parseColor("#e5e6ec"));
            tv_provider.setTextColor(Color.parseColor("#fb6e52"));
            rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
            rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
        }
    }

    /**********************************************************************************
     * - onClickListener
     **********************************************************************************/
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        
        switch (id) {
            case R.id.rl_customer: // 거래처목록 탭
                // The guard ignores a tap on the tab already shown. The smooth setCurrentItem also
                // makes the pager report the new page to onPageSelected, which stores the same
                // value.
                if(mTapState != TAP_CUSTOMER_CLIENT) {
                    mTapState = TAP_CUSTOMER_CLIENT;
                    viewpager.setCurrentItem(TAP_CUSTOMER_CLIENT, true);
                    tabClick();
                }
                break;
            case R.id.rl_provider: // 대상처목록 탭
                if(mTapState != TAP_PROVIDER_CLIENT) {
                    mTapState = TAP_PROVIDER_CLIENT;
                    viewpager.setCurrentItem(TAP_PROVIDER_CLIENT, true);
                    tabClick();
                }
                break;
            case R.id.btn_client_choice_close:
                // Closes the screen; no result is set here.
                finish();
                break;
            default:
                break;
        }
    }

    /**********************************************************************************
     * - ViewPager onPageScrolled 정의
     **********************************************************************************/
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nothing to do
    }
    
    /**********************************************************************************
     * - ViewPager onPageSelected 정의
     **********************************************************************************/
    @Override
    public void onPageSelected(int arg0) {
        // The page position is stored directly as the tab state, which holds because the fragment
        // list was filled in tab-constant order.
        mTapState = arg0;
        tabClick();
    }
    

    /**********************************************************************************
     * - ViewPager onPageScrollStateChanged 정의
     **********************************************************************************/
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nothing to do
    }
    
}
