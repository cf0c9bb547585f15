/*
 * Holds one customer record's contact and business fields, set once through the constructor. Only
 * the sales group code and name can change afterwards, through their setters. The getters return
 * the fields unchanged, nulls included.
 */
package com.dalnorex.sunjincnsfa.dept.data;

public class CustomerData
{
	String mName = null;
	String mPost = null;						//우편번호
	String mAddress = null;						//주소 + 상세주소 Name
	String mTel = null;							//전화번호
	String mPhone = null;
	String mEmail = null;						//이메일
	String mFax = null;							//팩스
	String mCorperationNo = null;				//사업자번호
	String mSalesGrp = null;					//담당자코드
	String mSalesGrpNm = null;					//담당자명  
	String mPwChng = null;
	
	
	/**
	 * The parameters take Fax before Email, the reverse of the field order, so callers must pass
	 * arguments in parameter order.
	 */
	public CustomerData(String Name, String Post, String Address, String Tel, String Phone, String Fax, String Email, String CorperationNo, String SalesGrp, String SalesGrpNm, String PwChng)
	{
		mName = Name;
		mEmail = Email;
		mPhone = Phone;
		mPost = Post;
		mAddress = Address;
		mTel = Tel;
		mFax = Fax;
		mCorperationNo = CorperationNo;
		mSalesGrp = SalesGrp;
		mSalesGrpNm = SalesGrpNm;
		mPwChng = PwChng;
	}
	
	public String getName() 
	{
		return mName;
	}
	
	public String getEmail() 
	{
		return mEmail;
	}
	
	public String getPhone() 
	{
		return mPhone;
	}
	
	public String getPost() 
	{
		return mPost;
	}
	
	public String getAddress() 
	{
		return mAddress;
	}

	public String getTel() 
	{
		return mTel;
	}

	public String getFax() 
	{
		return mFax;
	}

	public String getCorperationNo() 
	{
		return mCorperationNo;
	}
	
	public String getSalesGrp()
	{
		return mSalesGrp;
	}
	
	/**
	 * Along with setSalesGrpNm, this is the only way to change a customer after construction. The
	 * code and the name are set independently, so callers must keep them matching.
	 */
	public void setSalesGrp(String salesgrp)
	{
		mSalesGrp = salesgrp;
	}
	
	public String getSalesGrpNm()
	{
		return mSalesGrpNm;
	}

	public void setSalesGrpNm(String salesgrpnm)
	{
		mSalesGrpNm = salesgrpnm;
	}
	
	public String getPwChng() 
	{
		return mPwChng;
	}
}
