/*
 * Holds one sales-organisation row from the server's salesAreaList: a tree value plus codes and
 * names for sales group, workplace, sales grp and sales area. ClientDataImport builds these
 * objects and appends them to the shared Globals area list. The selected flag is UI state and is
 * never read from the server.
 */
package com.dalnorex.sunjincnsfa.client.data;

/**
 * 사용자가 속한 조직정보 / 사용자에게 오픈된 거래선 조직 선택 자료 
 */
public class ClientAreaData {

	private String mTree = null;	// 트리
	private String mSalesGroup = null;	// 영업그룹
	private String mSalesGroupName = null;	// 영업그룹명
	private String mWorkplace = null;	// 직장
	private String mWorkplaceName = null;	// 직장명
	private String mSalesGrp = null;	// 영업그룹그루프
	private String mSalesGrpName = null;	// 영업그룹그루프명
	private String mSalesArea = null;	// 영업팀
	private String mSalesAreaName = null;	// 영업팀명
	/**
	 * Starts false on every new object and changes only through setSelected. It is the only field
	 * that can change after construction.
	 */
	private boolean mSelected = false;	// 선택여부

	/**
	 * Arguments are positional. ClientDataImport passes the keys TREE through SALES_AREA_NAME in
	 * this order, with JSON nulls or missing keys turned into empty strings.
	 */
	public ClientAreaData(String tree, String salesGroup, String salesGroupName, String workplace, String workplaceName,
						  String salesGrp, String salesGrpName, String salesArea, String salesAreaName) {
		this.mTree = tree;
		this.mSalesGroup = salesGroup;
		this.mSalesGroupName = salesGroupName;
		this.mWorkplace = workplace;
		this.mWorkplaceName = workplaceName;
		this.mSalesGrp = salesGrp;
		this.mSalesGrpName = salesGrpName;
		this.mSalesArea = salesArea;
		this.mSalesAreaName = salesAreaName;
	}

	public String getTree() { return mTree; }
	public String getSalesGroup() { return mSalesGroup; }
	public String getSalesGroupName() { return mSalesGroupName; }
	public String getWorkplace() { return mWorkplace; }
	public String getWorkplaceName() { return mWorkplaceName; }
	public String getSalesGrp() { return mSalesGrp; }
	public String getSalesGrpName() { return mSalesGrpName; }
	public String getSalesArea() { return mSalesArea; }
	public String getSalesAreaName() { return mSalesAreaName; }

	public boolean getSelected() { return mSelected; }
	public void setSelected(boolean selected) { this.mSelected = selected; }
}
