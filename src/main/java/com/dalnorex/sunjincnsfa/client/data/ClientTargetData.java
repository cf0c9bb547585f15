/*
 * Holds one target-client entry from the server's customerTargetList. It carries the same identity
 * and contact fields as the org entry, plus scale, current customer, terms, target date, defer
 * code and date, buy mental, sales proc and needs. ClientDataImport appends these objects to the
 * shared Globals target list and sorts it with SortUtil.clientTargetComparator. Only the two defer
 * fields can change after construction.
 */
package com.dalnorex.sunjincnsfa.client.data;

/**
 * 사용자가 등록할수 있는 거래선 추출 자료 (타겟 거래선)
 */
public class ClientTargetData {

	private String mClientCode = null;
	private String mOrgNo = null;
	private String mCustNo = null;
	private String mClientName = null;
	private String mSalesArea = null;
	private String mSalesAreaName = null;
	private String mCdStop = null;
	private String mCeoName = null;
	private String mPhone = null;
	private String mTel = null;
	private String mFax = null;
	private String mEmail = null;
	private String mAddress = null;
	private String mScale = null;
	private String mNowCustomer = null;
	private String mTerms = null;
	/**
	 * Filled from the DATE_T key as a raw string, with no date parsing.
	 */
	private String mTargetDate = null;
	private String mCdDefer = null;
	private String mDateDefer = null;
	/**
	 * Filled from BUY_MENTAL. The code lists in Globals hold GRADE and GRADE_NAME pairs read
	 * separately.
	 */
	private String mBuyMental = null;
	private String mSalesProc = null;
	private String mNeeds = null;

	/**
	 * Takes twenty-two positional strings in the key order ClientDataImport reads them, CUSTOMER
	 * through NEEDS. As with the org class, a swapped argument compiles and files a value under
	 * the wrong field.
	 */
	public ClientTargetData(String clientCode, String orgNo, String custNo, String clientName, String salesArea, String salesAreaName,
							String cdStop, String ceoName, String phone, String tel, String fax, String email, String address, String scale,
							String nowCustomer, String terms, String targetDate, String cdDefer, String dateDefer, String buyMental,
							String salesProc, String needs) {
		this.mClientCode = clientCode;
		this.mOrgNo = orgNo;
		this.mCustNo = custNo;
		this.mClientName = clientName;
		this.mSalesArea = salesArea;
		this.mSalesAreaName = salesAreaName;
		this.mCdStop = cdStop;
		this.mCeoName = ceoName;
		this.mPhone = phone;
		this.mTel = tel;
		this.mFax = fax;
		this.mEmail = email;
		this.mAddress = address;
		this.mScale = scale;
		this.mNowCustomer = nowCustomer;
		this.mTerms = terms;
		this.mTargetDate = targetDate;
		this.mCdDefer = cdDefer;
		this.mDateDefer = dateDefer;
		this.mBuyMental = buyMental;
		this.mSalesProc = salesProc;
		this.mNeeds = needs;
	}

	public String getClientCode() { return mClientCode; }
	public String getOrgNo() { return mOrgNo; }
	public String getCustNo() { return mCustNo; }
	public String getClientName() { return mClientName; }
	public String getSalesArea() { return mSalesArea; }
	public String getSalesAreaName() { return mSalesAreaName; }
	public String getCdStop() { return mCdStop; }
	public String getCeoName() { return mCeoName; }
	public String getPhone() { return mPhone; }
	public String getTel() { return mTel; }
	public String getFax() { return mFax; }
	public String getEmail() { return mEmail; }
	public String getAddress() { return mAddress; }
	public String getScale() { return mScale; }
	public String getNowCustomer() { return mNowCustomer; }
	public String getTerms() { return mTerms; }
	public String getTargetDate() { return mTargetDate; }
	public String getCdDefer() { return mCdDefer; }
	public String getDateDefer() { return mDateDefer; }
	/**
	 * These two setters are the only mutators, so the defer code and date can be changed on an
	 * object already held in the shared target list.
	 */
	public void setCdDefer(String cdDefer) { mCdDefer = cdDefer; }
	public void setDateDefer(String dateDefer) { mDateDefer = dateDefer; }
	public String getBuyMental() { return mBuyMental; }
	public String getSalesProc() { return mSalesProc; }
	public String getNeeds() { return mNeeds; }
}
