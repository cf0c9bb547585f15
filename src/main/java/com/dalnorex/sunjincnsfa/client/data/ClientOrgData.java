/*
 * Holds one registered-client entry from the server's customerOrgList: codes, name, sales area, a
 * stop flag, contact details, grade, process and a registration number. ClientDataImport creates
 * these objects, appends them to the shared Globals org list, and sorts that list with
 * SortUtil.clientOrgComparator. Every field is set once in the constructor and exposed only
 * through getters.
 */
package com.dalnorex.sunjincnsfa.client.data;

/**
 * 사용자가 등록할수 있는 거래선 추출 자료 (조직)
 */
public class ClientOrgData {

	/**
	 * Filled from the CUSTOMER key.
	 */
	private String mClientCode = null;	// 거래선코드
	/**
	 * Filled from the CORGNO key.
	 */
	private String mOrgNo = null;	// 법인명
	private String mCustNo = null;	// 지점명
	private String mClientName = null;	// 거래선명
	private String mSalesArea = null;	// 영업팀
	private String mSalesAreaName = null;	// 영업팀명
	private String mCdStop = null;	// 거래중지
	private String mCeoName = null;	// 대표자명
	private String mPhone = null;	// 전화번호
	private String mTel = null;	// 전화번호
	private String mFax = null;	// 팩스번호
	private String mEmail = null;	// 이메일
	private String mAddress = null;	// 주소
	private String mGrade = null;	// 등급
	private String mProcess = null;	// 프로세스
	private String mCorperationNo = null;	// 사업자등록번호

	/**
	 * Takes sixteen positional strings, which ClientDataImport fills from the keys CUSTOMER,
	 * CORGNO, CUSTNO, NAME and on through CORPERATION_NO in this order. Because every argument is
	 * a String, a swapped argument compiles and files a value under the wrong field.
	 */
	public ClientOrgData(String clientCode, String orgNo, String custNo, String clientName, String salesArea,
						 String salesAreaName, String cdStop, String ceoName, String phone, String tel, String fax,
						 String email, String address, String grade, String process, String corperationNo) {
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
		this.mGrade = grade;
		this.mProcess = process;
		this.mCorperationNo = corperationNo;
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
	public String getGrade() { return mGrade; }
	public String getProcess() { return mProcess; }
	public String getCorperationNo() { return mCorperationNo; }
}
