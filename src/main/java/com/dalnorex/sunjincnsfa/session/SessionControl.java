/*
 * Holds one process-wide Apache HttpClient and a cookie list, so requests made through
 * getHttpclient share one cookie store and one connection manager.
 */
package com.dalnorex.sunjincnsfa.session;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class SessionControl
{
    /**
     * Public and stays null until getHttpclient first runs or someone calls setHttpclient.
     */
    public static DefaultHttpClient httpclient;

	public static List<Cookie> cookies;
	
	public static HttpClient getHttpclient() {
	    if (httpclient == null) {
	        // A thread-safe connection manager, so requests running side by side don't fail.
	        DefaultHttpClient client = new DefaultHttpClient();
	        // The temporary client only supplies default params and its scheme registry; the
	        // client kept is built around a thread-safe manager that uses those same params.
	        setHttpclient(new DefaultHttpClient(new ThreadSafeClientConnManager(client.getParams(), client.getConnectionManager().getSchemeRegistry()), client.getParams()));
	    }
	    
		return httpclient;
	}

	public static void setHttpclient(DefaultHttpClient httpclient) {
	    SessionControl.httpclient = httpclient;
	}
}
