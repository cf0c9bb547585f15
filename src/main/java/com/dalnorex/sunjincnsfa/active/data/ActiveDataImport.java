/*
 * Loads three lists from the server into the Globals singleton: a user's activities for one month,
 * the activity purposes, and the activity plans. Each public method posts form fields through
 * HttpMultipartSender and waits on get() for the reply. It then passes the JSON to a parser that
 * runs as a second AsyncTask and waits again, returning true only when parsing succeeds. The
 * caller is therefore blocked until both tasks finish their background work. Failures show a toast
 * from onPostExecute, and only the activity-list parser dismisses the progress dialog given to the
 * two-argument constructor.
 */
package com.dalnorex.sunjincnsfa.active.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDataImport {

    /**
     * Used as the context for the HTTP sender and for the failure toasts.
     */
    private Activity mActivity;
    /**
     * Null when the one-argument constructor is used; each dismissal checks for that.
     */
    private ProgressDialog mProgress;
    /**
     * Paths that are appended to Globals.hostUrl to form each request address.
     */
    private static final String ACTIVE_LIST_URL = "/project/sfaActivity/mobile/sfaActivityList.do";
    private static final String ACTIVE_PURPOSE_URL = "/project/sfaActivity/mobile/purposeList.do";
    private static final String ACTIVE_PLAN_URL = "/project/sfaActivity/mobile/sfaActivityPlanList.do";

    /**
     * Singleton whose lists the three parsers fill.
     */
    private Globals mGlobals;

    public ActiveDataImport(Activity activity) {
        mActivity = activity;
        mGlobals = Globals.getInstance();
    }

    public ActiveDataImport(Activity activity, ProgressDialog dialog) {
        mActivity = activity;
        mProgress = dialog;
        mGlobals = Globals.getInstance();
    }

    /**
     * Returns false when the response is empty, resCd is not "0000", the reply cannot be parsed,
     * the wait is interrupted, or the request throws.
     */
    public boolean getActiveInfo(String user_id, String yearMonth) {
        // Sent as the form fields user_id and yearMonth; neither value is checked here.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("yearMonth", yearMonth);
        String receivedJson = null;

        try {
            HttpMultipartSender sender = new HttpMultipartSender(mActivity, Globals.hostUrl + ACTIVE_LIST_URL, params, null);
            // Runs the request on the thread pool and waits for the reply. A thrown task failure
            // or an interrupt lands in the catch below and yields false.
            receivedJson = sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

            return activeJsonParser(receivedJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Refills the global purpose list from the server's purposeList. Returns false on an empty
     * reply, a resCd other than "0000", unparseable JSON or a failed request.
     */
    public boolean getActivePurpose(String user_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        String receivedJson = null;

        try {
            HttpMultipartSender sender = new HttpMultipartSender(mActivity, Globals.hostUrl + ACTIVE_PURPOSE_URL, params, null);
            // execute() uses AsyncTask's default executor instead of the thread pool used for the
            // activity list, but get() still waits for the reply.
            receivedJson = sender.execute(null, null, null).get();

            return purposeJsonParser(receivedJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Adds the server's sfaActivityPlanList entries to the global plan list. Only user_id is sent,
     * with no month, and it fails in the same cases as the purpose request.
     */
    public boolean getActivePlan(String user_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        String receivedJson = null;

        try {
            HttpMultipartSender sender = new HttpMultipartSender(mActivity, Globals.hostUrl + ACTIVE_PLAN_URL, params, null);
            receivedJson = sender.execute(null, null, null).get();

            return planJsonParser(receivedJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses the activity reply on a pool thread and adds one ActiveData per array entry to the
     * global activity list. A null or empty reply returns false at once, with no toast and without
     * dismissing the dialog.
     */
    private boolean activeJsonParser(final String RESULT_JSON) {

        if (!TextUtils.isEmpty(RESULT_JSON)) {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        JSONObject jsonObject = new JSONObject(RESULT_JSON);
                        Log.e("SONG", "Calendar json = " + jsonObject.toString());

                        // Any resCd other than "0000" counts as failure. A missing resCd or a
                        // missing sfaActivityList throws JSONException, which the catch also turns
                        // into false.
                        if (!jsonObject.getString("resCd").equals("0000")) {
                            return false;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("sfaActivityList");

                            // Entries added before a later entry fails to parse stay in the list,
                            // even though the method then returns false.
                            for (int i=0; i<jsonArray.length(); i++) {
                                Log.e("SONG", "ACTIVE INFO JSON = " + jsonArray.getJSONObject(i).toString());

                                // This list is not cleared here, so entries from an earlier call
                                // remain alongside the new ones.
                                ArrayList<ActiveData> list = mGlobals.getActiveList();
                                // isNull is true both for a JSON null and for a missing key, so
                                // either case stores an empty string. The values are passed in the
                                // constructor's positional order.
                                ActiveData data = new ActiveData (
                                        jsonArray.getJSONObject(i).isNull("SFA_ACTIVITY") ? "" : jsonArray.getJSONObject(i).getString("SFA_ACTIVITY"),
                                        jsonArray.getJSONObject(i).isNull("CD_CUSTOMER") ? "" : jsonArray.getJSONObject(i).getString("CD_CUSTOMER"),
                                        jsonArray.getJSONObject(i).isNull("SALES_AREA") ? "" : jsonArray.getJSONObject(i).getString("SALES_AREA"),
                                        jsonArray.getJSONObject(i).isNull("SALES_AREA_NAME") ? "" : jsonArray.getJSONObject(i).getString("SALES_AREA_NAME"),
                                        jsonArray.getJSONObject(i).isNull("CUSTOMER") ? "" : jsonArray.getJSONObject(i).getString("CUSTOMER"),
                                        jsonArray.getJSONObject(i).isNull("CORGNO") ? "" : jsonArray.getJSONObject(i).getString("CORGNO"),
                                        jsonArray.getJSONObject(i).isNull("CUSTNO") ? "" : jsonArray.getJSONObject(i).getString("CUSTNO"),
                                        jsonArray.getJSONObject(i).isNull("NAME") ? "" : jsonArray.getJSONObject(i).getString("NAME"),
                                        jsonArray.getJSONObject(i).isNull("CEO_NAME") ? "" : jsonArray.getJSONObject(i).getString("CEO_NAME"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE1") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE1"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE2") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE2"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE3") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE3"),
                                        jsonArray.getJSONObject(i).isNull("ACT_DAY") ? "" : jsonArray.getJSONObject(i).getString("ACT_DAY"),
                                        jsonArray.getJSONObject(i).isNull("ACT_TYPE") ? "" : jsonArray.getJSONObject(i).getString("ACT_TYPE"),
                                        jsonArray.getJSONObject(i).isNull("MEMO") ? "" : jsonArray.getJSONObject(i).getString("MEMO"),
                                        jsonArray.getJSONObject(i).isNull("MEMBER") ? "" : jsonArray.getJSONObject(i).getString("MEMBER"),
                                        jsonArray.getJSONObject(i).isNull("MEMBER_NAME") ? "" : jsonArray.getJSONObject(i).getString("MEMBER_NAME"),
                                        jsonArray.getJSONObject(i).isNull("ATTACH_GRP_NO") ? "" : jsonArray.getJSONObject(i).getString("ATTACH_GRP_NO"),
                                        jsonArray.getJSONObject(i).isNull("FILE_URL") ? "" : jsonArray.getJSONObject(i).getString("FILE_URL"));
                                list.add(data);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        if (mProgress != null)
                            mProgress.dismiss();
                    } else {
                        Log.e("SONG", "here 1");
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null),  Toast.LENGTH_SHORT).show();
                        if (mProgress != null)
                            mProgress.dismiss();
                    }
                }
            };

            try {
                // Waits on the parsing task. An interrupt or an ExecutionException falls through
                // to return false.
                return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Parses the purpose reply and rebuilds the global purpose list from ActivePurposeData
     * entries.
     */
    private boolean purposeJsonParser(final String RESULT_JSON) {

        if (!TextUtils.isEmpty(RESULT_JSON)) {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        JSONObject jsonObject = new JSONObject(RESULT_JSON);

                        if (!jsonObject.getString("resCd").equals("0000")) {
                            return false;
                        } else {
                            // The list is cleared only after resCd is "0000", so a failed reply
                            // leaves the previous purposes in place. A bad entry later in the
                            // array leaves the list partly refilled.
                            mGlobals.getActivePurposeList().clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("purposeList");

                            for (int i=0; i<jsonArray.length(); i++) {
                                ArrayList<ActivePurposeData> list = mGlobals.getActivePurposeList();
                                // PURPOSE, NAME, TREE and DEPTH are mapped in that order. DEPTH
                                // stays as text and is not converted to a number.
                                ActivePurposeData data = new ActivePurposeData (
                                        jsonArray.getJSONObject(i).isNull("PURPOSE") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE"),
                                        jsonArray.getJSONObject(i).isNull("NAME") ? "" : jsonArray.getJSONObject(i).getString("NAME"),
                                        jsonArray.getJSONObject(i).isNull("TREE") ? "" : jsonArray.getJSONObject(i).getString("TREE"),
                                        jsonArray.getJSONObject(i).isNull("DEPTH") ? "" : jsonArray.getJSONObject(i).getString("DEPTH"));
                                list.add(data);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (!aBoolean) {
                        Log.e("SONG", "here 2");
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null),  Toast.LENGTH_SHORT).show();
                    }
                }
            };

            try {
                return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Uses the same field mapping as the activity parser, but reads sfaActivityPlanList and adds
     * to the global plan list.
     */
    private boolean planJsonParser(final String RESULT_JSON) {

        if (!TextUtils.isEmpty(RESULT_JSON)) {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        JSONObject jsonObject = new JSONObject(RESULT_JSON);
                        // resCd is read for logging before it is checked, so a missing resCd
                        // throws here and is caught as a failure.
                        Log.e("SONG", "planJsonParser = " + jsonObject.getString("resCd"));

                        if (!jsonObject.getString("resCd").equals("0000")) {
                            return false;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("sfaActivityPlanList");

                            for (int i=0; i<jsonArray.length(); i++) {
                                // Not cleared beforehand, so repeated calls add to whatever the
                                // plan list already holds.
                                ArrayList<ActiveData> list = mGlobals.getActivePlanList();
                                ActiveData data = new ActiveData (
                                        jsonArray.getJSONObject(i).isNull("SFA_ACTIVITY") ? "" : jsonArray.getJSONObject(i).getString("SFA_ACTIVITY"),
                                        jsonArray.getJSONObject(i).isNull("CD_CUSTOMER") ? "" : jsonArray.getJSONObject(i).getString("CD_CUSTOMER"),
                                        jsonArray.getJSONObject(i).isNull("SALES_AREA") ? "" : jsonArray.getJSONObject(i).getString("SALES_AREA"),
                                        jsonArray.getJSONObject(i).isNull("SALES_AREA_NAME") ? "" : jsonArray.getJSONObject(i).getString("SALES_AREA_NAME"),
                                        jsonArray.getJSONObject(i).isNull("CUSTOMER") ? "" : jsonArray.getJSONObject(i).getString("CUSTOMER"),
                                        jsonArray.getJSONObject(i).isNull("CORGNO") ? "" : jsonArray.getJSONObject(i).getString("CORGNO"),
                                        jsonArray.getJSONObject(i).isNull("CUSTNO") ? "" : jsonArray.getJSONObject(i).getString("CUSTNO"),
                                        jsonArray.getJSONObject(i).isNull("NAME") ? "" : jsonArray.getJSONObject(i).getString("NAME"),
                                        jsonArray.getJSONObject(i).isNull("CEO_NAME") ? "" : jsonArray.getJSONObject(i).getString("CEO_NAME"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE1") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE1"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE2") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE2"),
                                        jsonArray.getJSONObject(i).isNull("PURPOSE3") ? "" : jsonArray.getJSONObject(i).getString("PURPOSE3"),
                                        jsonArray.getJSONObject(i).isNull("ACT_DAY") ? "" : jsonArray.getJSONObject(i).getString("ACT_DAY"),
                                        jsonArray.getJSONObject(i).isNull("ACT_TYPE") ? "" : jsonArray.getJSONObject(i).getString("ACT_TYPE"),
                                        jsonArray.getJSONObject(i).isNull("MEMO") ? "" : jsonArray.getJSONObject(i).getString("MEMO"),
                                        jsonArray.getJSONObject(i).isNull("MEMBER") ? "" : jsonArray.getJSONObject(i).getString("MEMBER"),
                                        jsonArray.getJSONObject(i).isNull("MEMBER_NAME") ? "" : jsonArray.getJSONObject(i).getString("MEMBER_NAME"),
                                        jsonArray.getJSONObject(i).isNull("ATTACH_GRP_NO") ? "" : jsonArray.getJSONObject(i).getString("ATTACH_GRP_NO"),
                                        jsonArray.getJSONObject(i).isNull("FILE_URL") ? "" : jsonArray.getJSONObject(i).getString("FILE_URL"));
                                list.add(data);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (!aBoolean) {
                        Log.e("SONG", "here 3");
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_response_null),  Toast.LENGTH_SHORT).show();
                    }
                }
            };

            try {
                return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
