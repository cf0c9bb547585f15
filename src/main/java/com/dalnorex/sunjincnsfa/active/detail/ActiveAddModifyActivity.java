/*
 * Lets the user create a new activity entry or edit an existing one, then sends it as a multipart
 * request to the insert or update endpoint. A non-empty "modify" extra switches to edit mode,
 * where onCreate fills the fields from the intent before initData works out the date and loads the
 * existing photo URLs; otherwise the date comes from today or MainActivity.mSelectDay. Purpose and
 * client are chosen through inner dialogs and a client-choice activity that write back into this
 * activity's fields. Photos are read from the shared Globals gallery list, which the adapter shows
 * and photoFormat turns into processed local copies for upload. Save checks the labels, shows a
 * spinner and calls sendActive, whose reply addActiveJsonParser handles, and onDestroy clears the
 * shared photo list and client-area selections.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveAddPhotoAdapter;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveCodeAdapter;
import com.dalnorex.sunjincnsfa.active.adapter.ActivePurposeAdapter;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarUtil;
import com.dalnorex.sunjincnsfa.active.data.ActivePurposeData;
import com.dalnorex.sunjincnsfa.client.ClientChoiceActivity;
import com.dalnorex.sunjincnsfa.client.data.ClientAreaData;
import com.dalnorex.sunjincnsfa.dept.choice.HorizontalListView;
import com.dalnorex.sunjincnsfa.gallery.GalleryFolderActivity;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PhotoUtil;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAddModifyActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private RadioGroup rg_plan_result;
	private RadioButton rb_plan, rb_result;
	private LinearLayout ll_active_date, ll_active_purpose, ll_active_client, ll_active_photo_add;
	private TextView tv_active_detail_title, tv_active_date, tv_active_client, tv_active_purpose;
	private EditText et_active_memo;
	private Button btn_active_save;
	private HorizontalListView hlv_active_photo;
	private ActiveAddPhotoAdapter mActiveDetailPhotoAdapter;

	private Globals mGlobals;

	private PreferenceUtil mPreference;
	private Calendar mCalendar;
	private Uri mCropPhotoUri;
	private ProgressDialog mProgress;

	private final String ACTIVE_INSERT_URL = "/project/sfaActivity/mobile/sfaActivityInsert.do";
	private final String ACTIVE_MODIFY_URL = "/project/sfaActivity/mobile/sfaActivityUpdate.do";

	/**
	 * Both values are passed as request codes when starting child activities, but onActivityResult
	 * compares them with the returned result code, not the request code.
	 */
	private final int RESULTCODE_CLIENT_CHOICE = 100, GALLERY_RESULTCODE = 1002;

	/**
	 * mSelectDate is always yyyyMMdd text, and the date fields are parsed from it. mActType is "1"
	 * or "2", kept in step with the radio group by onCheckedChanged. The three purpose codes hold
	 * the depth 3, 4 and 5 choices from ActivePurposeDialog.
	 */
	private String mPurpose1, mPurpose2, mPurpose3, mToDay, mClientCode, mActType = "1", mSelectDate;
	private boolean mModify = false;

	/**
	 * mArrPhotoFile holds the processed copies to upload and is also the lock shared by
	 * photoFormat and sendActive. mPhotoDelArr collects the names of server photos the user
	 * removed, later sent as DEL_SEQ.
	 */
	private ArrayList<File> mArrPhotoFile;
	private ArrayList<String> mPhotoDelArr;

	// 수정 시 etc data
	private String mSfaActivity, mOrgNo, mCustNo, mCdStop, mAttachGrpNo, mPhotoUrl;

	/**
	 * mMonth is 1-based here, so the date picker is opened with mMonth - 1.
	 */
	private int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_detail);
		// The activity registers itself in the shared activity list and removes itself in
		// onDestroy.
		Globals.mActivityList.add(this);

		mCalendar = Calendar.getInstance();
		mGlobals = Globals.getInstance();
		mPhotoDelArr = new ArrayList<String>();

		initView();

		// Edit mode copies every existing value from the intent. This has to run before initData,
		// which reads mModify, mSelectDate and mPhotoUrl.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("modify"))) {
			mModify = true;
			mSfaActivity = getIntent().getStringExtra("sfa_activity");
			mClientCode = getIntent().getStringExtra("customer");
			mOrgNo = getIntent().getStringExtra("orgno");
			mCustNo = getIntent().getStringExtra("custno");
			mCdStop = getIntent().getStringExtra("cd_customer");
			mPurpose1 = getIntent().getStringExtra("purpose1");
			mPurpose2 = getIntent().getStringExtra("purpose2");
			mPurpose3 = getIntent().getStringExtra("purpose3");
			mSelectDate = getIntent().getStringExtra("act_day");

			if (!TextUtils.isEmpty(getIntent().getStringExtra("memo"))) {
				et_active_memo.setText(getIntent().getStringExtra("memo"));
			}

			mActType = getIntent().getStringExtra("act_type");
			mAttachGrpNo = getIntent().getStringExtra("attach_grp_no");
			mPhotoUrl = getIntent().getStringExtra("file_url");

			String mPurposeName1 = "", mPurposeName2 = "", mPurposeName3 = "";

			// Resolves the three purpose codes to display names. Because of the else-if chain,
			// each list entry can fill at most one slot, and a code with no match leaves its name
			// empty, giving a label such as " >  > ".
			for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
				if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose1)) {
					mPurposeName1 = mGlobals.getActivePurposeList().get(i).getName();
				} else if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose2)) {
					mPurposeName2 = mGlobals.getActivePurposeList().get(i).getName();
				} else if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose3)) {
					mPurposeName3 = mGlobals.getActivePurposeList().get(i).getName();
				}
			}

			tv_active_detail_title.setText(getResources().getString(R.string.active_story_modify));
			btn_active_save.setText(getResources().getString(R.string.modify));
			tv_active_purpose.setText(mPurposeName1 + " > " + mPurposeName2 + " > " + mPurposeName3); // 목적

			// Reverses getClientCode: the fixed codes for positions 1 to 4 of ActiveCodeDialog are
			// shown as their labels, and any other value is shown as it is.
			if (getIntent().getStringExtra("client_name").equals("T999990")) {
				tv_active_client.setText(getResources().getString(R.string.meeting));
			} else if (getIntent().getStringExtra("client_name").equals("T999991")) {
				tv_active_client.setText(getResources().getString(R.string.education));
			} else if (getIntent().getStringExtra("client_name").equals("T999992")) {
				tv_active_client.setText(getResources().getString(R.string.office_work));
			} else if (getIntent().getStringExtra("client_name").equals("T999993")) {
				tv_active_client.setText(getResources().getString(R.string.close_day));
			} else {
				tv_active_client.setText(getIntent().getStringExtra("client_name"));
			}

			// setChecked on a button inside the group also fires onCheckedChanged, which sets
			// mActType again to the same value.
			if (mActType.equals("1")) { // 계획/기록
				rb_plan.setChecked(true);
				rb_result.setChecked(false);
			} else {
				rb_plan.setChecked(false);
				rb_result.setChecked(true);
			}
		}

		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A client pick copies the codes needed by sendActive. A return from the gallery shows the
		// photo strip, redraws it from the shared list, and rebuilds the upload files 200 ms
		// later.
		if (resultCode == RESULTCODE_CLIENT_CHOICE) {
			mClientCode = data.getStringExtra("clientCode");
			mOrgNo = data.getStringExtra("orgNo");
			mCustNo = data.getStringExtra("custNo");
			mCdStop = data.getStringExtra("cdStop");
			tv_active_client.setText(data.getStringExtra("clientName"));

		} else if (resultCode == GALLERY_RESULTCODE) {
			hlv_active_photo.setVisibility(View.VISIBLE);
			mActiveDetailPhotoAdapter.notifyDataSetChanged();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					photoFormat();
				}
			}, 200);

		}
	}

	/**
	 * Rebuilds mArrPhotoFile from scratch on every call. Entries that are server download URLs are
	 * skipped, so only new local photos are uploaded. Each one is copied to a new crop file,
	 * reworked there, and the copy is what gets sent. This runs on the thread pool and holds the
	 * list's lock while it rebuilds it, so a save that starts meanwhile waits for the finished list.
	 */
	private void photoFormat() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// Only one thread at a time can work on the list, so a second photoFormat started
				// by a delete waits until the first one has finished, then clears the list and
				// rebuilds it.
				synchronized (mArrPhotoFile) {
					mArrPhotoFile.clear();

					for (int i = 0; i < mGlobals.getGalleryPhoto().size(); i++) {
						if (!mGlobals.getGalleryPhoto().get(i).contains("/attach/admin/fileDownload.do?")) {

							mCropPhotoUri = Uri.parse(mGlobals.getGalleryPhoto().get(i));

							// The gallery entry is used as a plain file path for the source of the
							// copy.
							File mTrueFile = new File(mGlobals.getGalleryPhoto().get(i));

							// Each photo gets a new crop file, so the original in the gallery is
							// never rewritten.
							mCropPhotoUri = PhotoUtil.createSaveCropFile(ActiveAddModifyActivity.this);

							File mCopyFile = new File(mCropPhotoUri.getPath());

							PhotoUtil.copyFile(mTrueFile, mCopyFile);

							// photoReFactoring reads and writes the path held in mCropPhotoUri and
							// uses its argument only for the size check, so mCropPhotoUri must
							// still point at mCopyFile at this call.
							photoReFactoring(mCopyFile);

							File mSendFile = new File(mCropPhotoUri.getPath());

							mArrPhotoFile.add(mSendFile);
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this);

		// The gallery list lives in the Globals singleton and outlives this screen, so it is
		// emptied here so that the next screen starts with no photos. The same goes for the
		// client-area selection flags.
		mGlobals.getGalleryPhoto().clear();

		if (mPhotoDelArr != null) {
			mPhotoDelArr.clear();
		}

		for (int i = 0; i < mGlobals.getClientAreaList().size(); i++) {
			mGlobals.getClientAreaList().get(i).setSelected(false);
		}
	}

	/**
	 * Looks up the views and routes all clicks, radio changes and photo-item taps to this
	 * activity's own listener methods.
	 */
	private void initView() {
		// RadioGroup
		rg_plan_result = (RadioGroup) findViewById(R.id.rg_plan_result);

		// RadioButton
		rb_plan = (RadioButton) findViewById(R.id.rb_plan);
		rb_result = (RadioButton) findViewById(R.id.rb_result);

		// LinearLayout
		ll_active_date = (LinearLayout) findViewById(R.id.ll_active_date);
		ll_active_purpose = (LinearLayout) findViewById(R.id.ll_active_purpose);
		ll_active_client = (LinearLayout) findViewById(R.id.ll_active_client);
		ll_active_photo_add = (LinearLayout) findViewById(R.id.ll_active_photo_add);

		// TextView
		tv_active_detail_title = (TextView) findViewById(R.id.tv_active_detail_title);
		tv_active_date = (TextView) findViewById(R.id.tv_active_date);
		tv_active_client = (TextView) findViewById(R.id.tv_active_client);
		tv_active_purpose = (TextView) findViewById(R.id.tv_active_purpose);

		// EditText
		et_active_memo = (EditText) findViewById(R.id.et_active_memo);

		// Button
		btn_active_save = (Button) findViewById(R.id.btn_active_save);

		// Etc
		hlv_active_photo = (HorizontalListView) findViewById(R.id.hlv_active_photo);

		// Listener
		rg_plan_result.setOnCheckedChangeListener(this);
		ll_active_date.setOnClickListener(this);
		ll_active_purpose.setOnClickListener(this);
		ll_active_client.setOnClickListener(this);
		ll_active_photo_add.setOnClickListener(this);
		btn_active_save.setOnClickListener(this);

		// Item Click
		hlv_active_photo.setOnItemClickListener(this);
	}

	/**
	 * Picks the working date, sets the default radio for new entries, shows the date, and loads
	 * the photo strip from the shared gallery list.
	 */
	private void initData() {
		mPreference = PreferenceUtil.getInstance(this);

		mArrPhotoFile = new ArrayList<File>();

		mCalendar = Calendar.getInstance();

		// 바로 오늘 날짜 or 캘린더를 통해서 들어왔는지 (수정은 그 일정의 act_day를 유지)
		if (!mModify && TextUtils.isEmpty(MainActivity.mSelectDay)) {
			// The month is 0-based in Calendar, so 1 is added before padding. A month index of 6
			// gives "07" in the yyyyMMdd text.
			mSelectDate = mCalendar.get(Calendar.YEAR) + String.format("%02d",(mCalendar.get(Calendar.MONTH) + 1)) + String.format("%02d",mCalendar.get(Calendar.DAY_OF_MONTH));

		} else if (!mModify) {
			mSelectDate = MainActivity.mSelectDay;
		}

		if (!mModify) {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			long mNow = System.currentTimeMillis();
			Date date = new Date(mNow);

			// The two dates are compared as yyyyMMdd integers, so a plain numeric comparison
			// follows the calendar order. If the chosen date is today or earlier, record is
			// checked; a future date leaves the default radio and mActType "1" as they are.
			if (Integer.parseInt(mSimpleDateFormat.format(date)) >= Integer.parseInt(mSelectDate)) {  // 오늘 날짜보다 작으면 기록만 체크 되게끔.
				rb_plan.setChecked(false);
				rb_result.setChecked(true);
			}
		}

		// 오늘 날짜 00즉 01 -> 1 이 되므로 -1 해줘야 함.
		mYear = Integer.parseInt(mSelectDate.substring(0, 4));
		mMonth = Integer.parseInt(mSelectDate.substring(4, 6));
		mDay = Integer.parseInt(mSelectDate.substring(6, 8));

		mCalendar.set(Calendar.YEAR, mYear);
		mCalendar.set(Calendar.MONTH, (mMonth - 1));
		mCalendar.set(Calendar.DAY_OF_MONTH, mDay);

		// Shown as year.month.day without zero padding, plus the weekday. The date picker's
		// dateSetListener zero-pads and has no weekday.
		tv_active_date.setText(mYear + "." + mMonth + "." + mDay + CalendarUtil.getDayOfWeek(this, mCalendar.get(Calendar.DAY_OF_WEEK)));

		// The server list is comma-separated. Only entries whose upper-cased text contains an
		// &FORMAT= value of JPG, PNG, GIF, BMP or JPEG are added. For "a&format=jpg,b&format=pdf",
		// only the first entry is kept.
		if (mModify && !TextUtils.isEmpty(mPhotoUrl)) {
			String mUrl[] = mPhotoUrl.split(",");
			if (mUrl.length > 0) {
				for (int i = 0; i < mUrl.length; i++) {
					if (mUrl[i].toUpperCase().contains("&FORMAT=JPG") || mUrl[i].toUpperCase().contains("&FORMAT=PNG") || mUrl[i].toUpperCase().contains("&FORMAT=GIF") || mUrl[i].toUpperCase().contains("&FORMAT=BMP") || mUrl[i].toUpperCase().contains("&FORMAT=JPEG")) {
						hlv_active_photo.setVisibility(View.VISIBLE);
						mGlobals.getGalleryPhoto().add(mUrl[i]);
					}
				}
			}
		}

		// The adapter is given the shared list itself, so later adds and removes in Globals show
		// up after notifyDataSetChanged.
		mActiveDetailPhotoAdapter = new ActiveAddPhotoAdapter(this, mGlobals.getGalleryPhoto());
		hlv_active_photo.setAdapter(mActiveDetailPhotoAdapter);
		mActiveDetailPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads and rewrites the file at mCropPhotoUri; the argument is used only to pick the decode
	 * path from its size.
	 */
	private void photoReFactoring(File file) {

		Bitmap photo, rotatePhoto;

		// A 2,500,000-byte file passes 4 to photoResize, a 1,500,000-byte file passes 2, and an
		// 800,000-byte file is decoded at full size.
		if (file.length() > 2000000) {
			photo = PhotoUtil.photoResize(mCropPhotoUri.getPath(), 4);
		} else if (file.length() > 1000000) {
			photo = PhotoUtil.photoResize(mCropPhotoUri.getPath(), 2);
		} else {
			photo = BitmapFactory.decodeFile(mCropPhotoUri.getPath());
		}

		// The rotation is read from the file at the same path, before that file is overwritten
		// below.
		rotatePhoto = PhotoUtil.setPhotoRotate(mCropPhotoUri.getPath(), photo);

		try {
			// Replaces the crop copy in place with PNG output, which is why photoFormat then
			// reopens the same path as the file to send.
			OutputStream os = new FileOutputStream(mCropPhotoUri.getPath());
			rotatePhoto.compress(Bitmap.CompressFormat.PNG, 80, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the next purpose level below the item just chosen: depth "3" lists depth 4 entries and
	 * depth "4" lists depth 5 entries. An entry qualifies when its tree text contains the parent's
	 * tree. Any other depth opens nothing.
	 */
	private void getPurposeDialog(String mDepth, String mTree) {
		ArrayList<ActivePurposeData> mActivePurposeArr = new ArrayList<ActivePurposeData>();

		if (mDepth.equals("3")) {

			for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
				if (mGlobals.getActivePurposeList().get(i).getDepth().equals("4") && mGlobals.getActivePurposeList().get(i).getTree().contains(mTree)) {
					mActivePurposeArr.add(mGlobals.getActivePurposeList().get(i));
				}
			}

			ActivePurposeDialog mActivePurposeDialog = new ActivePurposeDialog(this, mActivePurposeArr, "4");
			mActivePurposeDialog.show();

		} else if (mDepth.equals("4")) {
			for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
				if (mGlobals.getActivePurposeList().get(i).getDepth().equals("5") && mGlobals.getActivePurposeList().get(i).getTree().contains(mTree)) {
					mActivePurposeArr.add(mGlobals.getActivePurposeList().get(i));
				}
			}
			ActivePurposeDialog mActivePurposeDialog = new ActivePurposeDialog(this, mActivePurposeArr, "5");
			mActivePurposeDialog.show();
		}
	}

	/**
	 * Builds the request from the current fields. The reply is parsed when the sender finishes,
	 * without holding up the screen meanwhile.
	 */
	private void sendActive() {
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, File> fileParams = new HashMap<String, File>();

		// Copies under the same lock that photoFormat holds, so the upload never sees a half-built
		// list. Files are keyed fileList0, fileList1 and so on, in list order.
		synchronized (mArrPhotoFile) {
			for (int i = 0; i < mArrPhotoFile.size(); i++) {
				fileParams.put("fileList" + i, mArrPhotoFile.get(i));
			}
		}

		// A null or empty code is sent as "" so the parameter is still present. A client picked
		// from ActiveCodeDialog does not set these three fields.
		if (TextUtils.isEmpty(mOrgNo)) {
			mOrgNo = "";
		}

		if (TextUtils.isEmpty(mCustNo)) {
			mCustNo = "";
		}

		if (TextUtils.isEmpty(mCdStop)) {
			mCdStop = "";
		}

		try {
			params.put("user_id", mPreference.getUserCompanyId());
			params.put("customer", mClientCode);
			params.put("corgno", mOrgNo);
			params.put("custno", mCustNo);
			params.put("cd_customer", mCdStop);
			params.put("purpose1", mPurpose1);
			params.put("purpose2", mPurpose2);
			params.put("purpose3", mPurpose3);
			params.put("act_day", mSelectDate); // YYYYMMDD
			// The memo is URL-encoded as UTF-8 before it goes into the multipart body, so the
			// server receives the encoded text.
			params.put("memo", URLEncoder.encode(et_active_memo.getText().toString(), "UTF-8"));
			params.put("act_type", mActType); // 1 계획, 2 기록
			params.put("MODULE", "20");

			Log.e("SONG", "user_id = " + mPreference.getUserCompanyId());
			Log.e("SONG", "customer = " + mClientCode);
			Log.e("SONG", "corgno = " + mOrgNo);
			Log.e("SONG", "custno = " + mCustNo);
			Log.e("SONG", "cd_customer = " + mCdStop);
			Log.e("SONG", "purpose1 = " + mPurpose1);
			Log.e("SONG", "purpose2 = " + mPurpose2);
			Log.e("SONG", "purpose3 = " + mPurpose3);
			Log.e("SONG", "act_day = " + mSelectDate);
			Log.e("SONG", "memo = " + URLEncoder.encode(et_active_memo.getText().toString(), "UTF-8"));
			Log.e("SONG", "act_type = " + mActType);

			// Y is sent when there are new files or the entry already has an attachment group,
			// even if every new photo was removed.
			if (fileParams.size() > 0 || !TextUtils.isEmpty(mAttachGrpNo)) {
				params.put("attachExistYn", "Y"); // Y, N
				Log.e("SONG", "attachExistYn = Y");
			} else {
				params.put("attachExistYn", "N");
				Log.e("SONG", "attachExistYn = N");
			}

			if (mModify) {
				params.put("sfa_activity", mSfaActivity);
				params.put("attach_grp_no", mAttachGrpNo);
				Log.e("SONG", "sfa_activity = " + mSfaActivity);
				Log.e("SONG", "attach_grp_no = " + mAttachGrpNo);
			}

			if (mPhotoDelArr.size() > 0) {
				// List.toString gives "[12, 34]", and cutting off the brackets sends "12, 34".
				params.put("DEL_SEQ", mPhotoDelArr.toString().substring(1, (mPhotoDelArr.toString().length() - 1)).trim());
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The endpoint is picked by mode and added to Globals.hostUrl. The reply goes to
		// addActiveJsonParser when the sender finishes.
		new HttpMultipartSender(this, Globals.hostUrl + (mModify ? ACTIVE_MODIFY_URL : ACTIVE_INSERT_URL), params, fileParams) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				addActiveJsonParser(result);
			}
		}.execute(null, null, null);
	}

	/**
	 * resCd "0000" means success. On success the toast depends on mode,
	 * MainActivity.mScheduleState is set and the screen closes. Otherwise resMsg is shown and the
	 * screen stays open. The spinner is dismissed on every path, including a JSON parse failure
	 * and no reply at all (null when the request failed), which also keep the screen open.
	 */
	private void addActiveJsonParser(String result) {
		Log.e("SONG", "RESULT = " + result);
		try {
			JSONObject jObject = new JSONObject(result);

			if (jObject.getString("resCd").equals("0000")) {
				if (mModify) {
					Toast.makeText(this, getResources().getString(R.string.modify_complet), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, getResources().getString(R.string.complete_registration), Toast.LENGTH_SHORT).show();
				}

				MainActivity.mScheduleState = true;
				finish();
			} else {
				Toast.makeText(this, jObject.getString("resMsg"), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (mProgress != null) {
				mProgress.dismiss();
			}
		}
	}

	/**
	 * The name is the text after the last "&ATTACH", found case-insensitively. The offset 8 skips
	 * those seven characters plus one more, so "...&ATTACH=45" yields "45". Only server-side
	 * photos are recorded for DEL_SEQ. Local ones are dropped from the shared list, and the upload
	 * files are rebuilt from it.
	 */
	private void setPhotoDelete(int mPosition) {
		String mPhoto = mGlobals.getGalleryPhoto().get(mPosition);

		String mPhotoName = mPhoto.substring(mPhoto.toUpperCase().lastIndexOf("&ATTACH")+8, mPhoto.length());

		Toast.makeText(this, mPhotoName, Toast.LENGTH_LONG).show();

		if (mGlobals.getGalleryPhoto().get(mPosition).contains("/sys/attach/admin/fileDownload.do?")) {
			mPhotoDelArr.add(mPhotoName);
		}

		mGlobals.getGalleryPhoto().remove(mPosition);
		mActiveDetailPhotoAdapter.notifyDataSetChanged();
		photoFormat();
	}

	/**
	 * Creates a new spinner that the user cannot cancel and stores it in mProgress, the field
	 * addActiveJsonParser dismisses. Each save creates a new one.
	 */
	private void getLoadingCircleDialog(String mMsg) {
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mMsg);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	/**
	 * Rebuilds mSelectDate with zero padding: year 5, month index 0 and day 9 would give "0005" +
	 * "01" + "09". The date fields are then parsed back from that text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mSelectDate = String.format("%d",year) + String.format("%02d", (monthOfYear+1)) + String.format("%02d", dayOfMonth);
			mYear = Integer.parseInt(mSelectDate.substring(0, 4));
			mMonth = Integer.parseInt(mSelectDate.substring(4, 6));
			mDay = Integer.parseInt(mSelectDate.substring(6, 8));

			tv_active_date.setText(mSelectDate.substring(0, 4) + "." + mSelectDate.substring(4, 6) + "." + mSelectDate.substring(6, 8));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The gallery is opened with GALLERY_RESULTCODE, and its result drives the gallery branch
		// of onActivityResult.
		case R.id.ll_active_photo_add:
			Intent mPhotoFolder = new Intent(this, GalleryFolderActivity.class);
			startActivityForResult(mPhotoFolder, GALLERY_RESULTCODE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case R.id.ll_active_date:
			DatePickerDialog dateDialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth - 1, mDay);
			dateDialog.setTitle(getResources().getString(R.string.active_day_choice));
			dateDialog.setCanceledOnTouchOutside(false);
			dateDialog.show();
			break;
		case R.id.ll_active_purpose:
			// The purpose chain always starts from the depth 3 entries. Each further level is
			// opened by ActivePurposeDialog.onItemClick through getPurposeDialog.
			ArrayList<ActivePurposeData> mActivePurposeArr = new ArrayList<ActivePurposeData>();

			for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
				if (mGlobals.getActivePurposeList().get(i).getDepth().equals("3")) {
					mActivePurposeArr.add(mGlobals.getActivePurposeList().get(i));
				}
			}

			ActivePurposeDialog mActivePurposeDialog = new ActivePurposeDialog(this, mActivePurposeArr, "3");
			mActivePurposeDialog.show();
			break;
		case R.id.ll_active_client:
			// In edit mode the client cannot be changed, so the tap does nothing.
			if (!mModify) { // 수정 시 고객 명 변경 못하게
				ArrayList<String> mActiveCodeArr = new ArrayList<String>();
				mActiveCodeArr.add(getResources().getString(R.string.client));
				mActiveCodeArr.add(getResources().getString(R.string.meeting));
				mActiveCodeArr.add(getResources().getString(R.string.education));
				mActiveCodeArr.add(getResources().getString(R.string.office_work));
				mActiveCodeArr.add(getResources().getString(R.string.close_day));
				ActiveCodeDialog mActiveCodeDialog = new ActiveCodeDialog(this, mActiveCodeArr);
				mActiveCodeDialog.show();
			}
			break;
		case R.id.btn_active_save:
			Log.e("SONG", "SAVE CLICK");
			// Validation checks the shown labels, not the stored codes. The purpose label is
			// filled only once a depth 5 item has been chosen, or from the intent in edit mode.
			if (TextUtils.isEmpty(tv_active_purpose.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.active_goal_choice), Toast.LENGTH_SHORT).show();

			} else if (TextUtils.isEmpty(tv_active_client.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.active_division_choice), Toast.LENGTH_SHORT).show();

			} else {
				// The spinner is shown first, and sendActive runs 200 ms later on this thread's
				// looper.
				getLoadingCircleDialog(getResources().getString(R.string.active_story_registration));

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						sendActive();

					}
				}, 200);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_plan:
			mActType = "1";
			break;
		case R.id.rb_result:
			mActType = "2";
			break;
		}
	}

	/**
	 * Lists the kinds of client entry. Position 0 opens the full client search, and positions 1 to
	 * 4 stand for fixed codes. It reuses the client-choice layout with the search box hidden.
	 */
	public class ActiveCodeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
		private Activity mActivity;
		private Button btn_client_company_list_close;
		private TextView tv_dialog_title;
		private EditText et_client_company_search;
		private ListView lv_client_company_list;

		private ArrayList<String> mActiveCodeArr;
		private ActiveCodeAdapter mActiveCodeAdapter;

		public ActiveCodeDialog(Activity activity, ArrayList<String> mActiveCodeArr) {
			super(activity);
			mActivity = activity;

			// The dialog copies the caller's list, so later changes to that list do not reach the
			// adapter.
			this.mActiveCodeArr = new ArrayList<String>();
			for (int i = 0; i < mActiveCodeArr.size(); i++) {
				this.mActiveCodeArr.add(mActiveCodeArr.get(i));
			}
			initDialog();
		}

		private void initDialog() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_client_company_choice);

			tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
			et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
			btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
			lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

			btn_client_company_list_close.setOnClickListener(this);
			lv_client_company_list.setOnItemClickListener(this);

			et_client_company_search.setVisibility(View.GONE);

			initData();
		}

		private void initData() {
			tv_dialog_title.setText(getResources().getString(R.string.active_division));

			mActiveCodeAdapter = new ActiveCodeAdapter(mActivity, mActiveCodeArr);
			lv_client_company_list.setAdapter(mActiveCodeAdapter);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_client_company_list_close:
				// Closing the dialog clears the purpose label on the form.
				tv_active_purpose.setText("");
				dismiss();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 starts ClientChoiceActivity, whose result comes back through
			// onActivityResult. Other positions store the fixed code and show that row's label.
			if (position > 0) {
				mClientCode = getClientCode(position);
				tv_active_client.setText(mActiveCodeArr.get(position));
				Log.e("SONG", "mClientCode = " + mClientCode);
			} else {
				Intent mIntent = new Intent(ActiveAddModifyActivity.this, ClientChoiceActivity.class);
				startActivityForResult(mIntent, RESULTCODE_CLIENT_CHOICE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			dismiss();
		}

		/**
		 * Maps the fixed positions to their client codes; position 0 or anything past 4 gives "".
		 */
		public String getClientCode(int position) {
			String mResult = "";
			switch (position) {
			case 1:
				mResult = "T999990";
				break;
			case 2:
				mResult = "T999991";
				break;
			case 3:
				mResult = "T999992";
				break;
			case 4:
				mResult = "T999993";
				break;
			}

			return mResult;
		}
	}

	/**
	 * Shows one level of the three-level purpose tree. Choosing an item at depth 3 or 4 opens the
	 * next level, and choosing an item at depth 5 completes the chain and builds the label. It
	 * reuses the client-choice layout with the search box hidden.
	 */
	public class ActivePurposeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
		private Activity mActivity;
		private Button btn_client_company_list_close;
		private TextView tv_dialog_title;
		private EditText et_client_company_search;
		private ListView lv_client_company_list;

		private ArrayList<ActivePurposeData> mActivePurposeArr;
		private ActivePurposeAdapter mActivePurposeAdapter;

		private String mDepth;

		public ActivePurposeDialog(Activity activity, ArrayList<ActivePurposeData> mActivePurposeArr, String mDepth) {
			super(activity);
			mActivity = activity;
			this.mDepth = mDepth;
			this.mActivePurposeArr = new ArrayList<ActivePurposeData>();
			for (int i = 0; i < mActivePurposeArr.size(); i++) {
				this.mActivePurposeArr.add(mActivePurposeArr.get(i));
			}
			initDialog();
		}

		private void initDialog() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_client_company_choice);

			tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
			et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
			btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
			lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

			btn_client_company_list_close.setOnClickListener(this);
			lv_client_company_list.setOnItemClickListener(this);

			et_client_company_search.setVisibility(View.GONE);

			initData();
		}

		private void initData() {
			// The title is the purpose heading plus the level name, for example the
			// middle-category text for depth "4".
			tv_dialog_title.setText(getResources().getString(R.string.active_goal) + getDepth(mDepth));

			mActivePurposeAdapter = new ActivePurposeAdapter(mActivity, mActivePurposeArr);
			lv_client_company_list.setAdapter(mActivePurposeAdapter);
		}

		/**
		 * Maps depth "3", "4" and "5" to the big, middle and small category labels; any other
		 * value gives "".
		 */
		private String getDepth(String mDepth) {
			String mResult = "";

			if (mDepth.equals("3")) {
				mResult = getResources().getString(R.string.category_big);
			} else if (mDepth.equals("4")) {
				mResult = getResources().getString(R.string.category_middle);
			} else if (mDepth.equals("5")) {
				mResult = getResources().getString(R.string.category_small);
			}
			return mResult;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_client_company_list_close:
				// Closing before all three levels are set throws away the partial chain, so a
				// half-chosen purpose is never kept or shown.
				if (TextUtils.isEmpty(mPurpose1) || TextUtils.isEmpty(mPurpose2) || TextUtils.isEmpty(mPurpose3)) {
					mPurpose1 = "";
					mPurpose2 = "";
					mPurpose3 = "";
					tv_active_purpose.setText("");
				}
				dismiss();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Choosing at depth 3 clears the old chain first, so stale level 2 and 3 codes from an
			// earlier choice do not carry over.
			if (mActivePurposeArr.get(position).getDepth().equals("3")) { // depth 에 따라 저장
				mPurpose1 = "";
				mPurpose2 = "";
				mPurpose3 = "";
				mPurpose1 = mActivePurposeArr.get(position).getPurpose();
			} else if (mActivePurposeArr.get(position).getDepth().equals("4")) {
				mPurpose2 = mActivePurposeArr.get(position).getPurpose();

			} else if (mActivePurposeArr.get(position).getDepth().equals("5")) {
				mPurpose3 = mActivePurposeArr.get(position).getPurpose();

				String mPurposeName1 = "", mPurposeName2 = "", mPurposeName3 = "";

				// Same name lookup as in onCreate: each list entry can fill at most one of the
				// three names.
				for (int i = 0; i < mGlobals.getActivePurposeList().size(); i++) {
					if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose1)) {
						mPurposeName1 = mGlobals.getActivePurposeList().get(i).getName();
					} else if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose2)) {
						mPurposeName2 = mGlobals.getActivePurposeList().get(i).getName();
					} else if (mGlobals.getActivePurposeList().get(i).getPurpose().equals(mPurpose3)) {
						mPurposeName3 = mGlobals.getActivePurposeList().get(i).getName();
					}
				}
				tv_active_purpose.setText(mPurposeName1 + " > " + mPurposeName2 + " > " + mPurposeName3);
			}

			// The next level's dialog is shown before this one is dismissed, so the chain moves on
			// without returning to the form.
			if (!mActivePurposeArr.get(position).getDepth().equals("5")) {
				getPurposeDialog(mActivePurposeArr.get(position).getDepth(), mActivePurposeArr.get(position).getTree());
			}
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		PhotoDeleteDialog mPhotoDeleteDialog = new PhotoDeleteDialog(
				ActiveAddModifyActivity.this, position);
		mPhotoDeleteDialog.show();
	}

	/**
	 * Confirmation dialog for removing one photo. It reuses the logout layout and its button ids,
	 * with the message replaced.
	 */
	public class PhotoDeleteDialog extends Dialog implements View.OnClickListener{
		private TextView tv_dialog_msg;
		private Button btn_pofile_logout_ok, btn_pofile_logout_cancel;
		private int mPhotoPosition;

		public PhotoDeleteDialog(Context context, int position) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_logout);
			mPhotoPosition = position;

			tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
			btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);

			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);

			tv_dialog_msg.setText(getResources().getString(R.string.photo_delet_check));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pofile_logout_ok:
				// Only confirmation removes the photo, which also queues a server photo for
				// DEL_SEQ and rebuilds the upload files.
				setPhotoDelete(mPhotoPosition);
				dismiss();
				break;

			case R.id.btn_pofile_logout_cancel:
				dismiss();
				break;
			}
		}
	}
}
