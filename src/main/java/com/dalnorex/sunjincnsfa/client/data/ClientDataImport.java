/*
 * Fetches the user's sales organisation, worksheet code lists and client lists from the server and
 * stores them in the shared Globals lists. getClientInfo posts the user's company id to the
 * customer list endpoint and blocks until the reply arrives. It then hands the JSON to
 * clientJsonParser, which parses it on a second pool task and again blocks until that task
 * finishes. The result is true only when the reply carried resCd "0000" and every list parsed. The
 * progress dialog passed to the constructor is dismissed from the parse task's onPostExecute, or
 * directly when the reply is empty.
 */
package com.dalnorex.sunjincnsfa.client.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.utils.SortUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서버에서 조직정보, 거래선정보를 받아오는 클래스
 */
public class ClientDataImport {

	/**
	 * A relative path; getClientInfo prefixes it with Globals.hostUrl to form the request address.
	 */
	private final String CLIENT_LIST_URL = "/project/customer/mobile/customerList.do";

	private Activity mActivity;
	/**
	 * May be null; every dismiss call below checks for null first.
	 */
	private ProgressDialog mProgress;

	/**
	 * The singleton whose lists receive the parsed data. Entries are appended to what those lists
	 * already hold, and nothing in this class clears them first.
	 */
	private Globals mGlobals;

	/**
	 * 조직정보 받아오기 설정
	 *
	 * @param activity
	 * @param progress
	 */
	public ClientDataImport(Activity activity, ProgressDialog progress) {
		Log.e("DEV", "CLIENT DATA IMPORT");
		mActivity = activity;
		mProgress = progress;

		mGlobals = Globals.getInstance();
	}

	/**
	 * 서버에 오픈된 조직과 거래선 리스트를 요청함
	 *
	 * @return	Server Response : true or false
	 */
	public boolean getClientInfo() {
		// The company id stored in preferences is sent as the user_id form field.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);

		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", preferenceUtil.getUserCompanyId());

		HttpMultipartSender clientRequest;

		clientRequest = new HttpMultipartSender(mActivity, Globals.hostUrl + CLIENT_LIST_URL, params, null);

		try {
			// get() blocks the calling thread until the request task finishes. When called on the
			// main thread, the UI waits for the network round trip.
			String RESULT_JSON = clientRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

			return clientJsonParser(RESULT_JSON);

		} catch (Exception e) {
			// Any failure of the request or of get() ends here, and the result is false.
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 조직, 거래선 받아온 뒤 데이터를 변환해주는 AsyncTask
	 *
	 * @param RESULT_JSON	String Server Response of Contents List
	 * @return	true or false
	 */
	private boolean clientJsonParser(final String RESULT_JSON) {
		// An empty or null response returns false at once. No parse task starts, so the toast is
		// shown and mProgress dismissed here.
		if (!TextUtils.isEmpty(RESULT_JSON)) {
			try {
				// Parsing runs on a pool thread, so the Globals lists are filled off the main
				// thread while the caller waits on parseTask.get().
				AsyncTask<Void, Void, Boolean> parseTask = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// A malformed reply throws here and falls to the catch below, which
							// returns false.
							JSONObject obj = new JSONObject(RESULT_JSON);

							// Only resCd "0000" fills the lists. Any other code, or a reply that
							// fails to parse, yields false, which shows the server_response_null toast.
							if (obj.getString("resCd").equals("0000")) {
								// getJSONArray throws if a key is absent, so a missing list aborts
								// parsing with false. Lists filled before that point keep their
								// new entries.
								JSONArray arrArea = obj.getJSONArray("salesAreaList");
								for (int i = 0; i < arrArea.length(); i++) {
									// Each field uses isNull so that a JSON null or an absent key
									// becomes "", not an exception. For example, {"TREE":null}
									// yields an empty tree string.
									mGlobals.getClientAreaList().add(new ClientAreaData(
											arrArea.getJSONObject(i).isNull("TREE") ? "" : arrArea.getJSONObject(i).getString("TREE"),
											arrArea.getJSONObject(i).isNull("SALES_GROUP") ? "" : arrArea.getJSONObject(i).getString("SALES_GROUP"),
											arrArea.getJSONObject(i).isNull("SALES_GROUP_NAME") ? "" : arrArea.getJSONObject(i).getString("SALES_GROUP_NAME"),
											arrArea.getJSONObject(i).isNull("WORKPLACE") ? "" : arrArea.getJSONObject(i).getString("WORKPLACE"),
											arrArea.getJSONObject(i).isNull("WORKPLACE_NAME") ? "" : arrArea.getJSONObject(i).getString("WORKPLACE_NAME"),
											arrArea.getJSONObject(i).isNull("SALES_GRP") ? "" : arrArea.getJSONObject(i).getString("SALES_GRP"),
											arrArea.getJSONObject(i).isNull("SALES_GRP_NAME") ? "" : arrArea.getJSONObject(i).getString("SALES_GRP_NAME"),
											arrArea.getJSONObject(i).isNull("SALES_AREA") ? "" : arrArea.getJSONObject(i).getString("SALES_AREA"),
											arrArea.getJSONObject(i).isNull("SALES_AREA_NAME") ? "" : arrArea.getJSONObject(i).getString("SALES_AREA_NAME")));
								}

								// The grade, process, buy-mental and sales-proc lists all read the
								// same GRADE and GRADE_NAME keys into ClientCodeData.
								JSONArray arrGrade = obj.getJSONArray("gradeCodeList");
								for (int i = 0; i < arrGrade.length(); i++) {
									Log.e("DEV", "GRADE JSON = " + arrGrade.getJSONObject(i).toString());
									mGlobals.getClientGradeCodeList().add(new ClientCodeData(
											arrGrade.getJSONObject(i).isNull("GRADE") ? "" : arrGrade.getJSONObject(i).getString("GRADE"),
											arrGrade.getJSONObject(i).isNull("GRADE_NAME") ? "" : arrGrade.getJSONObject(i).getString("GRADE_NAME")));
								}

								JSONArray arrProcess = obj.getJSONArray("processCodeList");
								for (int i = 0; i < arrProcess.length(); i++) {
									Log.e("DEV", "PROCESS JSON = " + arrProcess.getJSONObject(i).toString());
									mGlobals.getClientProcessCodeList().add(new ClientCodeData(
											arrProcess.getJSONObject(i).isNull("GRADE") ? "" : arrProcess.getJSONObject(i).getString("GRADE"),
											arrProcess.getJSONObject(i).isNull("GRADE_NAME") ? "" : arrProcess.getJSONObject(i).getString("GRADE_NAME")));
								}

								JSONArray arrBuyMental = obj.getJSONArray("buyMentalCodeList");
								for (int i = 0; i < arrBuyMental.length(); i++) {
									Log.e("DEV", "BUYMENTAL JSON = " + arrBuyMental.getJSONObject(i).toString());
									mGlobals.getClientBuyMentalCodeList().add(new ClientCodeData(
											arrBuyMental.getJSONObject(i).isNull("GRADE") ? "" : arrBuyMental.getJSONObject(i).getString("GRADE"),
											arrBuyMental.getJSONObject(i).isNull("GRADE_NAME") ? "" : arrBuyMental.getJSONObject(i).getString("GRADE_NAME")));
								}

								JSONArray arrSalesProc = obj.getJSONArray("salesProcCodeList");
								for (int i = 0; i < arrSalesProc.length(); i++) {
									Log.e("DEV", "SALESPROC JSON = " + arrSalesProc.getJSONObject(i).toString());
									mGlobals.getClientSalesProcCodeList().add(new ClientCodeData(
											arrSalesProc.getJSONObject(i).isNull("GRADE") ? "" : arrSalesProc.getJSONObject(i).getString("GRADE"),
											arrSalesProc.getJSONObject(i).isNull("GRADE_NAME") ? "" : arrSalesProc.getJSONObject(i).getString("GRADE_NAME")));
								}

								// The constructor argument order must match ClientOrgData's
								// parameters exactly; every argument is a String, so a swap still
								// compiles.
								JSONArray arrOrg = obj.getJSONArray("customerOrgList");
								for (int i = 0; i < arrOrg.length(); i++) {
									mGlobals.getClientOrgList().add(new ClientOrgData(
											arrOrg.getJSONObject(i).isNull("CUSTOMER") ? "" : arrOrg.getJSONObject(i).getString("CUSTOMER"),
											arrOrg.getJSONObject(i).isNull("CORGNO") ? "" : arrOrg.getJSONObject(i).getString("CORGNO"),
											arrOrg.getJSONObject(i).isNull("CUSTNO") ? "" : arrOrg.getJSONObject(i).getString("CUSTNO"),
											arrOrg.getJSONObject(i).isNull("NAME") ? "" : arrOrg.getJSONObject(i).getString("NAME"),
											arrOrg.getJSONObject(i).isNull("SALES_AREA") ? "" : arrOrg.getJSONObject(i).getString("SALES_AREA"),
											arrOrg.getJSONObject(i).isNull("SALES_AREA_NAME") ? "" : arrOrg.getJSONObject(i).getString("SALES_AREA_NAME"),
											arrOrg.getJSONObject(i).isNull("CD_STOP") ? "" : arrOrg.getJSONObject(i).getString("CD_STOP"),
											arrOrg.getJSONObject(i).isNull("CEO_NAME") ? "" : arrOrg.getJSONObject(i).getString("CEO_NAME"),
											arrOrg.getJSONObject(i).isNull("PHONE") ? "" : arrOrg.getJSONObject(i).getString("PHONE"),
											arrOrg.getJSONObject(i).isNull("TEL") ? "" : arrOrg.getJSONObject(i).getString("TEL"),
											arrOrg.getJSONObject(i).isNull("FAX") ? "" : arrOrg.getJSONObject(i).getString("FAX"),
											arrOrg.getJSONObject(i).isNull("EMAIL") ? "" : arrOrg.getJSONObject(i).getString("EMAIL"),
											arrOrg.getJSONObject(i).isNull("ADDRESS") ? "" : arrOrg.getJSONObject(i).getString("ADDRESS"),
											arrOrg.getJSONObject(i).isNull("GRADE") ? "" : arrOrg.getJSONObject(i).getString("GRADE"),
											arrOrg.getJSONObject(i).isNull("PROCESS") ? "" : arrOrg.getJSONObject(i).getString("PROCESS"),
											arrOrg.getJSONObject(i).isNull("CORPERATION_NO") ? "" : arrOrg.getJSONObject(i).getString("CORPERATION_NO")));
								}

								// Target rows carry the same leading contact keys as org rows,
								// then the target-only keys from SCALE to NEEDS, in
								// ClientTargetData's parameter order.
								JSONArray arrTarget = obj.getJSONArray("customerTargetList");
								for (int i = 0; i < arrTarget.length(); i++) {
									Log.e("DEV", "TARGET JSON = " + arrTarget.getJSONObject(i).toString());
									mGlobals.getClientTargetList().add(new ClientTargetData(
											arrTarget.getJSONObject(i).isNull("CUSTOMER") ? "" : arrTarget.getJSONObject(i).getString("CUSTOMER"),
											arrTarget.getJSONObject(i).isNull("CORGNO") ? "" : arrTarget.getJSONObject(i).getString("CORGNO"),
											arrTarget.getJSONObject(i).isNull("CUSTNO") ? "" : arrTarget.getJSONObject(i).getString("CUSTNO"),
											arrTarget.getJSONObject(i).isNull("NAME") ? "" : arrTarget.getJSONObject(i).getString("NAME"),
											arrTarget.getJSONObject(i).isNull("SALES_AREA") ? "" : arrTarget.getJSONObject(i).getString("SALES_AREA"),
											arrTarget.getJSONObject(i).isNull("SALES_AREA_NAME") ? "" : arrTarget.getJSONObject(i).getString("SALES_AREA_NAME"),
											arrTarget.getJSONObject(i).isNull("CD_STOP") ? "" : arrTarget.getJSONObject(i).getString("CD_STOP"),
											arrTarget.getJSONObject(i).isNull("CEO_NAME") ? "" : arrTarget.getJSONObject(i).getString("CEO_NAME"),
											arrTarget.getJSONObject(i).isNull("PHONE") ? "" : arrTarget.getJSONObject(i).getString("PHONE"),
											arrTarget.getJSONObject(i).isNull("TEL") ? "" : arrTarget.getJSONObject(i).getString("TEL"),
											arrTarget.getJSONObject(i).isNull("FAX") ? "" : arrTarget.getJSONObject(i).getString("FAX"),
											arrTarget.getJSONObject(i).isNull("EMAIL") ? "" : arrTarget.getJSONObject(i).getString("EMAIL"),
											arrTarget.getJSONObject(i).isNull("ADDRESS") ? "" : arrTarget.getJSONObject(i).getString("ADDRESS"),
											arrTarget.getJSONObject(i).isNull("SCALE") ? "" : arrTarget.getJSONObject(i).getString("SCALE"),
											arrTarget.getJSONObject(i).isNull("NOW_CUSTOMER") ? "" : arrTarget.getJSONObject(i).getString("NOW_CUSTOMER"),
											arrTarget.getJSONObject(i).isNull("TERMS") ? "" : arrTarget.getJSONObject(i).getString("TERMS"),
											arrTarget.getJSONObject(i).isNull("DATE_T") ? "" : arrTarget.getJSONObject(i).getString("DATE_T"),
											arrTarget.getJSONObject(i).isNull("CD_DEFER") ? "" : arrTarget.getJSONObject(i).getString("CD_DEFER"),
											arrTarget.getJSONObject(i).isNull("DATE_DEFER") ? "" : arrTarget.getJSONObject(i).getString("DATE_DEFER"),
											arrTarget.getJSONObject(i).isNull("BUY_MENTAL") ? "" : arrTarget.getJSONObject(i).getString("BUY_MENTAL"),
											arrTarget.getJSONObject(i).isNull("SALES_PROC") ? "" : arrTarget.getJSONObject(i).getString("SALES_PROC"),
											arrTarget.getJSONObject(i).isNull("NEEDS") ? "" : arrTarget.getJSONObject(i).getString("NEEDS")));
								}

								// Only the org and target lists are sorted; the area and code lists keep
								// server order. Sorted here, before get() returns to the callers that copy them.
								Collections.sort(mGlobals.getClientOrgList(), SortUtil.clientOrgComparator);
								Collections.sort(mGlobals.getClientTargetList(), SortUtil.clientTargetComparator);

								// This is reached only after all seven arrays were read and both
								// lists sorted.
								return true;
							} else {
								// A non-"0000" resCd adds nothing to the lists.
								return false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This is reached after any exception thrown while reading the JSON.
						return false;
					}

					@Override
					protected void onPostExecute(Boolean aBoolean) {
						// Runs on the main thread after doInBackground completes. By then get()
						// may already have returned to the caller, so the toast and dismiss can
						// appear slightly after the result is used.
						if (aBoolean) {
							if (mProgress != null) {
								mProgress.dismiss();
							}
						} else {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();

							if (mProgress != null) {
								mProgress.dismiss();
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				// Blocks until doInBackground returns its Boolean; onPostExecute is not awaited.
				return parseTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			} catch (ExecutionException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
			if (mProgress != null) mProgress.dismiss();
			return false;
		}
	}
}
