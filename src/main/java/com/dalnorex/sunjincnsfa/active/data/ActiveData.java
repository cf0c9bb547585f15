/*
 * Holds one sales activity or plan entry as received from the server, in nineteen String fields.
 * The constructor sets every field and the class offers only getters, so an instance is read-only
 * after it is built. ActiveDataImport builds these for both the activity list and the plan list.
 * CalendarAdapter compares getActDay() with each cell's date string to decide which days to
 * highlight.
 */
package com.dalnorex.sunjincnsfa.active.data;

public class ActiveData {

    private String mSfaActivity;
    private String mCdCustomer;
    private String mSalesArea;
    private String mSalesAreaName;
    private String mCustomer;
    private String mOrgNo;
    private String mCustNo;
    private String mName;
    private String mCeoName;
    private String mPurpose1;
    private String mPurpose2;
    private String mPurpose3;
    /**
     * Compared for exact equality with CalendarInfo.getDateToString(), so the text format of this
     * value decides whether a calendar day shows as scheduled.
     */
    private String mActDay;
    private String mActType;
    private String mMemo;
    private String mMember;
    private String mMemberName;
    private String mAttachGrpNo;
    private String mFileUrl;

    /**
     * All nineteen parameters are Strings matched only by position, so swapping two arguments
     * still compiles and stores values in the wrong fields. The JSON key names do not always match
     * the parameter names: CORGNO feeds orgNo and ATTACH_GRP_NO feeds attachGroupNo.
     */
    public ActiveData(String sfaActivity, String cdCustomer, String salesArea, String salesAreaName, String customer,
                   String orgNo, String custNo, String name, String ceoName, String purpose1, String purpose2,
                   String purpose3, String actDay, String actType, String memo, String member, String memberName,
                   String attachGroupNo, String fileUrl) {

        mSfaActivity = null;
        mCdCustomer = null;
        mSalesArea = null;
        mSalesAreaName = null;
        mCustomer = null;
        mOrgNo = null;
        mCustNo = null;
        mName = null;
        mCeoName = null;
        mPurpose1 = null;
        mPurpose2 = null;
        mPurpose3 = null;
        mActDay = null;
        mActType = null;
        mMemo = null;
        mMember = null;
        mMemberName = null;
        mAttachGrpNo = null;
        mFileUrl = null;

        // Each field ends up holding its argument, null included. Instances built by
        // ActiveDataImport never hold null, because a null or missing JSON value becomes an empty
        // string there.
        mSfaActivity = sfaActivity;
        mCdCustomer = cdCustomer;
        mSalesArea = salesArea;
        mSalesAreaName = salesAreaName;
        mCustomer = customer;
        mOrgNo = orgNo;
        mCustNo = custNo;
        mName = name;
        mCeoName = ceoName;
        mPurpose1 = purpose1;
        mPurpose2 = purpose2;
        mPurpose3 = purpose3;
        mActDay = actDay;
        mActType = actType;
        mMemo = memo;
        mMember = member;
        mMemberName = memberName;
        mAttachGrpNo = attachGroupNo;
        mFileUrl = fileUrl;

    }

    public String getSfaActivity() {
        return mSfaActivity;
    }

    public String getCdCustomer() {
        return mCdCustomer;
    }

    public String getSalesArea() {
        return mSalesArea;
    }

    public String getSalesAreaName() {
        return mSalesAreaName;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public String getOrgNo() {
        return mOrgNo;
    }

    public String getCustNo() {
        return mCustNo;
    }

    public String getName() {
        return mName;
    }

    public String getCeoName() {
        return mCeoName;
    }

    public String getPurpose1() {
        return mPurpose1;
    }

    public String getPurpose2() {
        return mPurpose2;
    }

    public String getPurpose3() {
        return mPurpose3;
    }

    public String getActDay() {
        return mActDay;
    }

    public String getActType() {
        return mActType;
    }

    public String getMemo() {
        return mMemo;
    }

    public String getMember() {
        return mMember;
    }

    public String getMemberName() {
        return mMemberName;
    }

    public String getAttachGrpNo() {
        return mAttachGrpNo;
    }

    public String getFileUrl() {
        return mFileUrl;
    }
}
