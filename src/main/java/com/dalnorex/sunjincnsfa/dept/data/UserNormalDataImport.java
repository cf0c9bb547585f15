/*
 * Loads the organisation list from the server and splits it into users and departments kept in
 * Globals. getUserNormal runs HttpMultipartSender on the thread pool and blocks on get() for the
 * response string. It then hands the string to a second AsyncTask, which parses it and is also
 * awaited with get(). Users go into the Globals user map by user id and departments are appended
 * to the Globals department list. Every outcome of the parse step, success or failure, dismisses
 * the progress dialog, and failures show the server_response_null toast.
 */
package com.dalnorex.sunjincnsfa.dept.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNormalDataImport 
{
	/**
	 * Path appended to Globals.hostUrl to form the request address.
	 */
	private final String USER_NORMAL_LIST_URL = "/sys/member/appDeptUserEhr.do";

	private Activity mActivity = null;
	private ProgressDialog mProgress = null;
	private Globals mGlobals = null;
	
	/**
	 * dialog may be null; every dismiss below checks for that first.
	 */
	public UserNormalDataImport(Activity activity, ProgressDialog dialog)
	{
		Log.e("SONG", "USER NORMAL DATA IMPORT");
		
		mActivity = activity;
		mProgress = dialog;
		mGlobals = Globals.getInstance();
	}
	
	/**
	 * Returns true only when a non-empty response arrives and every entry parses. Any exception
	 * from sending or waiting is caught and turns into false without a toast from this method.
	 */
	public boolean getUserNormal()
	{
		boolean result = false;
		
		try 
		{
			// get() blocks the calling thread until the sender's task returns its string, so
			// parsing starts only after the full response is in.
			String RESULT_JSON = new HttpMultipartSender(mActivity, Globals.hostUrl + USER_NORMAL_LIST_URL, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			
			result = userNormalJsonParser(RESULT_JSON);
		} 
		catch (Exception e) 
		{
			result = false;
			
			e.printStackTrace();
		}
		
		return result;
	}
	
	private boolean userNormalJsonParser(final String RESULT_JSON)
	{

		Log.e("SONG", "USER NORMAL RESULT_JSON = " + RESULT_JSON);

		// Stays true unless the parse fails or does not run, or the response is empty.
		boolean result = true;

		// A null or empty response returns false without parsing; the toast is shown and the
		// progress dialog dismissed here.
		if(!TextUtils.isEmpty(RESULT_JSON))
		{
			try
			{
				// get() waits for doInBackground's Boolean, so the result is known when this
				// assignment completes. onPostExecute is posted to the main thread separately, to
				// show the toast and dismiss the dialog.
				result = new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected Boolean doInBackground(Void... params) 
					{

						// A JSON error stops the loop at that entry. Rows added before it stay in
						// Globals, and false is returned.
						try
						{
							// The response must be a JSON object containing the array
							// deptUserEhrList; a missing key or malformed text throws and gives
							// false.
							JSONArray jArrDept = new JSONObject(RESULT_JSON).getJSONArray("deptUserEhrList");

							Log.e("SONG", "jArrDept = " + jArrDept.toString());

							// For entries with MEMBER_SEQ "12", "0" and null, the first becomes a
							// user and the other two become departments.
							for(int i=0; i < jArrDept.length(); i++)
							{
								// entries with a member sequence other than "0" are users, the rest are departments
								if(jArrDept.getJSONObject(i).isNull("MEMBER_SEQ") != true && !jArrDept.getJSONObject(i).getString("MEMBER_SEQ").equals("0"))
								{
									Log.e("SONG", "NORMAL USER JSON = " + jArrDept.getJSONObject(i).toString());

									// isNull is also true when a key is missing, so both absent
									// and JSON-null fields become "". Each new user starts with
									// choice false.
									UserData normalUserData = new UserData(jArrDept.getJSONObject(i).isNull("MEMBER_SEQ") ? "" : jArrDept.getJSONObject(i).getString("MEMBER_SEQ"),
											jArrDept.getJSONObject(i).isNull("GROUP_DIVISION") ? "" : jArrDept.getJSONObject(i).getString("GROUP_DIVISION"),
											jArrDept.getJSONObject(i).isNull("DIVISION") ? "" : jArrDept.getJSONObject(i).getString("DIVISION"),
											jArrDept.getJSONObject(i).isNull("NAME") ? "" : jArrDept.getJSONObject(i).getString("NAME"),
											jArrDept.getJSONObject(i).isNull("LVL") ? "" : jArrDept.getJSONObject(i).getString("LVL"),
											jArrDept.getJSONObject(i).isNull("DATE_C") ? "" : jArrDept.getJSONObject(i).getString("DATE_C"),
											jArrDept.getJSONObject(i).isNull("DATE_E") ? "" : jArrDept.getJSONObject(i).getString("DATE_E"),
											jArrDept.getJSONObject(i).isNull("PARENT_DIVISION") ? "" : jArrDept.getJSONObject(i).getString("PARENT_DIVISION"),
											jArrDept.getJSONObject(i).isNull("USER_NM") ? "" : jArrDept.getJSONObject(i).getString("USER_NM"),
											jArrDept.getJSONObject(i).isNull("EMAIL") ? "" : jArrDept.getJSONObject(i).getString("EMAIL"),
											jArrDept.getJSONObject(i).isNull("PHONE") ? "" : jArrDept.getJSONObject(i).getString("PHONE"),
											jArrDept.getJSONObject(i).isNull("TELEPHONE") ? "" : jArrDept.getJSONObject(i).getString("TELEPHONE"),
											jArrDept.getJSONObject(i).isNull("KEYWORD") ? "" : jArrDept.getJSONObject(i).getString("KEYWORD"),
											jArrDept.getJSONObject(i).isNull("JOB_GRADE") ? "" : jArrDept.getJSONObject(i).getString("JOB_GRADE"),
											jArrDept.getJSONObject(i).isNull("JOB_POSITION") ? "" : jArrDept.getJSONObject(i).getString("JOB_POSITION"),
											jArrDept.getJSONObject(i).isNull("FILE_URL") ? "" : jArrDept.getJSONObject(i).getString("FILE_URL"),
											jArrDept.getJSONObject(i).isNull("USER_ID") ? "" : jArrDept.getJSONObject(i).getString("USER_ID"),
											jArrDept.getJSONObject(i).isNull("CATEGORY") ? "" : jArrDept.getJSONObject(i).getString("CATEGORY"),
											false);				

									// Users are stored by USER_ID, so entries sharing an id,
									// including the empty id, overwrite one another under put.
									mGlobals.getUserNormalDataMap().put(normalUserData.getUserId(), normalUserData);
								}
								else
								{
									Log.e("SONG", "NORMAL DEPT JSON = " + jArrDept.getJSONObject(i).toString());

									DeptData deptData = new DeptData(jArrDept.getJSONObject(i).isNull("DIVISION") ? "" : jArrDept.getJSONObject(i).getString("DIVISION"),
											jArrDept.getJSONObject(i).isNull("NAME") ? "" : jArrDept.getJSONObject(i).getString("NAME"),
											jArrDept.getJSONObject(i).isNull("LVL") ? "" : jArrDept.getJSONObject(i).getString("LVL"),
											jArrDept.getJSONObject(i).isNull("DATE_C") ? "" : jArrDept.getJSONObject(i).getString("DATE_C"),
											jArrDept.getJSONObject(i).isNull("DATE_E") ? "" : jArrDept.getJSONObject(i).getString("DATE_E"),
											jArrDept.getJSONObject(i).isNull("PARENT_DIVISION") ? "" : jArrDept.getJSONObject(i).getString("PARENT_DIVISION"),
											jArrDept.getJSONObject(i).isNull("CATEGORY") ? "" : jArrDept.getJSONObject(i).getString("CATEGORY"),
											jArrDept.getJSONObject(i).isNull("TREE") ? "" : jArrDept.getJSONObject(i).getString("TREE"));				

									// Departments are appended in response order. This method
									// never clears the list, so a second import adds the same
									// departments again.
									mGlobals.getDeptNormalData().add(deptData);
								}
							}
						} 
						catch (Exception e)
						{
							e.printStackTrace();
							return false;
						}

						return true;
					}

					// Both branches dismiss the dialog; only the false branch also shows the
					// server_response_null toast.
					@Override
					protected void onPostExecute(Boolean result) 
					{
						if(result) 
						{
							if(mProgress != null)
							{
								mProgress.dismiss();
							}
						}
						else
						{
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
							if(mProgress != null)
							{ 
								mProgress.dismiss();
							}
						}
					};
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			}
			catch (InterruptedException e)
			{
				// An interruption or a failure inside the task while waiting counts the same as a
				// parse failure.
				e.printStackTrace();
				result = false;
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
				result = false;
			}
		} 
		else
		{
			// An empty response shows the same toast as a failed parse, so the user sees no
			// difference between the two.
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null), Toast.LENGTH_SHORT).show();
			if(mProgress != null) mProgress.dismiss();
			result = false;
		}
		
		return result;		
	}

}
