/*
 * Static helpers: a connectivity check, trimming a phone number to its last four characters, and a
 * check for whether a service class is currently running.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

public class Func extends Activity {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (cm == null) {
			return false;
		}
		
		// Reports offline when there is no connectivity service or no active network; otherwise
		// the active network's isAvailable decides.
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return cm.getActiveNetworkInfo().isAvailable();
		}
	}

	public static String phoneNoSize(String s) {
		String temp = s;
		// E.g. "01012345678" gives "5678"; strings of four or fewer characters come back
		// unchanged, and a null s throws NullPointerException.
		if (temp.length() > 4) {
			temp = s.substring(s.length()-4, s.length());
		}
		return temp;
	}
	
	public static boolean isMyServiceRunning(Context c, String serviceName) {
	    ActivityManager manager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Compares against each running service's fully qualified class name, so serviceName
	        // must be the full class name.
	        if (serviceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
