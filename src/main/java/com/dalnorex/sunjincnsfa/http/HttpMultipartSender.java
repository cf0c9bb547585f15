/*
 * Uploads text fields and files to one URL as a single multipart POST on a background thread,
 * then, for four particular screens, copies the HTTP client's cookies into the WebView cookie
 * store. The caller passes both maps to the constructor and calls execute(). doInBackground builds
 * and sends the body and returns the response text, or null on any failure. onPostExecute then
 * runs on the UI thread. The session client and the saved cookie list are static state in
 * SessionControl, shared with the rest of the app.
 */
package com.dalnorex.sunjincnsfa.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.IntroActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.session.SessionControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.HTTP;

/**
 * <pre>
 * com.dalnorex.sunjincnsfa.http
 *
 * HttpMultipartSender.java
 *
 * 이미지 업로드 작업을 수행하는 클래스
 * </pre>
 *
 */
public class HttpMultipartSender extends AsyncTask<Void,Void, String> {

    private Activity mActivity;
    private ProgressDialog mProgress;

    private String mUrl;
    private HashMap<String, File> mFileMap;
    private HashMap<String, String> mStrMap;

    /**
     * Kept as a field so the finally block can close the response stream whichever step failed; it
     * stays null if no response body was ever obtained.
     */
    private InputStream mInputStream = null;

    public HttpMultipartSender(Activity activity, String url, HashMap<String,String> map, HashMap<String,File> fileMap){
        mActivity = activity;
        mUrl = url;
        mStrMap = map;
        mFileMap = fileMap;
    }

    protected String doInBackground(Void... params){
        String result = "";
        HttpClient httpClient = null;
        try{

            //Multi Part 요청 처리용 builder를 사용한다.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // UTF-8 is used for file names here and for text parts by their own content type, so
            // non-ASCII values are sent intact.
            builder.setCharset(Charset.forName(HTTP.UTF_8));
            // Browser-compatible mode writes only the Content-Disposition and Content-Type headers
            // for each part, as a browser form post does.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Null or empty maps are skipped, so with neither map the request still sends a
            // multipart body that has no parts.
            if(mStrMap != null && mStrMap.size() > 0 )
            {
                Iterator<String> keys = mStrMap.keySet().iterator();
                while( keys.hasNext() ){
                    String key = keys.next();
                    builder.addTextBody(key,mStrMap.get(key), ContentType.create("text/plain", Charset.forName(HTTP.UTF_8)));
                }
            }
            if(mFileMap != null && mFileMap.size() > 0 )
            {
                Iterator<String> keys = mFileMap.keySet().iterator();
                while( keys.hasNext() ){
                    String key = keys.next();
                    // Every file goes under the same part name fileList, so the server sees one
                    // repeated field; the map key only drives the loop and is never sent, and the
                    // file's own name becomes the part's filename.
                    builder.addBinaryBody("fileList",mFileMap.get(key));
                }
            }

            Log.e("SFA", "MultiPart URL = " + mUrl);
            // The client comes from SessionControl instead of a new instance, so this request
            // shares whatever session state that client holds.
            httpClient = SessionControl.getHttpclient();
            HttpPost httpPost = new HttpPost(mUrl);
            httpPost.setEntity(builder.build());

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            mInputStream = resEntity.getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));

            String strLine;
            StringBuilder strReponse = new StringBuilder();

            // readLine strips each line ending and one newline is added back, so a body "a\r\nb"
            // becomes "a\nb\n", and an empty body gives "".
            while( (strLine = in.readLine()) != null ){
                strReponse.append(strLine+"\n");
            }
            result = strReponse.toString();
        }catch(Exception ex){
            ex.printStackTrace();
            // Any failure, including a network error or a response without an entity, sets the
            // result to null, which is distinct from the "" of an empty reply.
            result = null;
        }finally{
            //자원 반납을 명시적으로 처리한다.
            try{
                if( mInputStream != null)
                {
                    mInputStream.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);

        //Async Task로 처리한 이미지, 데이터 전송이 완료되면 화면 대기를 제거한다.
        if(mProgress != null){
            mProgress.dismiss();
        }

        //로그인, Intro, Home, Main 화면이면 session을 저장한다
        if(mActivity != null && (mActivity.getClass().equals(LoginActivity.class)
                || mActivity.getClass().equals(IntroActivity.class)
                || mActivity.getClass().equals(HomeActivity.class)
                || mActivity.getClass().equals(MainActivity.class))){
            //세션 정보를 저장한다.
            SessionControl.cookies = SessionControl.httpclient.getCookieStore().getCookies();
            // The freshly read list replaces whatever SessionControl.cookies held before; when it
            // is empty, nothing is written to the WebView store.
            if(!SessionControl.cookies.isEmpty()){
                // createInstance has to run before CookieSyncManager.getInstance(), which throws
                // if it was never created.
                CookieSyncManager.createInstance(mActivity);
                CookieManager cookieManager = CookieManager.getInstance();
                for( int i = 0 ; i < SessionControl.cookies.size() ; i++){
                    Cookie cookie = SessionControl.cookies.get(i);
                    // Each cookie becomes a string such as "SID=abc; domain=D" for name SID, value
                    // abc and domain D; path and expiry are not carried over.
                    String cookieString = cookie.getName()+"="+cookie.getValue()+"; domain="+cookie.getDomain();
                    // All cookies are set against Globals.hostUrl, which the login screen's host
                    // dialog can change, whatever each cookie's own domain is.
                    cookieManager.setCookie(Globals.getInstance().hostUrl, cookieString);
                    // Sync runs once per cookie, pushing the store out right after each cookie is
                    // set.
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }
}
