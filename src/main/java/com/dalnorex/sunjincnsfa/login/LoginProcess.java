/*
 * Logs a user in and loads their session data before opening the home screen. login saves the ID,
 * password and URL to preferences, then posts the ID, password and device language as a multipart
 * request, and the reply string comes back through deptJsonParser. A result code of "0000" sets
 * the customer flag from user_div and hands the JSON to setLoginData, whose background task fills
 * the user, department, customer, sales group and menu lists before HomeActivity starts with the
 * returned resUrl. An empty reply, any other code or a parse error sends the user to LoginActivity
 * unless that is already the current activity, and the optional progress dialog is dismissed along
 * the way.
 */
package com.dalnorex.sunjincnsfa.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginProcess {
    private static String           TAG             = "LoginProcess";
    private Activity                mActivity;
    /**
     * Result of the last login attempt: set false when the server rejects the login and true once
     * setLoginData has read every list; it is also what the background task returns.
     */
    private boolean                 mReturnLoginState = true;
    /**
     * Set by the background task when a JSON list cannot be read, then read and cleared in
     * onPostExecute so the error leads back to the login screen instead of home.
     */
    private boolean                 mJsonError = false;
    /**
     * URL taken from the reply's resUrl key and kept between deptJsonParser and setLoginData's
     * onPostExecute, which passes it to HomeActivity as the setDeviceUrl extra.
     */
    private String                  mSetDeviceUrl;
    public static LoginProcess      loginProcess;
    private PreferenceUtil          mPreference;
    private Globals                 mGlobals;
    private ProgressDialog          mProgress;

    public static HashMap<String, Long> lastTimeStampMap;
    public static HashMap<String, Integer> notifyMap;

    JSONArray mailArr = null;

    public LoginProcess(Activity activity) {
        mActivity = activity;
        mPreference = PreferenceUtil.getInstance(mActivity);
        mGlobals = Globals.getInstance();
    }

    /**
     * Use this form when a progress dialog is showing; each exit of the login flow dismisses it
     * when it is non-null.
     */
    public LoginProcess(Activity activity, ProgressDialog progressDialog) {
        mActivity = activity;
        mProgress = progressDialog;
        mPreference = PreferenceUtil.getInstance(mActivity);
        mGlobals = Globals.getInstance();
    }

    /**
     * 로그인 동작
     * 
     * @param loginID
     *            로그인 ID
     * @param loginPw
     *            로그인 비밀번호
     */
    public void login(String loginID, String loginPw, String loginUrl) {
        // The credentials are saved before the request is sent, so they are in preferences
        // whatever the reply turns out to be.
        mPreference.putUserId(loginID);
        mPreference.putUserPw(loginPw);
        mPreference.putLoginUrl(loginUrl);

        HashMap<String,String> reqObj = new HashMap<String,String>();
        // Only the language code of the current locale is sent, for example "ko" or "en".
        Locale locale=mActivity.getResources().getConfiguration().locale;
        String language=locale.getLanguage();

        Log.e("SONG", "Language = " + language);

        reqObj.put("user_id", mPreference.getUserId());
        reqObj.put("user_pwd", mPreference.getUserPw());
        reqObj.put("lang", language);

        try {
            // loginUrl is appended directly to Globals.hostUrl to form the request address.
            new HttpMultipartSender(mActivity, Globals.hostUrl + loginUrl, reqObj, null) {
                @Override
                protected void onPostExecute(String parseObj) {
                    super.onPostExecute(parseObj);
                    // The reply string reaches deptJsonParser after the sender's own onPostExecute
                    // has run.
                    deptJsonParser(parseObj);
                }
            }.execute(null, null, null);

        } catch (Exception e) {
            // Only a failure while starting the request is caught here; problems in the reply are
            // handled in deptJsonParser.
            if (mProgress != null)
                mProgress.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * 로그인 타겟 DB에 해당하는 부서정보 Json 파싱
     * 
     * @param result
     *            String 로그인 결과 JSON 문자열
     */
    public void deptJsonParser(String result) {
        // An empty or null reply is treated as a failed login.
        if (TextUtils.isEmpty(result)) {
            // The class check keeps LoginActivity from reopening itself; from any other activity
            // the login screen is opened and the current one is finished.
            if (!mActivity.getClass().equals(LoginActivity.class)) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();

            }
        } else {
            try {
                JSONObject LoginResultJson = new JSONObject(result);
                // getString throws JSONException when resCd is missing, which falls to the catch
                // below and back to the login screen.
                String resultCode = LoginResultJson.getString("resCd");
                // 로그인 성공
                if (resultCode.equals("0000")) {

                    // isNull covers both a missing key and an explicit JSON null, so the stored
                    // company ID becomes "" in either case.
                    String loginId = LoginResultJson.isNull("loginId") ? "" : LoginResultJson.getString("loginId");
                    mPreference.putUserCompanyId(loginId);
                    mSetDeviceUrl = LoginResultJson.getString("resUrl");
                    String user_div = LoginResultJson.getString("user_div");//사용자 구분코드

                    // Only the exact value "sfa" marks a staff user; any other value makes
                    // isCustomer true, and that flag decides which lists setLoginData reads.
                    if(user_div.equals("sfa")){
                        mGlobals.isCustomer = false;//사용자
                    } else {
                        mGlobals.isCustomer = true;//거래처
                    }

                    setLoginData(LoginResultJson);
                    // 로그인 실패
                } else {
                    // Any code other than "0000", for example "9999", shows the server's resMsg
                    // text as a toast before leaving for the login screen.
                    mReturnLoginState = false;
                    String ErrorMsg = LoginResultJson.getString("resMsg");
                    Toast.makeText(mActivity, ErrorMsg, Toast.LENGTH_SHORT).show();
                    if (!mActivity.getClass().equals(LoginActivity.class)) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!mActivity.getClass().equals(LoginActivity.class)) {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    mActivity.finish();
                }
            }
        }
        // Runs on every path through this method, including success, where the dialog is closed
        // before the background list loading has finished.
        if (mProgress != null)
            mProgress.dismiss();
    }

    /**
     * JSON 값을 파싱해서 리스트에 넣는 스레드
     * 
     * @param json
     *            Json 결과물
     */
    private void setLoginData(final JSONObject json) {
        // Parses the lists from a successful login into LoginDataSetter on a pool thread, then
        // picks the next screen on the main thread; get() makes the calling thread wait for the
        // background part to finish.
        try {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        LoginDataSetter loginDataSetter = new LoginDataSetter(mActivity, mGlobals);
                        // Json string 배열을 리스트에 넣기 위해 정의
                        JSONArray jArrUser;
                        JSONArray jArrCustomerSelsGrp;
                        JSONArray jArrMenu;
                        int jsonSize;
                        if(!mGlobals.isCustomer){
                            jArrUser = json.getJSONArray("addUserList");
                            for (int i = 0; i < jArrUser.length(); i++) {
                                // Rows whose MEMBER_SEQ is null or "0" are departments and all
                                // others are users, so {"MEMBER_SEQ":"0"} goes to setArrDept and
                                // {"MEMBER_SEQ":"17"} to setArrUser.
                                if ( jArrUser.getJSONObject(i).isNull("MEMBER_SEQ") || jArrUser.getJSONObject(i).getString("MEMBER_SEQ").equals("0") ) {
                                    loginDataSetter.setArrDept(jArrUser.getJSONObject(i));
                                } else {
                                    loginDataSetter.setArrUser(jArrUser.getJSONObject(i));
                                }
                            }
                        } else {
                            // Customer logins read addUserList as customer rows and also need a
                            // salesList array; a missing array throws and ends in the error path.
                            jArrUser = json.getJSONArray("addUserList");
                            for (int i = 0; i < jArrUser.length(); i++) {
                                loginDataSetter.setArrCustomer(jArrUser.getJSONObject(i));
                            }

                            jArrCustomerSelsGrp = json.getJSONArray("salesList");
                            for (int i = 0; i < jArrCustomerSelsGrp.length(); i++) {
                                loginDataSetter.setArrCustomerSaelsGrp(jArrCustomerSelsGrp.getJSONObject(i));
                            }
                        }
                        // menuList is required for both kinds of user.
                        jArrMenu = json.getJSONArray("menuList");
                        jsonSize = jArrMenu.length();
                        for (int i = 0; i < jsonSize; i++) {
                            loginDataSetter.setArrMenu(jArrMenu.getJSONObject(i));
                        }
                        // Set only after every array was read; an exception skips this line and
                        // raises mJsonError instead.
                        mReturnLoginState = true;
                    } catch (JSONException e) {
                        mJsonError = true;
                        e.printStackTrace();
                        if (mProgress != null)
                            mProgress.dismiss();
                    }
                    return mReturnLoginState;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The error flag is checked before the result, because the background part
                    // still returns the login state after a JSON error.
                    if (mJsonError) {
                        mJsonError = false;
                        if (!mActivity.getClass().equals(LoginActivity.class)) {
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        }
                        return;
                    }

                    if (result) {
                        Intent intent = new Intent(mActivity, HomeActivity.class);
                        // mSetDeviceUrl was filled from resUrl in deptJsonParser before this task
                        // started.
                        intent.putExtra("setDeviceUrl", mSetDeviceUrl);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else {
                        if (mProgress != null)
                            mProgress.dismiss();
                        if (!mActivity.getClass().equals(LoginActivity.class)) {
                            Toast.makeText(mActivity, "4444", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            // Both wait failures only log and close the dialog; no screen change follows.
            e.printStackTrace();
            if (mProgress != null)
                mProgress.dismiss();
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (mProgress != null)
                mProgress.dismiss();
        }
    }

    /**
     * StrictMode 스레드 정책을 모두 허용
     */
    private void strictPolicy() {
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
}
