/*
 * Immutable pair of a sales group code and its name, both fixed in the constructor.
 */
package com.dalnorex.sunjincnsfa.dept.data;

public class CustomerSalesGroupData
{
	String mSalesGrp = null;					//담당자코드
	String mSalesGrpNm = null;					//담당자명  


	
	public CustomerSalesGroupData(String SalesGrp, String SalesGrpNm)
	{
		mSalesGrp = SalesGrp;
		mSalesGrpNm = SalesGrpNm;
	}
	
	public String getSalesGrp()
	{
		return mSalesGrp;
	}
	
	public String getSalesGrpNm()
	{
		return mSalesGrpNm;
	}

}
