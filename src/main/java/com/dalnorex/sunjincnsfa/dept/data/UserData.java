/*
 * Holds one user row from the organisation list. UserNormalDataImport builds these from entries
 * whose MEMBER_SEQ is present and not "0", turns absent JSON fields into "", and stores each user
 * in the Globals map under its user id. DeptChoiceAdapter reads the user id, the file URL and the
 * user name to draw selection rows. Contact fields, keyword, photo path and the choice flag have
 * setters. Identity and organisation fields stay fixed after construction.
 */
package com.dalnorex.sunjincnsfa.dept.data;

public class UserData 
{
	String mGroup_division = null;				//회사코드
	String mMember_seq = null;					//사원번호
	String mDivision = null;					//부서코드
	String mName = null;						//조직명
	String mLvl = null;							//레벨
	String mDate_c = null;						//시작날짜
	String mDate_e = null;						//종료날짜
	String mParent_division = null;				//상위부서코드
	String mUser_Nm = null;						//사용자이름
	String mEmail = null;						//사용자이메일
	String mPhone = null;						//연락처
	/**
	 * Filled from the TELEPHONE key by the import, not from a key of its own name.
	 */
	String mBizCall = null;						//사내번호
	String mKeyword = null;
	String mJob_grade = null;					//직급
	String mJob_position = null;				//직책
	String mFile_url = null;					//프로필사진
	String mUser_Id = null;						//사용자아이디
	String mCategory = null;					//구분
	/**
	 * Selection flag, false for every user created by the import and changed only through
	 * setChoice.
	 */
	boolean mChoice = false;
	
	/**
	 * The first two parameters are member_seq then group_division, the reverse of the field order.
	 * Passing them swapped silently exchanges the two values.
	 */
	public UserData(String member_seq, String group_division, String division, String name, String lvl, String date_c, String date_e, String parent_division, String user_nm, String email, String phone, String bizcall, String keyword, String job_grade, String job_position, String file_url, String userId, String category, boolean choice)
	{
		mMember_seq = member_seq;
		mGroup_division = group_division;
		mDivision = division;
		mName = name;
		mLvl = lvl;
		mDate_c = date_c;
		mDate_e = date_e;
		mParent_division = parent_division;
		mUser_Nm = user_nm;
		mEmail = email;
		mPhone = phone;
		mBizCall = bizcall;
		mKeyword = keyword;
		mJob_grade = job_grade;
		mJob_position = job_position;
		mFile_url = file_url;
		mUser_Id = userId;
		mCategory = category;
		mChoice = choice;
	}
	
	public String getMember_seq()
	{
		return mMember_seq;
	}
	
	public String getGroup_division() 
	{
		return mGroup_division;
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

	public String getUserNm() 
	{
		return mUser_Nm;
	}

	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String email) 
	{
		mEmail = email;
	}
	
	public String getPhone()
	{
		return mPhone;
	}

	public void setPhone(String phone) 
	{
		mPhone = phone;
	}
	
	public String getBizCall() 
	{
		return mBizCall;
	}
	
	public void setBizCall(String bizcall) 
	{
		mBizCall = bizcall;
	}
	
	public String getKeyword()
	{
		return mKeyword;
	}

	public void setKeyword(String Keyword) 
	{
		mKeyword = Keyword;
	}
	
	public String getJob_grade()
	{
		return mJob_grade;
	}
	
	public String getJob_position()
	{
		return mJob_position;
	}

	/**
	 * DeptChoiceAdapter treats null here as having no photo. The import stores "" rather than null
	 * when FILE_URL is absent, so imported users take the adapter's photo branch.
	 */
	public String getFile_url()
	{
		return mFile_url;
	}
	
	public void setFile_url(String fileUrl)
	{
		mFile_url = fileUrl;
	}

	/**
	 * Used as the key in the Globals user map and compared against the preference value and mOther
	 * in DeptChoiceAdapter.
	 */
	public String getUserId() 
	{
		return mUser_Id;
	}

	public String getCategory() 
	{
		return mCategory;
	}

	public boolean getChoice()
	{
		return mChoice;
	}

	public void setChoice(boolean choice)
	{
		mChoice = choice;
	}

	/**
	 * Omits member sequence, group division, category and the choice flag.
	 */
	@Override
	public String toString() 
	{
		return "UserData [mDivision=" + mDivision + ", mName=" + mName + ", mLvl=" + mLvl + ", mDate_c=" + mDate_c + ", mDate_e=" + mDate_e + ", mParent_division=" + mParent_division + ", mUser_Nm=" + mUser_Nm + ", mEmail=" + mEmail + ", mPhone=" + mPhone + ", mBizCall=" + mBizCall + ", mKeyword=" + mKeyword + ", mJob_grade=" + mJob_grade + ", mJob_position=" + mJob_position + ", mFile_url=" + mFile_url + ", mUser_Id=" + mUser_Id + "]";
	}
	
	
}
