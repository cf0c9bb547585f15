/*
 * Sends a keep-alive POST for the stored user id on a background thread, then copies the shared
 * HTTP client's cookies into the WebView cookie manager. doInBackground builds a multipart form
 * with user_id and transfer_type, posts it to the host address plus the keep-alive path through
 * SessionControl's shared client, and reads the reply as UTF-8 text. onPostExecute then runs on
 * the UI thread and reads cookies straight from SessionControl.httpclient. If no earlier code made
 * that client, getHttpclient inside doInBackground creates it.
 */
package com.dalnorex.sunjincnsfa.session;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class SessionLogout extends AsyncTask<Void, Void, String>
{
	// keep-alive login url
    private final String KEEP_ALIVE_LOGIN_URL = "/sys/member/keepAliveLogin.do";
    
    private InputStream mInputStream = null; 
    /**
     * Used as the context for the user id preference and for the cookie sync manager.
     */
    private Activity mActivity; 

    public SessionLogout(Activity activity) {
        mActivity = activity;
    }
    
    @Override
    protected String doInBackground(Void... params) {      
        String response = null;
        
        try {
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE mode writes only the basic part headers, as a browser form post
            // does.
            multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // The fields are added in the map's key order, which HashMap does not fix, so the
            // order of the parts is not guaranteed.
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id",          PreferenceUtil.getInstance(mActivity).getUserId());
            map.put("transfer_type",    "alive");
            
            Set<String> set = map.keySet();                 
            for (String key : set) {
                multipartEntity.addTextBody(key, map.get(key));
            }
          
	        // Using the shared client sends its stored cookies with this request and keeps any new
	        // ones the server sets, ready for onPostExecute.
	        HttpClient httpclient = SessionControl.getHttpclient();
	        String url = Globals.getInstance().hostUrl + KEEP_ALIVE_LOGIN_URL;
	        HttpPost httpost = new HttpPost(url);
	        httpost.setEntity(multipartEntity.build());
	        HttpResponse httpResponse = httpclient.execute(httpost);
	        HttpEntity httpEntity = httpResponse.getEntity();            
	        // Kept in a field so the finally block can close it whether reading succeeds or fails.
	        mInputStream = httpEntity.getContent();            
	          
            BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));         
            StringBuilder builder = new StringBuilder();
	          
            // Each line gets a trailing newline, so a reply of two lines A and B becomes "A\nB\n".
            for (String line = null; (line = reader.readLine()) != null;) {                
		        builder.append(line).append("\n");           
            }                      
	          
            response = builder.toString();             
	          
	        return response;
	          
        } catch (Exception e) {
        	// Any failure, whether network or reading, is printed and falls through to the null
        	// return below.
        	e.printStackTrace();
        } finally {
	           try {
	        	   if (mInputStream != null)
    	        	   mInputStream.close(); 
	           } catch (IOException e) {
    	           e.printStackTrace();
	           }
        }
          
        // Reached only after an exception, since a successful read returns from inside the try.
        return null;
    }
    
    @Override  
    protected void onPostExecute(String result)  
    {          
        super.onPostExecute(result);

        // Read after the request, so the list includes any cookie the server has just set.
        SessionControl.cookies = SessionControl.httpclient.getCookieStore().getCookies();
        
        if(!SessionControl.cookies.isEmpty()) {
	        // Sync all cookies
        	CookieSyncManager.createInstance(mActivity);
	        // createInstance runs before the sync calls below, which need the sync manager to
	        // exist.
	        CookieManager cookieManager = CookieManager.getInstance();   
	        
	        for (int i = 0; i < SessionControl.cookies.size(); i++) {
	            Cookie sessionInfo = SessionControl.cookies.get(i);
	            // Only name, value and domain are copied, so a cookie sid with value abc for
	            // sfa.example becomes "sid=abc; domain=sfa.example", and its path and expiry are
	            // dropped.
	            String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain=" + sessionInfo.getDomain();
	            cookieManager.setCookie(Globals.getInstance().hostUrl, cookieString);
	            // Sync runs inside the loop, pushing each cookie to storage right after it is set.
	            CookieSyncManager.getInstance().sync();
	        }
        }
    }
    
}
