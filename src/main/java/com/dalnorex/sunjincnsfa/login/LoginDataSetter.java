/*
 * Turns single JSON objects from the login reply into user, customer, sales-group, department and
 * menu records, adding each one to the shared collections of the Globals instance passed in. Each
 * set method handles one object per call. Missing or JSON-null fields become "", or 0 for the menu
 * display order. A JSONException is printed and that record skipped, and records added earlier
 * stay in place. For menus, the code in MENU is also mapped to drawable ids through the three
 * getter methods, which give 0 for codes they do not list.
 */
package com.dalnorex.sunjincnsfa.login;

import android.app.Activity;
import android.util.Log;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.dept.data.CustomerData;
import com.dalnorex.sunjincnsfa.dept.data.CustomerSalesGroupData;
import com.dalnorex.sunjincnsfa.dept.data.DeptData;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.menu.MenuData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * com.dalnorex.sunjincnsfa.login
 *
 * LoginDataSetter.java
 *
 * 서버에서 받아온 로그인 처리 결과 저장 클래스
 * </pre>
 *
 */
public class LoginDataSetter {

    private Activity mActivity;
    /**
     * Target of every parse; records are only ever added to its collections here, never removed.
     */
    private Globals mGlobals;

    /**
     * Menu codes as they arrive in the MENU field; these are instance constants that the icon
     * getters compare with equals.
     */
    public final String MENU_DEPT = "401002";//조직도
    public final String MENU_DEPT_NORMAL = "401009";//일반 조직도
    public final String MENU_REFERENCE = "201004";//예약 및 분배
    public final String MENU_NOTICE = "501005";//공지 사항
    public final String MENU_CLAIM = "401005";//Claim
    public final String MENU_VOC = "401007";//VOC
    public final String MENU_ACTIVE = "401004";//행동 Plan
    public final String MENU_ORDER = "401006";//예약 주문
    public final String MENU_ORDER_MEAT = "401008";//정육 예약 주문
    public final String MENU_CLIENT = "401003";//고객
    public final String MENU_REPORT = "401010";//뉴스
    public final String MENU_EIS = "401011";//EIS
    public final String MENU_CUST_CARD = "501007";//고객

    public LoginDataSetter(Activity activity, Globals globals){
        mActivity = activity;
        mGlobals = globals;
    }

    /*
    로그인 성공 후 사용자 정보를 파싱하는 메소드
     */
    public void setArrUser(JSONObject jsonObj){
        UserData userdata = null;

        try{
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // gives ""; getString returns numeric values as their text.
            String memberSEQ = jsonObj.isNull("MEMBER_SEQ") ? "" : jsonObj.getString("MEMBER_SEQ");
            String groupDIV = jsonObj.isNull("GROUP_DIVISION") ? "" : jsonObj.getString("GROUP_DIVISION");
            String div = jsonObj.isNull("DIVISION") ? "" : jsonObj.getString("DIVISION");
            String name = jsonObj.isNull("NAME") ? "" : jsonObj.getString("NAME");
            String lvl = jsonObj.isNull("LVL") ? "" : jsonObj.getString("LVL");
            String date_c = jsonObj.isNull("DATE_C") ? "" : jsonObj.getString("DATE_C");
            String date_e = jsonObj.isNull("DATE_E") ? "" : jsonObj.getString("DATE_E");
            String parentDiv = jsonObj.isNull("PARENT_DIVISION") ? "" : jsonObj.getString("PARENT_DIVISION");
            String userNm = jsonObj.isNull("USER_NM") ? "" : jsonObj.getString("USER_NM");
            String email=jsonObj.isNull("EMAIL") ? "" : jsonObj.getString("EMAIL");
            String phone=jsonObj.isNull("PHONE") ? "" : jsonObj.getString("PHONE");
            String tel = jsonObj.isNull("TELEPHONE") ? "" : jsonObj.getString("TELEPHONE");
            String keyword = jsonObj.isNull("KEYWORD") ? "" : jsonObj.getString("KEYWORD");
            String grade = jsonObj.isNull("JOB_GRADE") ? "" : jsonObj.getString("JOB_GRADE");
            String position = jsonObj.isNull("JOB_POSITION") ? "" : jsonObj.getString("JOB_POSITION");
            String img_url = jsonObj.isNull("FILE_URL") ? "" : jsonObj.getString("FILE_URL");
            String userId = jsonObj.isNull("USER_ID") ? "" : jsonObj.getString("USER_ID");
            String category = jsonObj.isNull("CATEGORY") ? "" : jsonObj.getString("CATEGORY");

            // Values are passed to UserData in this fixed order with false as the last argument;
            // swapping two of them would store values in the wrong fields.
            userdata = new UserData(memberSEQ, groupDIV, div, name, lvl, date_c, date_e, parentDiv, userNm, email, phone, tel, keyword, grade, position, img_url, userId, category, false);

            // The user is put into the Globals user map under its getUserId() value instead of
            // being appended to a list.
            mGlobals.getUserDataMap().put(userdata.getUserId(),userdata);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /*
    로그인 성공 후 사용자 본부의 데이터를 파싱하는 메소드
     */
    public void setArrCustomer(JSONObject jsonObj){
        CustomerData customerData;
        // The list is fetched before parsing but added to only after every field has been read, so
        // a bad object leaves it unchanged.
        ArrayList<CustomerData> arrCustomer = mGlobals.getCustomerData();

        try{
            // Keys are read exactly as spelled here, for example SAELS_GROUP and CORPERATION_NO; a
            // different spelling from the server would make that value "".
            customerData = new CustomerData(jsonObj.isNull("NAME") ? "" : jsonObj.getString("NAME"),
                    jsonObj.isNull("POST") ? "" : jsonObj.getString("POST"),
                    jsonObj.isNull("ADDRESS") ? "" : jsonObj.getString("ADDRESS"),
                    jsonObj.isNull("TEL") ? "" : jsonObj.getString("TEL"),
                    jsonObj.isNull("PHONE") ? "" : jsonObj.getString("PHONE"),
                    jsonObj.isNull("FAX") ? "" : jsonObj.getString("FAX"),
                    jsonObj.isNull("EMAIL") ? "" : jsonObj.getString("EMAIL"),
                    jsonObj.isNull("CORPERATION_NO") ? "" : jsonObj.getString("CORPERATION_NO"),
                    jsonObj.isNull("SAELS_GROUP") ? "" : jsonObj.getString("SAELS_GROUP"),
                    jsonObj.isNull("SAELS_GROUP_NM") ? "" : jsonObj.getString("SAELS_GROUP_NM"),
                    jsonObj.isNull("PW_CHNG") ? "" : jsonObj.getString("PW_CHNG"));

            arrCustomer.add(customerData);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /*
    로그인 성공 후 사용자의 부서 데이터를 파싱하는 메소드
     */
    public void setArrCustomerSaelsGrp(JSONObject jsonObj){
        CustomerSalesGroupData customerSalesGroupData = null;

        try{
            // Only the group code and name are kept, the same two keys the customer record reads.
            customerSalesGroupData = new CustomerSalesGroupData(
                    jsonObj.isNull("SAELS_GROUP") ? "" : jsonObj.getString("SAELS_GROUP"),
                    jsonObj.isNull("SAELS_GROUP_NM") ? "" : jsonObj.getString("SAELS_GROUP_NM"));
            ArrayList<CustomerSalesGroupData> arrCustomerSalesGroup = mGlobals.getCustomerSaelsGrpData();
            arrCustomerSalesGroup.add(customerSalesGroupData);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /*
    로그인 성공 후 전체 부서 데이터를 파싱하는 메소드
     */
    public void setArrDept(JSONObject jsonObj){
        DeptData deptData;
        ArrayList<DeptData> arrDept = mGlobals.getDeptData();

        try {
            // TREE is stored as the raw string from the server; it is not parsed here.
            deptData = new DeptData(jsonObj.isNull("DIVISION") ? "" : jsonObj.getString("DIVISION"),
                    jsonObj.isNull("NAME") ? "" : jsonObj.getString("NAME"),
                    jsonObj.isNull("LVL") ? "" : jsonObj.getString("LVL"),
                    jsonObj.isNull("DATE_C") ? "" : jsonObj.getString("DATE_C"),
                    jsonObj.isNull("DATE_E") ? "" : jsonObj.getString("DATE_E"),
                    jsonObj.isNull("PARENT_DIVISION") ? "" : jsonObj.getString("PARENT_DIVISION"),
                    jsonObj.isNull("CATEGORY") ? "" : jsonObj.getString("CATEGORY"),
                    jsonObj.isNull("TREE") ? "" : jsonObj.getString("TREE"));

            arrDept.add(deptData);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /*
    로그인 성공 후 하위 메뉴 데이터를 파싱하는 메소드
     */
    public void setArrMenu(JSONObject jsonObj){
        MenuData menuData = null;
        // Logs the whole menu object at error level for every menu parsed.
        Log.e("SFA", "MENU JSON = " + jsonObj.toString());
        try{
            // MENU has no isNull fallback, so an absent key makes getString throw and the menu is
            // skipped. SEQ_DSP goes through Integer.parseInt, so "3" gives 3 and absent gives 0,
            // while text that is not a number throws NumberFormatException, which the
            // JSONException catch does not handle.
            menuData = new MenuData(jsonObj.getString("MENU"),
                    jsonObj.isNull("MENU_PATH") ? "" : jsonObj.getString("MENU_PATH"),
                    getHomeMenuIcon(jsonObj.getString("MENU")),
                    getMenuIconNor(jsonObj.getString("MENU")),
                    getMenuIconSel(jsonObj.getString("MENU")),
                    jsonObj.isNull("NAME") ? "" : jsonObj.getString("NAME"),
                    jsonObj.isNull("SEQ_DSP") ? 0 : Integer.parseInt(jsonObj.getString("SEQ_DSP")),
                    jsonObj.isNull("MENU_URL") ? "" : jsonObj.getString("MENU_URL"),
                    "N",false);
            // Every menu gets "N" and false as its last two values, and it is appended to the
            // Globals menu list only after construction succeeds.
            ArrayList<MenuData> menuDatas = mGlobals.getMenuData();
            menuDatas.add(menuData);

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /*
    하위 메뉴 데이터를 파싱하기 위해 각 하위 메뉴 코드에 따른 Home Menu에 들어갈 Icon 이미지를 할당하는 메소드
     */
    //Home Menu에 들어갈 Icon 이미지 설정
    public int getHomeMenuIcon(String menu_cd){
        int imgSrc;
        if(menu_cd.equals(MENU_DEPT)){
            imgSrc = R.drawable.selector_btn_home_menu_dept;
        }else if(menu_cd.equals(MENU_DEPT_NORMAL)) {
            imgSrc = R.drawable.selector_btn_home_menu_dept_normal;
        } else if(menu_cd.equals(MENU_NOTICE)){
            imgSrc = R.drawable.selector_btn_home_menu_notice;
        }else if(menu_cd.equals(MENU_CLAIM)) {
            imgSrc = R.drawable.selector_btn_home_menu_suggest;
        } else if(menu_cd.equals(MENU_VOC)){
            imgSrc = R.drawable.selector_btn_home_menu_talk;
        }else if(menu_cd.equals(MENU_ACTIVE)) {
            imgSrc = R.drawable.selector_btn_home_menu_schedule;
        } else if(menu_cd.equals(MENU_ORDER) || menu_cd.equals(MENU_ORDER_MEAT)){
            imgSrc = R.drawable.selector_btn_home_menu_reservation;
        }else if(menu_cd.equals(MENU_CLIENT)) {
            imgSrc = R.drawable.selector_btn_home_menu_client;
        } else if(menu_cd.equals(MENU_REFERENCE)){
            imgSrc = R.drawable.selector_btn_home_menu_delivery;
        }else if(menu_cd.equals(MENU_REPORT)) {
            imgSrc = R.drawable.selector_btn_home_menu_news;
        } else if(menu_cd.equals(MENU_EIS)){
            imgSrc = R.drawable.selector_btn_home_menu_eis;
        }else if(menu_cd.equals(MENU_CUST_CARD)){
            imgSrc = R.drawable.selector_btn_home_menu_expn;
        }
        else {
            // 0 stands for no icon; Android never assigns 0 as a resource id.
            imgSrc = 0;
        }
        return imgSrc;
    }
    /*
    하위 메뉴 데이터를 파싱하기 위해 각 하위 메뉴 코드에 따른 SubMenu 리스트에 들어갈 Icon normal 이미지를 할당하는 메소드
     */
    //SubMenu에 들어갈 Icon 이미지 설정
    public int getMenuIconNor(String menu_cd){
        int imgSrc;
        if(menu_cd.equals(MENU_DEPT)){
            imgSrc = R.drawable.selector_btn_menu_dept;
        }else if(menu_cd.equals(MENU_NOTICE)){
            imgSrc = R.drawable.selector_btn_menu_notice;
        }else if(menu_cd.equals(MENU_CLAIM)) {
            imgSrc = R.drawable.selector_btn_menu_suggest;
        } else if(menu_cd.equals(MENU_VOC)){
            imgSrc = R.drawable.selector_btn_menu_talk;
        }else if(menu_cd.equals(MENU_ACTIVE)) {
            imgSrc = R.drawable.selector_btn_menu_schedule;
        } else if(menu_cd.equals(MENU_ORDER) || menu_cd.equals(MENU_ORDER_MEAT)){
            imgSrc = R.drawable.selector_btn_menu_reservation;
        }
        else {
            imgSrc = 0;
        }
        return imgSrc;
    }
    /*
    하위 메뉴 데이터를 파싱하기 위해 각 하위 메뉴 코드에 따른 SubMenu 리스트에 들어갈 Icon selected 이미지를 할당하는 메소드
     */
    public int getMenuIconSel(String menu_cd){
        int imgSrc;

        if(menu_cd.equals(MENU_DEPT)){
            imgSrc = R.drawable.dept_click;
        }else if(menu_cd.equals(MENU_NOTICE)){
            imgSrc = R.drawable.notice_click;
        }else if(menu_cd.equals(MENU_CLAIM)) {
            imgSrc = R.drawable.suggest_click;
        } else if(menu_cd.equals(MENU_VOC)){
            imgSrc = R.drawable.talk_click;
        }else if(menu_cd.equals(MENU_ACTIVE)) {
            imgSrc = R.drawable.schedule_click;
        } else if(menu_cd.equals(MENU_ORDER) || menu_cd.equals(MENU_ORDER_MEAT)){
            imgSrc = R.drawable.reservation_click;
        }
        else {
            imgSrc = 0;
        }

        return imgSrc;
    }
}
