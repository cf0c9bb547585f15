/*
 * Holds one department row, with all fields fixed at construction. UserNormalDataImport builds
 * these from server entries whose MEMBER_SEQ is null, missing or "0". It stores "" for any absent
 * JSON field, so imported instances never hold null, and it appends each one to the Globals
 * department list.
 */
package com.dalnorex.sunjincnsfa.dept.data;

public class DeptData 
{
	private String mDivision = null;			//부서코드
	private String mName = null;				//조직명
	private String mLvl = null;					//레벨
	private String mDate_c = null;				//시작날짜
	private String mDate_e = null;				//종료날짜
	private String mParent_division = null;		//상위부서코드
	private String mCategory = null;			//구분
	/**
	 * Filled from the TREE key of the server entry; the code here does not interpret it.
	 */
	private String mTree = null;
	
	public DeptData(String division, String name, String lvl, String date_c, String date_e, String parent_division, String category, String tree)
	{
		mDivision = division;
		mName = name;
		mLvl = lvl;
		mDate_c = date_c;
		mDate_e = date_e;
		mParent_division = parent_division;
		mCategory = category;
		mTree = tree;
	}

	public String getDivision() 
	{
		return mDivision;
	}

	public String getName()
	{
		return mName;
	}
	
	public String getLvl() 
	{
		return mLvl;
	}
	
	public String getDate_c() 
	{
		return mDate_c;
	}
	
	public String getDate_e() 
	{
		return mDate_e;
	}

	public String getParent_division() 
	{
		return mParent_division;
	}	
	
	public String getCategory() 
	{
		return mCategory;
	}
	
	public String getTree() 
	{
		return mTree;
	}

	
	/**
	 * Leaves out category and tree, so two rows that differ only in those print the same.
	 */
	@Override
	public String toString() 
	{
		return "DeptData [mDivision=" + mDivision + ", mName=" + mName + ", mLvl=" + mLvl + ", mDate_c=" + mDate_c + ", mDate_e=" + mDate_e + ", mParent_division=" + mParent_division + "]";
	}
	
	
}
