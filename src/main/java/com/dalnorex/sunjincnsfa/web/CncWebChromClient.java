/*
 * Replaces the WebView's built-in JavaScript alert and confirm boxes with WebCommonDialog, which
 * completes the script's JsResult from the button the user taps.
 */
package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CncWebChromClient extends WebChromeClient {

	private Activity mActivity;

	public CncWebChromClient(Activity mActivity) {
		this.mActivity = mActivity;

	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Passing true gives a single OK button for an alert. Returning true tells the WebView
		// that the app will complete the result itself.
		WebCommonDialog dialog = new WebCommonDialog(mActivity, message, result, true);
		dialog.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		// Passing false keeps both buttons, so the page's confirm call receives true from OK and
		// false from cancel.
		WebCommonDialog dialog = new WebCommonDialog(mActivity, message, result, false);
		dialog.show();
		return true;
	}
	
}
