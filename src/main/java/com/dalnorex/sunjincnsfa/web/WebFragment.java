/*
 * Hosts one menu's web page in a WebView, using the menu id, title and URL passed in the fragment
 * arguments. onCreateView picks a portrait or landscape screen type. initView configures the
 * WebView and loads the page 100 ms later. mHandler receives messages from the page's
 * WebViewClient and from WebCommonDialog to open the detail screen, log the session out, ask for
 * Google login, show the write button or switch back-key handling. The back key reaches onBack
 * because the fragment registers itself with MainActivity. Shared flags in Globals and
 * MainActivity trigger reloads on resume.
 */
package com.dalnorex.sunjincnsfa.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.login.LoginActivity;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.session.SessionLogout;
import com.dalnorex.sunjincnsfa.utils.PhotoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WebFragment extends Fragment implements View.OnClickListener, MainActivity.OnKeyBackPressedListener, OnRefreshListener {

	private MainActivity mMainActivity;
	private WebView webview;
	private String mUrl;
	private Globals mGlobals;
	private Button btn_write;
	private String mTitle;
	/**
	 * Used both as the request code when the detail screen is started and as the result code
	 * matched in onActivityResult.
	 */
	private final int LIST_REFRESH_RESULTCODE = 1003;
	/**
	 * A result code that sends the user to the login screen and closes the host activity.
	 */
	private final int SESSION_LOGOUT = 1004;
	private final int REQUEST_CODE = 2000;
	public static boolean mQrState;
	public PullToRefreshLayout ptr_webview_layout;
	private String mMenuId = "";
	private int mScreenType = 0;		// 0-일반타입(scrollview), 1-landscape타입 (jsScrollview) 용도
	/**
	 * This flag is flipped by HANDLE_MESSAGE_GO_BACK. While it is set, and history navigation is
	 * off, the next back press goes to the page's script instead of leaving.
	 */
	private boolean mBackKeyControll = false;		// 뒤로가기 컨트롤

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, null);
		mGlobals = Globals.getInstance();
		// The fragment must be created with an arguments bundle. A missing "menuid" leaves
		// mScreenType at its default of 0, which is portrait.
		mMenuId = getArguments().getString("menuid");
		mTitle = getArguments().getString("title");
		mUrl = getArguments().getString("url");

		// 화면별 설정
		if(!TextUtils.isEmpty(mMenuId)) {
			// Only these two ids give the landscape type. Any other non-empty id gives portrait.
			if(mMenuId.equals("401010") || mMenuId.equals("401011")) {    // 행사동적 - landscape
				mScreenType = 1;
			} else {
				mScreenType = 0;
			}
		}

		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on the result code, not the request code, so any child that returns 1003
		// causes a reload.
		switch(resultCode) {
			case LIST_REFRESH_RESULTCODE:
				webview.reload();
				break;

			case SESSION_LOGOUT:
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
				break;
		}
	}

	private void initView(View view) {
		MainActivity.setMainTitle(mTitle);

		switch(mScreenType) {
			case 1: // 행사동적 Landscape 화면
				// The landscape branch skips the pull-to-refresh setup entirely.
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;

			case 0: // 일반화면
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// This field is assigned only for portrait screens. A landscape fragment leaves it
				// null.
				ptr_webview_layout = (PullToRefreshLayout) view.findViewById(R.id.ptr_webview_layout);

				// Now setup the PullToRefreshLayout
				ActionBarPullToRefresh.from(getActivity())
						.allChildrenArePullable()
						.listener(this)
						.setup(ptr_webview_layout);
				break;

		}

		webview = (WebView) view.findViewById(R.id.webview);
		// JavaScript is needed for the page itself and for the javascript: URL that onBack loads.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Together with overview mode, this fits the page's width to the screen.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);

		// These let the page use DOM storage and the database API.
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);

		webview.setWebChromeClient(new WebChromeClient());		// 크롬 클라이언트

		//veritical scroll bar 여백 없애기
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Contents debugging is turned on only in debuggable builds. The call is static and
			// applies to every WebView in the process.
			if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		// This is the mHandler field below, created at construction.
		webview.setWebViewClient(new CncWebViewClient(mHandler));

		btn_write = (Button) view.findViewById(R.id.btn_write);
		btn_write.setOnClickListener(this);

		// The handler is created in onCreateView on the main thread, so the runnable also runs
		// there, 100 ms later.
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				// An absolute http(s) menu URL is loaded as is; a relative one is below hostUrl.
				if(!TextUtils.isEmpty(mUrl) && (mUrl.startsWith("http://") || mUrl.startsWith("https://"))) {
					webview.loadUrl(mUrl);
				} else {
					// The path is joined to hostUrl as it is, with no separator added. For
					// example, a base ending in "/" plus "list.do" gives the base followed by
					// "list.do".
					webview.loadUrl(Globals.hostUrl + mUrl);
				}

				//바로가기 연결 체크
				Globals g = Globals.getInstance();
				PhotoUtil.setCncFolder(); //cnc 폴더 만들기
				Globals.getInstance().loadHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_LOAD_MESSAGE);	// 로딩 닫기

				// When a detail URL is pending, the detail screen opens right after the page. Here
				// it is opened with startActivity, so no refresh result is awaited, unlike the
				// HANDLE_MESSAGE_DETAIL_PAGE path.
				if(!TextUtils.isEmpty(g.detailUrl)) {
					// 웹 화면 띄우고 상세화면 띄우기
					Intent intent = new Intent(getActivity(), WebDetailActivity.class);
					intent.putExtra("title", mTitle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
		}, 100);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, or the cast throws. Registering here routes back presses
		// to onBack.
		mMainActivity = (MainActivity) activity;
		((MainActivity) activity).setOnKeyBackPressedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The shared list of gallery photos is emptied each time the screen resumes.
		Globals.getInstance().getGalleryPhoto().clear();

		//구글드라이브 로그인 후
		if(mGlobals.gDriveLogin) {
			webview.reload();
			mGlobals.gDriveLogin = false;
		}

		// 리프래시 요청 시 리프래시
		if(MainActivity.mWebRefresh) {
			// The static refresh flag is consumed here, so only the next resume reloads.
			webview.reload();
			MainActivity.mWebRefresh = false;
		}
	}

	// hostUrl 기준으로 loadUrl 하는 함수
	public void setLoadUrl(String url) {
		// This only works after onCreateView, because that is where webview is assigned.
		webview.loadUrl(Globals.hostUrl + url);
	}

	/**
	 * This handler is created when the fragment is constructed and handles messages on that
	 * thread's looper. It is shared with CncWebViewClient, and it is passed to the Google Drive
	 * dialog, so the dialog's OK posts back here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch(msg.what) {

				case Const.HANDLE_MESSAGE_DETAIL_PAGE:	//바로가기-거래처정보에서 거래처 상세 연결
					// A message can arrive after the fragment has detached, and then there is no
					// activity to start from.
					if(getActivity() != null) {
						Intent intent = new Intent(getActivity(), WebDetailActivity.class);
						intent.putExtra("title", mTitle);
						// When the child finishes with result 1003, onActivityResult reloads the
						// list.
						startActivityForResult(intent, LIST_REFRESH_RESULTCODE);
						getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
					break;

				// 세션로그아웃
				case Const.HANDLE_MESSAGE_SESSION_LOGOUT:
					// The reply is handled when the logout task finishes. It must be JSON whose
					// resCd "0000" means success.
					new SessionLogout(getActivity()) {
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							try {
								// A failed request gives null, handled like an unreadable reply.
								JSONObject resultObj = new JSONObject(result == null ? "" : result);

								// A missing resCd or resMsg key throws JSONException, which is
								// caught below, so the screen neither reloads nor shows a message.
								if (resultObj.getString("resCd").equals("0000")) {
									webview.reload();
								} else {
									Toast.makeText(getActivity(), resultObj.getString("resMsg").toString(), Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.execute(null, null, null);
					break;

				case Const.HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN:	// 구글 로그인 요청
					if(getActivity() != null) {
						WebCommonDialog dialog = new WebCommonDialog(getActivity(), "구글 로그인이 필요합니다.\n로그인 페이지로 이동하시겠습니까?", mHandler);
						dialog.show();
					}
					break;

				case Const.HANDLE_MESSAGE_WRITE_VISIBLE:	// 글쓰기 버튼 표시 여부
					// Any value other than "Y" hides the write button.
					if(Globals.getInstance().writeVisible.equals("Y")) {
						btn_write.setVisibility(View.VISIBLE);
					} else {
						btn_write.setVisibility(View.GONE);
					}
					break;

				case Const.HANDLE_MESSAGE_GO_BACK:		// 뒤로가기 각 화면별 컨트롤
					// This is a toggle, so two messages in a row restore the earlier state.
					mBackKeyControll = !mBackKeyControll;
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_write:
				Intent intent = new Intent(getActivity(), WebDetailActivity.class);
				intent.putExtra("title", mTitle);
				intent.putExtra("write", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is cleared so that back presses no longer reach this fragment once its view
		// is gone.
		mMainActivity.setOnKeyBackPressedListener(null);
	}

	@Override
	public void onBack() {
		// With historyBack on, back steps through WebView history. On the first page, the listener
		// is cleared and the activity's own back handling runs.
		if(mGlobals.historyBack) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				mMainActivity.setOnKeyBackPressedListener(null);
				mMainActivity.onBackPressed();
			}
		} else {
			if(mBackKeyControll) {
				// Calls the page's fnBackTarget function. The flag is then cleared, so the
				// following back press leaves the screen unless the page sends GO_BACK again.
				webview.loadUrl("javascript: fnBackTarget();");
				mBackKeyControll = false;
			} else {
				mMainActivity.setOnKeyBackPressedListener(null);
				mMainActivity.onBackPressed();
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		webview.reload();
		// The spinner is stopped at once rather than when the reload finishes. This listener is
		// only registered in the portrait branch, where the layout field is assigned.
		ptr_webview_layout.setRefreshComplete();
	}
}
