package com.dalnorex.sunjincnsfa.session;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class SessionControl
{
    public static DefaultHttpClient httpclient;

	public static List<Cookie> cookies;
	
	public static HttpClient getHttpclient() {
	    if (httpclient == null) {
	        setHttpclient(new DefaultHttpClient());
	    }
	    
		return httpclient;
	}

	public static void setHttpclient(DefaultHttpClient httpclient) {
	    SessionControl.httpclient = httpclient;
	}
}
