/*
 * Hosts the main screen: a content frame with a title bar whose add buttons and report spinner are
 * switched on and off for the current menu. onCreate registers the activity in
 * Globals.mActivityList and calls initView, which publishes the load handler, starts keyboard
 * detection and fills the spinner from the menu data in Globals. The title bar views are kept in
 * static fields so that the static setters can change them without an instance, which means
 * initView must run before any setter is called. A spinner selection passes a server path to the
 * WebFragment in content_frame, and the two add buttons open the schedule and client editors.
 */
package com.dalnorex.sunjincnsfa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.Board.BoardData;
import com.dalnorex.sunjincnsfa.Board.BoardListAdapter;
import com.dalnorex.sunjincnsfa.active.detail.ActiveAddModifyActivity;
import com.dalnorex.sunjincnsfa.client.detail.ClientAddModifyActivity;
import com.dalnorex.sunjincnsfa.property.Const;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;
import com.dalnorex.sunjincnsfa.web.WebDetailActivity;
import com.dalnorex.sunjincnsfa.web.WebFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent as the request code when the schedule editor opens, while onActivityResult compares it
	 * with the result code, so mScheduleState is set only when that editor returns 1001 as its
	 * result.
	 */
	private final int RESULTCODE_ACTIVE_ADD = 1001;

	/**
	 * Holds the last menu id given to setRightMenu; onCreate resets it to empty.
	 */
	private static String mMenu;

	/**
	 * These static views are assigned only in initView, and each MainActivity created overwrites
	 * them; a static setter called before that throws NullPointerException.
	 */
	private static TextView tv_content_title;

	private static Button btn_schedule_add;
	private static Button btn_client_add;
	private static Button btn_client_share;
	private static Button btn_client_share_new;
	private static Spinner boardSubjectSpinner;

	private Button btn_top_menu;
	private ProgressDialog mProgress;

	/**
	 * Public static flags shared with other screens; this class sets mScheduleState after a
	 * schedule add and sends mSelectDay as the "date" extra.
	 */
	public static boolean mWebRefresh;
	private static boolean sDeptType;

	public static boolean mScheduleState;
	public static boolean mClientAddState;
	public static String mSelectDay;

	private Globals mGlobals;

	/**
	 * Set by the global layout listener in initView from the height difference between the root
	 * view and rl_main.
	 */
	private boolean mKeyboardState = false;

	/**
	 * When set, back presses go to this listener instead of the default finish behaviour.
	 */
	private OnKeyBackPressedListener mOnKeyBackPressedListener;
	private BoardListAdapter boardListAdapter;

	public interface OnKeyBackPressedListener {
		public void onBack();
	}

	public void setOnKeyBackPressedListener(OnKeyBackPressedListener listener) {
		mOnKeyBackPressedListener = listener;
	}

	private PreferenceUtil mPreference;
	private InputMethodManager mInputMethodManager;

	/**
	 * Always true here, so onResume always takes the branch that closes the other activities.
	 */
	private boolean isTest = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// Registering here lets the loops in onResume find and finish this screen along with the
		// others.
		Globals.mActivityList.add(MainActivity.this);

		mGlobals = Globals.getInstance();

		mMenu = "";

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In test mode other activities are closed; otherwise, without login info, go back to the intro screen

		if (isTest) {
			// Finishes every registered activity except this one and HomeActivity.sActivity.
			for (int i = 0; i < Globals.mActivityList.size(); i++) {
				if (Globals.mActivityList.get(i) != MainActivity.this && Globals.mActivityList.get(i) != HomeActivity.sActivity)
					Globals.mActivityList.get(i).finish();
			}
		} else {
			Globals globals = Globals.getInstance();
			// With no user data and no customer flag, every listed activity is finished, this one
			// included, and the intro screen is started.
			if (globals.getUserDataMap().isEmpty() && !globals.isCustomer) {
				for (int i = 0; i < Globals.mActivityList.size(); i++) {
					Log.e("MainTrace", "MainActivity : onResume() 1");
					Globals.mActivityList.get(i).finish();
				}
				startActivity(new Intent(MainActivity.this, IntroActivity.class));
				Log.e("MainTrace", "MainActivity : onResume() 2");
				MainActivity.this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A cancelled result returns before the intent is read, so the QR branch below only runs
		// on a non-cancelled result.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == RESULTCODE_ACTIVE_ADD) {
			mScheduleState = true;
		} else if (requestCode == 133072) {
			// QR 코드 스캔 후, 웹페이지로 이동
			String qrUrl = intent.getStringExtra("quCodeResultUrl");
			// The URL is read from the returned intent before the variable is reused for the
			// launch of WebDetailActivity.
			intent = new Intent(MainActivity.this, WebDetailActivity.class);
			intent.putExtra("qrUrl", qrUrl);
			startActivity(intent);

		}
	}

	private void initView() {
		// Published so that other code can post HANDLE_MESSAGE_LOAD_MESSAGE to this screen through
		// Globals.
		Globals.getInstance().loadHandler = mHandler;

		/**
		 * Preference Load
		 */
		mPreference = PreferenceUtil.getInstance(this);

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		/** 키보드 열림 닫힘 감지 */

		final RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);

		ViewTreeObserver.OnGlobalLayoutListener OL = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// With a 1920 px root view and a 1100 px rl_main, the difference is 820, which is
				// above 100, so the keyboard counts as open; once the keyboard closes, the two
				// heights meet and the state goes back to false.
				int heightDiff = rl_main.getRootView().getHeight() - rl_main.getHeight();

				if (heightDiff > 100) {
					mKeyboardState = true;
				} else {
					mKeyboardState = false;
				}

			}
		};

		rl_main.getViewTreeObserver().addOnGlobalLayoutListener(OL);

		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		btn_top_menu = (Button) findViewById(R.id.btn_top_menu);

		btn_schedule_add = (Button) findViewById(R.id.btn_schedule_add);
		btn_client_add = (Button) findViewById(R.id.btn_client_add);
		btn_client_share = (Button) findViewById(R.id.btn_client_share);
		btn_client_share_new = (Button) findViewById(R.id.btn_client_share_new);
		boardSubjectSpinner = (Spinner) findViewById(R.id.boardSubjectSpinner);

		final ArrayList<BoardData> boardList = new ArrayList<BoardData>();

		String language = getResources().getConfiguration().locale.getLanguage();
		Log.e("MainTrace", "Language = " + language);

		// Each menu entry marked "Y" with id 401010 adds five report entries and each with id
		// 401011 adds seven; if both appear, the two sets are appended to the one list. A "zh"
		// locale picks the Chinese labels and any other language picks the English ones.
		for (int i = 0; i < mGlobals.getMenuData().size(); i++) {
			if (mGlobals.getMenuData().get(i).getMainMenu().equals("Y")) {

				Log.e("MenuTrace", "메뉴Spinner getMenuId() = " + mGlobals.getMenuData().get(i).getMenuId());

				if (mGlobals.getMenuData().get(i).getMenuId().equals("401010")) {
					if ("zh".equals(language)) {
						// Each BoardData holds a two-digit code, a label shown in the spinner and
						// the server path that is loaded when the entry is picked.
						boardList.add(new BoardData("01", "客户销售", "/project/sfaSalesMng/mobile/sfaSalesInfoList2.do"));
						boardList.add(new BoardData("02", "按项目销售", "/project/sfaSalesMng/mobile/sfaSalesInfoList.do"));
						boardList.add(new BoardData("03", "客户每日销售", "/project/sfaSalesMng/mobile/salesARList.do"));
						boardList.add(new BoardData("04", "A/R II 由客户提供", "/project/sfaSalesMng/mobile/salesSBSList.do"));
						boardList.add(new BoardData("05", "A/R III 由客户提供", "/project/sfaSalesMng/mobile/salesSBS2List.do"));
					} else {
						boardList.add(new BoardData("01", "Sales by Customer", "/project/sfaSalesMng/mobile/sfaSalesInfoList2.do"));
						boardList.add(new BoardData("02", "Sales by Item", "/project/sfaSalesMng/mobile/sfaSalesInfoList.do"));
						boardList.add(new BoardData("03", "Daily Sales by Customer", "/project/sfaSalesMng/mobile/salesARList.do"));
						boardList.add(new BoardData("04", "A/R Balance II by Customer", "/project/sfaSalesMng/mobile/salesSBSList.do"));
						boardList.add(new BoardData("05", "A/R Balance III By customer", "/project/sfaSalesMng/mobile/salesSBS2List.do"));
					}
				} else if (mGlobals.getMenuData().get(i).getMenuId().equals("401011")) {
					if ("zh".equals(language)) {
						boardList.add(new BoardData("01", "物种销售趋势", "/project/sfaSalesMng/mobile/salesByPrdCatList.do"));
						boardList.add(new BoardData("02", "销售组织的信用状况", "/project/sfaSalesMng/mobile/salesCreditStatusList.do"));
						boardList.add(new BoardData("03", "客户销售", "/project/sfaSalesMng/mobile/custSalesReportList.do"));
						boardList.add(new BoardData("04", "库存总结", "/project/sfaSalesMng/mobile/invSumReportF3List.do"));
						boardList.add(new BoardData("05", "库存报告（先进先出)", "/project/sfaSalesMng/mobile/invReportFifoList.do"));
						boardList.add(new BoardData("06", "各客户订单对比交货率", "/project/sfaSalesMng/mobile/deliveryRateOrderList.do"));
						boardList.add(new BoardData("07", "购买现状 (发票)", "/project/sfaSalesMng/mobile/purchaseStatusInvoiceList.do"));
					} else {
						boardList.add(new BoardData("01", "Sales Trend by Species", "/project/sfaSalesMng/mobile/salesByPrdCatList.do"));
						boardList.add(new BoardData("02", "Credit Status by Sales Org", "/project/sfaSalesMng/mobile/salesCreditStatusList.do"));
						boardList.add(new BoardData("03", "Customer Sales", "/project/sfaSalesMng/mobile/custSalesReportList.do"));
						boardList.add(new BoardData("04", "Inventory Summary", "/project/sfaSalesMng/mobile/invSumReportF3List.do"));
						boardList.add(new BoardData("05", "Inventory Report (FIFO)", "/project/sfaSalesMng/mobile/invReportFifoList.do"));
						boardList.add(new BoardData("06", "Delivery Rate (Order)", "/project/sfaSalesMng/mobile/deliveryRateOrderList.do"));
						boardList.add(new BoardData("07", "Purchase Status (Invoice)", "/project/sfaSalesMng/mobile/purchaseStatusInvoiceList.do"));
					}
				}
			}
		}

		// The list is final and captured by the selection listener below, so positions in the
		// spinner index straight into boardList.
		boardListAdapter = new BoardListAdapter(this, boardList);
		boardSubjectSpinner.setAdapter(boardListAdapter);

		boardSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Restyles the selected row shown in the collapsed spinner as black text on white.
				view.setBackgroundColor(Color.WHITE);
				((TextView) view.findViewById(R.id.boardType)).setTextColor(Color.BLACK);

				int sid = boardSubjectSpinner.getSelectedItemPosition();

				Log.e("MainTrace", "Spinner Position : " + sid);
				Log.e("MainTrace", "boardList.get(sid).getBoardUrl() : " + boardList.get(sid).getBoardUrl());

				// The cast requires the fragment in content_frame to be a WebFragment; the
				// selected entry's path is handed to it to load.
				WebFragment fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				fragment.setLoadUrl(boardList.get(sid).getBoardUrl());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_top_menu.setOnClickListener(this);
		btn_schedule_add.setOnClickListener(this);
		btn_client_add.setOnClickListener(this);
		btn_client_share.setOnClickListener(this);
		btn_client_share_new.setOnClickListener(this);

	}

	/**
	 * Works only after initView has assigned tv_content_title.
	 */
	public static void setMainTitle(String title) {
		tv_content_title.setText(title);
	}

	/**
	 * sDeptType is stored here but not read anywhere else in this class.
	 */
	public static boolean getDeptType() {
		return sDeptType;
	}

	public static void setDeptType(boolean deptType) {
		MainActivity.sDeptType = deptType;
	}

	public static void setMasterActiveAddBtnHide() {
		Log.e("MainTrace", "setMasterActiveAddBtnHide");
		btn_schedule_add.setVisibility(View.GONE);
	}

	public static void setMasterActiveAddBtnShow() {
		Log.e("MainTrace", "setMasterActiveAddBtnShow");
		btn_schedule_add.setVisibility(View.VISIBLE);
	}

	/**
	 * menu must not be null, because equals is called on it. For example, "401004" shows only the
	 * schedule button, 401010 and 401011 show only the spinner, and an unknown id hides all five
	 * controls.
	 */
	public static void setRightMenu(String menu) {

		Log.e("MenuTrace", menu);

		mMenu = menu;

		if (menu.equals("401004")) {
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);

			btn_schedule_add.setVisibility(View.VISIBLE);

			boardSubjectSpinner.setVisibility(View.GONE);
		} else if (menu.equals("401003")) {
			// Unlike the other branches, this one leaves both share buttons as they already were.
			btn_schedule_add.setVisibility(View.GONE);

			btn_client_add.setVisibility(View.VISIBLE);

			boardSubjectSpinner.setVisibility(View.GONE);
		} else if (menu.equals("401010")) {
			btn_schedule_add.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);

			boardSubjectSpinner.setVisibility(View.VISIBLE);
		} else if (menu.equals("401011")) {
			btn_schedule_add.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);

			boardSubjectSpinner.setVisibility(View.VISIBLE);
		} else {
			btn_schedule_add.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);

			boardSubjectSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// A registered listener fully replaces the default, so the activity does not finish unless
		// the listener itself finishes it.
		if (mOnKeyBackPressedListener != null) {
			mOnKeyBackPressedListener.onBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Closing this screen returns to the activity below it, with a slide-right transition.
		case R.id.btn_top_menu:
			MainActivity.this.finish();
			MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_schedule_add:

			// mSelectDay is sent as it is, so the extra is null if no day has been selected yet.
			intent = new Intent(MainActivity.this, ActiveAddModifyActivity.class);
			intent.putExtra("date", mSelectDay);
			startActivityForResult(intent, RESULTCODE_ACTIVE_ADD);

			MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.btn_client_add:
			// Started without a result, so returning from the client editor changes no state here.
			intent = new Intent(MainActivity.this, ClientAddModifyActivity.class);
			startActivity(intent);
			MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
	}

	/**
	 * Other code reaches this handler through Globals.loadHandler; HANDLE_MESSAGE_LOAD_MESSAGE
	 * dismisses the progress dialog when one exists.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			super.handleMessage(msg);

			switch (msg.what) {
			case Const.HANDLE_MESSAGE_LOAD_MESSAGE:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				break;
			}
		}
	};

}
