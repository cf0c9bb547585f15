/*
 * Keeps app-wide mutable state in one lazily created instance: cached lists and maps of menus,
 * departments, users, customers, client codes and activities, plus flags, handlers and strings
 * passed between screens. Callers get the instance through getInstance and then read or fill the
 * collections returned by the getters. The getters return the fields themselves, so a change made
 * by one caller is seen by every other caller. The host address and the activity list are static
 * and sit outside the instance. clear empties the collections and resets most of the scalar
 * fields.
 */
package com.dalnorex.sunjincnsfa.property;

import android.app.Activity;
import android.os.Handler;

import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.active.data.ActivePurposeData;
import com.dalnorex.sunjincnsfa.client.data.ClientAreaData;
import com.dalnorex.sunjincnsfa.client.data.ClientCodeData;
import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.dept.data.CustomerData;
import com.dalnorex.sunjincnsfa.dept.data.CustomerSalesGroupData;
import com.dalnorex.sunjincnsfa.dept.data.DeptData;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.menu.MenuData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Globals {
    /**
     * The single shared instance, null until the first getInstance call creates it.
     */
    private static Globals sInstance;

    //웹뷰의 호스트 주소
    public static String hostUrl = "https://sfa.example";
    /**
     * Static, so it belongs to the class rather than to the instance, yet clear empties it along
     * with the instance lists.
     */
    public static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Paths relative to hostUrl; unlike hostUrl these are instance fields, so they are read
     * through getInstance().
     */
    public final String TOTAL_LOGIN_URL = "/sys/member/appSfaAllLogin.do";
    public final String LOGIN_URL = "/sys/member/appSfaLogin.do";
    public final String CUSTOMER_LOGIN_URL = "/sys/member/appSfaCustLogin.do";


    /***************************************************
     * Call Data
     **************************************************/
    //메뉴 목록
    private ArrayList<MenuData> sArrMenu = new ArrayList<>();
    //채팅 목록
    private ArrayList<DeptData> sArrDept = new ArrayList<>();
    //채팅 목록(일반유저)
    private ArrayList<DeptData> sArrNormalDept = new ArrayList<>();
    //채팅유저 목록
    private ArrayList<UserData> sArrUser = new ArrayList<>();
    //고객목록
    private ArrayList<CustomerData> sArrCustomer = new ArrayList<>();
    //고객 영업조직목록
    private ArrayList<CustomerSalesGroupData> sArrCustomerSaelsGrp = new ArrayList<>();
    //선택된 부서 정보 유저
    private ArrayList<UserData> sArrSelectDeptUser = new ArrayList<>();
    //선택된 부서 정보 유저(일반유저)
    private ArrayList<UserData> sArrSelectDeptNormalUser = new ArrayList<>();
    //선택된 부서 정보 부서데이터 정보
    private ArrayList<UserData> sArrChoiceDeptUser = new ArrayList<>();
    //타임라인 유저
    private ArrayList<UserData> sArrTimelineUser = new ArrayList<>();
    //갤러리사진
    private ArrayList<String> sArrGalleryPhoto = new ArrayList<>();
    //사진파일들
    private ArrayList<File> sArrPhotoFile = new ArrayList<>();
    //고객조직리스트
    private ArrayList<ClientAreaData> sClientAreaDeptList = new ArrayList<>();
    private ArrayList<ClientOrgData> sClientOrgList = new ArrayList<>();
    private ArrayList<ClientCodeData> sClientBuyMentalCodeList = new ArrayList<>();
    private ArrayList<ClientCodeData> sClientGradeCodeList = new ArrayList<>();
    private ArrayList<ClientCodeData> sClientProcessCodeList = new ArrayList<>();
    private ArrayList<ClientCodeData> sClientSalesProcCodeList = new ArrayList<>();
    //고객약속조회리스트
    private ArrayList<ClientTargetData> sClientTargetList = new ArrayList<>();
    //일일활동리스트
    private ArrayList<ActiveData> sActiveList = new ArrayList<>();
    //활동계획리스트
    private ArrayList<ActiveData> sActivePlanList = new ArrayList<>();
    //활동목적리스트
    private ArrayList<ActivePurposeData> sActivePurposeList = new ArrayList<>();

    /*List Map*/
    private HashMap<String, UserData> sUserDataMap = new HashMap<>();
    /**
     * Both maps start empty and have no put method here, so entries are added by callers through
     * the getters and only removed in bulk by clear.
     */
    private HashMap<String, UserData> sUserNormalDataMap = new HashMap<>();
    /********************************************
     * Variables
     *******************************************/
    //ActionBar skin size
    public int skinSize;

    //Change profile photo call
    public boolean changeProfilePhoto = false;

    //PushMessage handler
    public Handler pushHandler;

    //LoadMessage handler
    public Handler loadHandler;

    //write visible value
    public String  writeVisible;

    //write push
    public String  writeUrl;
    /**
     * These strings start as null and go back to null in clear, so any reader must handle null
     * before a screen assigns them.
     */
    public String  companyName;
    public String  detailUrl;
    public String  detailTitle;
    public String  fragment;
    public String  pushId;
    public String  pushMenuId;
    public String  pushRoomName;
    public String  startDay;
    public String calendarSeq;

    //Open google drive flag
    public boolean  openGoogleFile = false;

    //Google drive login check
    public boolean  gDriveLogin = false;

    //History back check
    public boolean  historyBack = false;

    //고객보기, 그룹보기 체크
    public boolean  isCustomer = false;
    //영업조직 그룹변경 플래그
    public boolean isSalesGrpChange = false;

    /**
     * Private, so the only way to reach the state is through getInstance.
     */
    private Globals() {
    }

    // get instance
    public static Globals getInstance() {
        // The first caller builds the instance, and every later call returns that same object.
        if (sInstance == null)
            sInstance = new Globals();

        return sInstance;
    }

    // menu data save
    public ArrayList<MenuData> getMenuData() {
        // Returns the live list, not a copy, so saving menu data means adding to this list
        // directly.
        return sArrMenu;
    }

    // menu chatting dept data save
    public ArrayList<DeptData> getDeptData() {
        return sArrDept;
    }

    // menu chatting dept data save(일반유저)
    public ArrayList<DeptData> getDeptNormalData() {
        return sArrNormalDept;
    }

    /**
     * Like every getter in this class, it hands out the field itself, so edits by the caller
     * change the shared state.
     */
    public ArrayList<CustomerData> getCustomerData() { return sArrCustomer; }

    public ArrayList<CustomerSalesGroupData> getCustomerSaelsGrpData() { return sArrCustomerSaelsGrp; }

    public ArrayList<UserData> getSelectDeptUser() {
        return sArrSelectDeptUser;
    }

    //선택된 부서 정보 유저(일반유저)
    public ArrayList<UserData> getSelectDeptNormalUser() {
        return sArrSelectDeptNormalUser;
    }

    public ArrayList<UserData> getChoiceDeptUser() { return sArrChoiceDeptUser; }

    public ArrayList<UserData> getTimelineUser() {
        return sArrTimelineUser;
    }

    // call photo list save
    public ArrayList<String> getGalleryPhoto() {
        return sArrGalleryPhoto;
    }

    // File list save
    public ArrayList<File> getPhotoFile() {
        return sArrPhotoFile;
    }

    // client area save
    public ArrayList<ClientAreaData> getClientAreaList() { return sClientAreaDeptList; }

    public ArrayList<ClientOrgData> getClientOrgList() { return sClientOrgList; }

    public ArrayList<ClientCodeData> getClientBuyMentalCodeList() { return sClientBuyMentalCodeList; }

    public ArrayList<ClientCodeData> getClientGradeCodeList() { return sClientGradeCodeList; }

    public ArrayList<ClientCodeData> getClientProcessCodeList() { return sClientProcessCodeList; }

    public ArrayList<ClientCodeData> getClientSalesProcCodeList() { return sClientSalesProcCodeList; }

    // client target save
    public ArrayList<ClientTargetData> getClientTargetList() { return sClientTargetList; }

    // active list save
    public ArrayList<ActiveData> getActiveList() { return sActiveList; }

    // active plan list save
    public ArrayList<ActiveData> getActivePlanList() { return sActivePlanList; }

    // active purpose list save
    public ArrayList<ActivePurposeData> getActivePurposeList() { return sActivePurposeList; }

    // HashMap<String, UserData> 채팅user LIST
    public HashMap<String, UserData> getUserDataMap() {
        // The map itself is returned, so lookups and inserts by callers act on the shared map.
        return sUserDataMap;
    }

    // HashMap<String, UserData> 채팅user LIST
    public HashMap<String, UserData> getUserNormalDataMap() {
        return sUserNormalDataMap;
    }


    /**
     *  전체 초기화 작업
     *
     */
    public void clear()
    {
        // Clearing the static activity list drops every Activity reference kept in it.
        mActivityList.clear();
        sArrMenu.clear();
        sArrDept.clear();
        sArrUser.clear();
        sArrCustomer.clear();
        sArrSelectDeptUser.clear();
        sArrChoiceDeptUser.clear();
        sArrTimelineUser.clear();
        sArrGalleryPhoto.clear();
        sArrPhotoFile.clear();
        sClientAreaDeptList.clear();
        sClientOrgList.clear();
        sArrNormalDept.clear();
        sArrCustomerSaelsGrp.clear();
        sArrSelectDeptNormalUser.clear();
        sClientBuyMentalCodeList.clear();
        sClientGradeCodeList.clear();
        sClientProcessCodeList.clear();
        sClientSalesProcCodeList.clear();
        sClientTargetList.clear();
        sActiveList.clear();
        sActivePlanList.clear();
        sActivePurposeList.clear();
        sUserDataMap.clear();
        sUserNormalDataMap.clear();

        // Scalar fields go back to their declared starting values, and both handlers are set to
        // null so the instance no longer refers to them.
        skinSize = 0;
        changeProfilePhoto = false;
        pushHandler = null;
        loadHandler = null;
        writeVisible = null;
        writeUrl = null;
        companyName = null;
        detailUrl = null;
        detailTitle = null;
        fragment = null;
        pushId = null;
        pushMenuId = null;
        pushRoomName = null;
        startDay = null;
        // The five boolean flags declared after calendarSeq are left untouched by clear and keep
        // their current values.
        calendarSeq = null;
    }
}
