/*
 * Hosts the client organisation list and the target list as two swipeable pages inside a fragment,
 * with two tab headers, and opens both pages with choiceMode false. It follows the same rules as
 * ClientChoiceActivity: the same shared Globals lists, the same fetch once when they are empty,
 * the same reload after MainActivity's client-added flag, and one integer, mTapState, that both
 * the pager callback and the header taps update before tabClick restyles the headers. Unlike the
 * activity, it nests the pages through the child fragment manager, takes its context for dialogs
 * and the importer from getActivity(), and has no close button.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.client.data.ClientDataImport;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

public class ClientFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View mView;

    private ViewPager viewpager;
    private RelativeLayout rl_customer;
    private RelativeLayout rl_provider;
    private TextView tv_customer;
    private TextView tv_provider;

    private ArrayList<Fragment> mFragmentList;
    private ClientOrgFragmentVn mClientOrgFragment;
    private ClientTargetFragmentVn mClientTargetFragment;

    private ProgressDialog mProgress;

    private Globals mGlobals;

    private final int TAP_CUSTOMER_CLIENT = 0; // 거래처목록 탭
    private final int TAP_PROVIDER_CLIENT = 1; // 대상처목록 탭
    private int mTapState = TAP_CUSTOMER_CLIENT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and returned to the framework, which attaches it;
        // mView must be set before initView, because every widget lookup goes through it.
        mView = inflater.inflate(R.layout.fragment_client, null);

        // The page fragments are created before initView runs, because initView puts them into the
        // page list.
        mClientOrgFragment = new ClientOrgFragmentVn();
        Bundle bundle1 = new Bundle(1);
        bundle1.putBoolean("choiceMode", false);
        mClientOrgFragment.setArguments(bundle1);

        mClientTargetFragment = new ClientTargetFragmentVn();
        Bundle bundle2 = new Bundle(1);
        bundle2.putBoolean("choiceMode", false);
        mClientTargetFragment.setArguments(bundle2);

        mGlobals = Globals.getInstance();

        initView();

        return mView;
    }

    /**********************************************************************************
     * - 초기화 함수
     **********************************************************************************/
    private void initView() {

        Log.e("SONG", "ClientFragment");

        mFragmentList = new ArrayList<>();
        // Added at index 0 then 1, so a page's pager position equals its tab constant, which
        // onPageSelected relies on.
        mFragmentList.add(TAP_CUSTOMER_CLIENT, mClientOrgFragment);
        mFragmentList.add(TAP_PROVIDER_CLIENT, mClientTargetFragment);

        rl_customer = (RelativeLayout)mView.findViewById(R.id.rl_customer);
        rl_provider = (RelativeLayout)mView.findViewById(R.id.rl_provider);

        tv_customer = (TextView)mView.findViewById(R.id.tv_customer);
        tv_provider = (TextView)mView.findViewById(R.id.tv_provider);

        rl_customer.setOnClickListener(this);
        rl_provider.setOnClickListener(this);

        viewpager = (ViewPager)mView.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested in this fragment and not
        // in the activity.
        viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        viewpager.setOnPageChangeListener(this);

        // The fetch runs only when all six lists checked here are empty. If any one of them has
        // data, nothing is loaded; nor while the client-added flag is set, as onResume then loads.
        if(!MainActivity.mClientAddState && mGlobals.getClientAreaList().size() <= 0 && mGlobals.getClientOrgList().size() <= 0 && mGlobals.getClientGradeCodeList().size() <= 0 && mGlobals.getClientProcessCodeList().size() <= 0 && mGlobals.getClientBuyMentalCodeList().size() <= 0 && mGlobals.getClientSalesProcCodeList().size() <= 0) {
            // The spinner cannot be cancelled; the import runs on the main thread 200 ms after the
            // dialog is shown and is handed the dialog, which this class does not dismiss itself.
            getLoadingCircleDialog(getResources().getString(R.string.progress_get_data));
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Log.e("SONG", "ClientFragment = run");
                    ClientDataImport clientDataImport = new ClientDataImport(getActivity(), mProgress);
                    // Both pages refresh only when getClientInfo returns true.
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

        // While the static flag is set, all seven shared lists are cleared, including the target
        // list that the check in initView skips, and then fetched again.
        if(MainActivity.mClientAddState) {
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
                    ClientDataImport clientDataImport = new ClientDataImport(getActivity(), mProgress);
                    if(clientDataImport.getClientInfo()) {
                        mClientOrgFragment.refreshClientList();
                        mClientTargetFragment.refreshClientList();
                    }
                    // Reset after the attempt whatever its outcome, so the next resume does not
                    // reload again.
                    MainActivity.mClientAddState = false;
                }
            }, 200);
        }
    }

    /**********************************************************************************
     * - 원형 ProgressDialog 설정
     **********************************************************************************/
    private void getLoadingCircleDialog(String strMsg) {
        // Every call makes a new dialog and replaces the earlier reference held in mProgress.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(strMsg);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**********************************************************************************
     * - 탭 클릭시 배경, 폰트컬러 변경
     **********************************************************************************/
    protected void tabClick() {
        // Styles the headers for the chosen tab, and values other than the two constants change
        // nothing. Example: a swipe back to page 0 sets mTapState to 0, so the first label gets
        // the active-tab color and the pressed background.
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
                // A tap on the tab already shown is ignored; otherwise the pager scrolls smoothly
                // and the headers restyle at once.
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
        // The page position becomes the tab state, which is valid because the list was filled in
        // constant order.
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
