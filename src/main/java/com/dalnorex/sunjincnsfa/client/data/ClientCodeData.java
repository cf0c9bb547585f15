package com.dalnorex.sunjincnsfa.client.data;

/**
 * 거래선 성향 워크시트 항목 코드/명칭 조합
 */
public class ClientCodeData {

	/**
	 * Filled from GRADE/GRADE_NAME for all four worksheet code lists, not only grades.
	 */
	private String mGradeCode = null;	// 코드
	private String mGradeName = null;	// 명칭

	public ClientCodeData(String gradeCode, String gradeName) {
		this.mGradeCode = gradeCode;
		this.mGradeName = gradeName;
	}

	public String getGradeCode() { return mGradeCode; }
	public String getGradeName() { return mGradeName; }
}
