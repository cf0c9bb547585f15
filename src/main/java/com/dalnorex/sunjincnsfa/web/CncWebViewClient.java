package com.dalnorex.sunjincnsfa.web;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;

/**
 * WebViewClient of the list pages (WebFragment). As on the detail pages, a page talks to the app
 * with aspn://<command>?<params> links; parameter values are URL-encoded (UTF-8). Commands:
 *
 * aspn://detail?url=<path>&title=<title>  open a detail page (path below hostUrl, title optional):
 *                                         sets detailUrl and detailTitle, message 101
 * aspn://googleFile?url=<full url>        open a file in the detail screen: sets openGoogleFile
 *                                         and detailUrl, message 101
 * aspn://googleLogin?url=<path>           ask for the Google login (path of the login page below
 *                                         hostUrl): sets detailUrl, message 114; the dialog's OK
 *                                         opens it with message 101, cancel drops it
 * aspn://write?visible=Y|N&url=<path>     show or hide the write button, url the write page
 *                                         below hostUrl: sets writeVisible and writeUrl, message 111
 * aspn://historyBack?use=Y|N              Y: the back key walks the page history: sets historyBack
 * aspn://fnBackTarget                     the next back key calls the page's fnBackTarget()
 *                                         (a toggle): message 104
 * aspn://logout                           session logout, then reload: message 108
 *
 * Other links load as usual.
 */
public class CncWebViewClient extends WebViewClient {

	private Handler mHandler;

	public CncWebViewClient(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("SONG", "list urlStr = " + url);
		if (!url.startsWith("aspn://")) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		Globals globals = Globals.getInstance();
		// aspn:// commands from the page are dispatched by their authority
		Uri urlData = Uri.parse(url.replace("aspn://", "http://"));
		String command = urlData.getAuthority();

		if (command.equalsIgnoreCase("detail")) {
			globals.detailUrl = urlData.getQueryParameter("url");
			globals.detailTitle = urlData.getQueryParameter("title");
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);

		} else if (command.equalsIgnoreCase("googleFile")) {
			globals.openGoogleFile = true;
			globals.detailUrl = urlData.getQueryParameter("url");
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);

		} else if (command.equalsIgnoreCase("googleLogin")) {
			globals.detailUrl = urlData.getQueryParameter("url");
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN);

		} else if (command.equalsIgnoreCase("write")) {
			globals.writeVisible = urlData.getQueryParameter("visible");
			globals.writeUrl = urlData.getQueryParameter("url");
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_WRITE_VISIBLE);

		} else if (command.equalsIgnoreCase("historyBack")) {
			globals.historyBack = "Y".equals(urlData.getQueryParameter("use"));

		} else if (command.equalsIgnoreCase("fnBackTarget")) {
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_GO_BACK);

		} else if (command.equalsIgnoreCase("logout")) {
			mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_SESSION_LOGOUT);

		} else {
			Log.e("SONG", "unknown command = " + command);
		}
		return true;
	}
}
