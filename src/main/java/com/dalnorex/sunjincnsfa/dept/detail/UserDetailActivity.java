/*
 * Shows a swipeable set of people's detail pages under a shared header that holds the photo, name
 * and grade. onCreate picks a list of UserData from Globals by the "search_flag" extra. initView
 * then finds the entry whose member_seq matches the "member_seq" extra, fills the header from it
 * and opens the pager at that index. Each later page change, by swipe or by an arrow button, goes
 * through onPageSelected to setUserInfo, which refreshes the header and the arrows. The adapter
 * reads mArrUser and mNormal, so both must be set before initView builds it.
 */
package com.dalnorex.sunjincnsfa.dept.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.SortUtil;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class UserDetailActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    protected Fragment mFrag;
    private PagerAdapter mPagerAdapter;

    private ViewPager vp_user_detail;
    private RelativeLayout rl_user_photo;
    private ImageButton ib_slide_right, ib_slide_left;

    private NetworkImageView niv_search_user_photo;
    private TextView tv_search_listview_item_user_name;
    private TextView tv_search_listview_item_grade;
    private TextView tv_dept_detail_title;
    /**
     * People paged through, in page order; filled once in onCreate and then read by the adapter,
     * setUserInfo and initView.
     */
    private ArrayList<UserData> mArrUser;

    /**
     * Index last passed to setUserInfo; initView uses it as the pager's start page, and it keeps
     * its default 0 when no member_seq matches.
     */
    private int mSelectUserPosition;
    private Globals mGlobals;
    /**
     * True for "normal" and "normalAll"; it sets the general-staff title and is passed to every
     * page so it reads the normal maps.
     */
    private boolean mNormal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        Globals.mActivityList.add(this);

        String member_seq = null;
        member_seq = getIntent().getStringExtra("member_seq");
        String search_flag = getIntent().getStringExtra("search_flag");

        mGlobals = Globals.getInstance();
        mArrUser = null;
        tv_dept_detail_title = (TextView) this.findViewById(R.id.tv_dept_detail_title);

        mNormal = false;
        // "depart" and "normal" take lists held by Globals. "solo" holds one user, looked up by
        // the "user_id" extra. Any other value builds the full list from the user map: the
        // general chart's for "normalAll", with the same title and pages as "normal".
        if (search_flag.equals("depart")) {
            mArrUser = mGlobals.getSelectDeptUser();
        } else if (search_flag.equals("normal")) {
            mNormal = true;
            mArrUser = mGlobals.getSelectDeptNormalUser();
        } else if (search_flag.equals("solo")) {
            String user_id = null;
            user_id = getIntent().getStringExtra("user_id");
            mArrUser = new ArrayList<UserData>();
            // For an id missing from the map, get returns null and that null becomes the only
            // entry.
            mArrUser.add(mGlobals.getUserDataMap().get(user_id));
        } else {
            // 전체조직
            mNormal = search_flag.equals("normalAll");
            HashMap<String, UserData> userMap = mNormal ? mGlobals.getUserNormalDataMap() : mGlobals.getUserDataMap();
            mArrUser = new ArrayList<UserData>();
            // HashMap keys come back in no fixed order, so the list is sorted below to give the
            // pages a repeatable order.
            Iterator<String> iter = userMap.keySet().iterator();
            while (iter.hasNext()) {
                mArrUser.add(userMap.get(iter.next()));
            }
            Collections.sort(mArrUser, SortUtil.userComparator);
        }
        // Other views keep the title set in the layout.
        if (mNormal) {
            tv_dept_detail_title.setText(this.getResources().getString(R.string.dept_normal_title));
        }
        initView(member_seq);
    }

    private void initView(String member_seq) {
        vp_user_detail = (ViewPager) findViewById(R.id.vp_user_detail);
        rl_user_photo = (RelativeLayout) findViewById(R.id.rl_user_photo);
        niv_search_user_photo = (NetworkImageView) findViewById(R.id.niv_search_user_photo);
        tv_search_listview_item_user_name = (TextView) findViewById(R.id.tv_search_listview_item_user_name);
        tv_search_listview_item_grade = (TextView) findViewById(R.id.tv_search_listview_item_grade);
        ib_slide_left = (ImageButton) findViewById(R.id.ib_slide_left);
        ib_slide_right = (ImageButton) findViewById(R.id.ib_slide_right);

        rl_user_photo.setOnClickListener(this);
        ib_slide_left.setOnClickListener(this);
        ib_slide_right.setOnClickListener(this);

        // The loop does not stop at a match, so if two entries share a member_seq the last one
        // sets the header and the start page.
        for (int i = 0; i < mArrUser.size(); i++) {
            if (mArrUser.get(i).getMember_seq().equals(member_seq)) {
                setUserInfo(i);
            }
        }

        // The adapter is built only after mArrUser is final, since getCount and getItem read it
        // directly.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        vp_user_detail.setAdapter(mPagerAdapter);
        // The listener is attached only after this jump, so it does not trigger onPageSelected;
        // the loop above already filled the header.
        vp_user_detail.setCurrentItem(mSelectUserPosition);
        vp_user_detail.setOnPageChangeListener(this);
    }

    /**
     * The state adapter keeps only the fragments near the current page and saves the state of
     * those it drops, which suits long lists.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index plus the list, and the fragment keeps its user's id and
            // looks the user up again in the Globals user map.
            return UserDetailFragment.create(position, mArrUser, mNormal);
        }

        @Override
        public int getCount() {
            return mArrUser.size();
        }
    }

    /**
     * Arrow rule: a list of one hides both; the first page hides left and shows right; the last
     * page hides right and shows left; any other page shows both. Example: with 5 users, position
     * 4 gives 4 + 1 == 5, so only left shows.
     */
    private void setUserInfo(int position) {
        ImageLoader imageLoader;
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        mSelectUserPosition = position;

        if (mArrUser.size() == 1) {
            ib_slide_left.setVisibility(View.INVISIBLE);
            ib_slide_right.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            ib_slide_left.setVisibility(View.INVISIBLE);
            if (mArrUser.size() > 1) {
                ib_slide_right.setVisibility(View.VISIBLE);
            }
        } else if (mArrUser.size() == position + 1) {
            ib_slide_right.setVisibility(View.INVISIBLE);
            ib_slide_left.setVisibility(View.VISIBLE);
        } else {
            ib_slide_left.setVisibility(View.VISIBLE);
            ib_slide_right.setVisibility(View.VISIBLE);
        }
        // The photo URL is Globals.hostUrl followed by the user's file_url, and it is loaded
        // through the shared Volley ImageLoader.
        niv_search_user_photo.setImageUrl(Globals.hostUrl + mArrUser.get(position).getFile_url(), imageLoader);
        tv_search_listview_item_user_name.setText(mArrUser.get(position).getUserNm());
        tv_search_listview_item_grade.setText(mArrUser.get(position).getJob_grade());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Runs for swipes and for setCurrentItem calls from onClick, keeping the header in step
        // with the page.
        setUserInfo(arg0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_slide_left:
                // Left moves back one page only when there is a page before the current one.
                if (vp_user_detail.getCurrentItem() > 0) {
                    vp_user_detail.setCurrentItem(vp_user_detail.getCurrentItem() - 1);
                }
                break;

            case R.id.ib_slide_right:
                // Right moves forward one page; on the last page setUserInfo hides this button, so
                // it gets no taps there.
                if (mPagerAdapter.getCount() > vp_user_detail.getCurrentItem()) {
                    vp_user_detail.setCurrentItem(vp_user_detail.getCurrentItem() + 1);
                }
                break;
        }
    }
}
