/*
 * Shows one schedule entry per pager page and lets the user delete it, edit it, view its photos
 * and download its attached files. create() keeps the entry list and the view-only flag in static
 * fields shared by every instance; only the page index goes into the fragment arguments, and
 * initView() reads the entry at that index to fill the labels and split the attachment URLs into a
 * photo list and a file list. A successful delete raises MainActivity.mScheduleState, and
 * onResume() finishes the host activity whenever that flag is set. Tapping a file opens a
 * confirmation dialog that queues a DownloadManager request on a background thread; the completion
 * receiver, registered between onResume() and onPause(), opens the finished file through a
 * FileProvider URI.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.ActiveDeleteDialog;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveDetailFileAdapter;
import com.dalnorex.sunjincnsfa.active.adapter.ActiveDetailPhotoAdapter;
import com.dalnorex.sunjincnsfa.active.calendar.CalendarUtil;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.active.data.ActivePurposeData;
import com.dalnorex.sunjincnsfa.dept.choice.HorizontalListView;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.http.HttpMultipartSender;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ActiveDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
    /**
     * Static, so every page reads the list passed to the latest create() call; each page takes its
     * own entry by mPageNumber.
     */
    private static ArrayList<ActiveData> sArrActive;
    private static boolean mIsOther;

    /**
     * The fragment argument representing the page number for a fragment.
     */
    private int mPageNumber;


    private Globals mGlobals;	// 글로벌변수 클래스
    
    private Button btn_active_delete, btn_active_modify;
    private TextView tv_act_type, tv_active_client_division, tv_active_client_name, tv_active_area,
    				tv_active_date, tv_active_purpose, tv_active_memo, tv_active_photo_null, tv_active_file_null;
    private HorizontalListView hlv_active_photo;	// 사진을 담고 있는 가로로 스크롤이되는 리스트 뷰
    private ListView lv_active_file;	// 첨부파일을 담고있는 리스트 뷰
    
    private ActiveDetailPhotoAdapter mActiveDetailPhotoAdapter;	// 사진 어댑터
    private ActiveDetailFileAdapter mActiveDetailFileAdapter;	// 파일 어댑터
    
    private ArrayList<String> mPhotoArr;	// 사진 담을 배열
    private ArrayList<String> mFileArr;	// 파일 담을 배열
    
    private String mFileUrl;	// 선택된 첨부파일 주소
    private String mFileName;	// 선택된 첨부파일 이름
    
    /**
     * Both paths are appended to Globals.hostUrl; only the delete path is used here.
     */
    private static final String ACTIVE_DELETE_URL = "/project/sfaActivity/mobile/sfaActivityDelete.do"; // 예정 일정삭제 URL
    private static final String ACTIVE_MODIFY_URL = "/project/sfaActivity/mobile/sfaActivityUpdate.do"; // 예정 일정수정 URL
    
    /**
     * The page index goes into the arguments, which the framework keeps when it recreates the
     * fragment; the list and the flag stay only in the static fields.
     */
    public static ActiveDetailFragment create( int pageNumber, ArrayList<ActiveData> arrActive, boolean isOther ) {
    	sArrActive = null;
    	ActiveDetailFragment fragment = new ActiveDetailFragment();
    	
    	Bundle args = new Bundle();
    	args.putInt( "page", pageNumber );
    	fragment.setArguments( args );
    	
    	/* 내일정에서만 사용하는 값 */
    	mIsOther = isOther;	// 내일정 보기
		sArrActive = arrActive;	// 일정정보 배열을 할당
		return fragment;
    }

    public ActiveDetailFragment() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        // Must be read before onCreateView, because initView indexes sArrActive with this value.
        mPageNumber = getArguments().getInt( "page" );
        
		mGlobals = Globals.getInstance();	// 글로벌변수 클래스 선언
		// Kept for downloadFileAsyncTask, which enqueues requests on it from a background thread.
		downloadManager = ( DownloadManager ) getActivity().getSystemService( Context.DOWNLOAD_SERVICE );
    }

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    	// Inflated with no parent, so the layout's root layout parameters are not applied against
    	// the pager.
    	View v = inflater.inflate( R.layout.fragment_active_detail, null );
    	initView( v );	// 뷰 초기화
		return v;
	}
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
	public void onResume() {
		super.onResume();
		// activeDelete sets this flag after a successful delete, so a detail screen that resumes
		// afterwards closes itself instead of showing a removed entry.
		if ( MainActivity.mScheduleState == true ) {
			getActivity().finish();
		}
		
		// Each page registers while resumed, and the receiver acts only on the id in latestId, so
		// pages that queued nothing ignore other downloads.
		IntentFilter filter = new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE );	// 파일 다운로드가 끝났을때 호출되는 브로드 캐스트 리시버 설정
	    getActivity().registerReceiver( mCompleteReceiver, filter );
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Unregistering a receiver that is not registered throws, so this call must stay paired
    	// with the registration in onResume.
    	getActivity().unregisterReceiver( mCompleteReceiver );
    }

    /**
     * 뷰 초기화
     */
	private void initView( View v ) {
		tv_act_type = ( TextView ) v.findViewById( R.id.tv_act_type );	// 2.일정유형
		tv_active_client_division = ( TextView ) v.findViewById( R.id.tv_active_client_division );
		tv_active_client_name = ( TextView ) v.findViewById( R.id.tv_active_client_name );	// 거래선명
		tv_active_area = ( TextView ) v.findViewById( R.id.tv_active_area );		// 담당자명
		tv_active_date = ( TextView ) v.findViewById( R.id.tv_active_date );		// 활동날짜
		tv_active_purpose = ( TextView ) v.findViewById( R.id.tv_active_purpose );			// 목적
		tv_active_photo_null = ( TextView ) v.findViewById( R.id.tv_active_photo_null );	// 사진이 없을때 띄어지는 뷰
		tv_active_file_null = ( TextView ) v.findViewById( R.id.tv_active_file_null );		// 첨부파일이 없을때 띄어지는 뷰
		tv_active_memo = ( TextView ) v.findViewById( R.id.tv_active_memo );		// 3.메모
		
		btn_active_delete = ( Button ) v.findViewById( R.id.btn_active_delete );	// 삭제버튼
		btn_active_modify = ( Button ) v.findViewById( R.id.btn_active_modify );	// 수정버튼
		hlv_active_photo = ( HorizontalListView ) v.findViewById( R.id.hlv_active_photo );	// 사진을 담고있는 가로 스크롤 리스트
		lv_active_file = ( ListView ) v.findViewById( R.id.lv_active_file );			// 파일을 담고있는 리스트
		btn_active_delete.setOnClickListener( this );	// 삭제, 수정버튼 클릭 리스너 설정 
		btn_active_modify.setOnClickListener( this );
		hlv_active_photo.setOnItemClickListener( this );	// 사진, 파일을 클릭할시 호출되는 리스너 설정
		lv_active_file.setOnItemClickListener( this );
		
		// Type "1" is shown as the planned label; any other value, including an empty one, is
		// shown as the record label.
		tv_act_type.setText( sArrActive.get( mPageNumber ).getActType().equals( "1" ) ? getResources().getString( R.string.active_plan ) : getResources().getString( R.string.active_record ) );
		// getCdStop returns null for any code other than "1" to "3", and TextUtils.isEmpty treats
		// null as empty, so such entries take this branch.
		if ( TextUtils.isEmpty( getCdStop( sArrActive.get( mPageNumber ).getCdCustomer() ) ) )	{
			// The name is matched against four fixed codes, each mapped to a string resource; an
			// unmatched name gives an empty label.
			String name = sArrActive.get( mPageNumber ).getName().equals( "T999990" ) ? getResources().getString( R.string.meeting ) :
					sArrActive.get( mPageNumber ).getName().equals( "T999991" ) ? getResources().getString( R.string.education ) :
					sArrActive.get( mPageNumber ).getName().equals( "T999992" ) ? getResources().getString( R.string.office_work ) :
					sArrActive.get( mPageNumber ).getName().equals( "T999993" ) ? getResources().getString( R.string.close_day ) : "";
			tv_active_client_division.setText( "" );
			tv_active_client_name.setText( name );
		} else {
			// With customer code "2", for example, this shows the customer_stop string inside
			// square brackets.
			tv_active_client_division.setText( "[" + getCdStop( sArrActive.get( mPageNumber ).getCdCustomer() ) + "]" );
			tv_active_client_name.setText( sArrActive.get( mPageNumber ).getName() );
		}
		try {
			// If the member id is missing from the user map, get() returns null and calling
			// getName() on it throws the NullPointerException caught below.
			tv_active_area.setText( mGlobals.getUserDataMap().get( sArrActive.get( mPageNumber ).getMember() ).getName() + " / " + mGlobals.getUserDataMap().get( sArrActive.get( mPageNumber ).getMember() ).getUserNm() );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			// Falls back to the raw member id so the field is not left blank.
			tv_active_area.setText( sArrActive.get( mPageNumber ).getMember() );
		}

		String actDay = sArrActive.get( mPageNumber ).getActDay();	// 일정관리 날짜 가져오기
		// actDay must hold at least eight digits laid out as year, month and day; a shorter or
		// non-numeric value throws here and the view is not built.
		int year = Integer.parseInt( actDay.substring( 0, 4 ) );	// 일정 년도
		int month = Integer.parseInt( actDay.substring( 4, 6 ) );	// 일정 월
		int day = Integer.parseInt( actDay.substring( 6, 8 ) );		// 일정 일
		Calendar cal = Calendar.getInstance();	// 날짜 초기화
		cal.set( Calendar.YEAR, year );
		// Calendar months run from 0, so a month string of "03" parses to 3 and is stored as 2.
		cal.set( Calendar.MONTH, month - 1 );	// 0 부터 11까지 12개
		cal.set( Calendar.DATE, day );
		// Year, month and day are printed without zero padding, so the month string "03" is shown
		// as 3, followed by the weekday text that CalendarUtil derives from the calendar.
		tv_active_date.setText( year + "." + month + "." + day + CalendarUtil.getDayOfWeek( getActivity(), cal.get( Calendar.DAY_OF_WEEK ) ) );
		
		String purposeName1 = "";
		String purposeName2 = "";
		String purposeName3 = "";
		// Each purpose code in the global list is compared with the entry's three codes; a code
		// that matches none of them leaves its name empty.
		for ( int i = 0; i < mGlobals.getActivePurposeList().size(); i++ ) {
			if ( mGlobals.getActivePurposeList().get( i ).getPurpose().equals( sArrActive.get( mPageNumber ).getPurpose1() ) )
				purposeName1 = mGlobals.getActivePurposeList().get( i ).getName();
			else if ( mGlobals.getActivePurposeList().get( i ).getPurpose().equals( sArrActive.get( mPageNumber ).getPurpose2() ) )
				purposeName2 = mGlobals.getActivePurposeList().get( i ).getName();
			else if ( mGlobals.getActivePurposeList().get( i ).getPurpose().equals( sArrActive.get( mPageNumber ).getPurpose3() ) )
				purposeName3 = mGlobals.getActivePurposeList().get( i ).getName();
		}
		// Empty names still keep their separators, so an entry with only the first purpose shows
		// that name followed by two empty levels.
		tv_active_purpose.setText( purposeName1 + " > " + purposeName2 + " > " + purposeName3 );
		tv_active_memo.setText( sArrActive.get( mPageNumber ).getMemo() );
		
		// Both lists start hidden behind their empty-state labels and are swapped in below only
		// when matching attachments exist.
		hlv_active_photo.setVisibility( View.GONE );
		lv_active_file.setVisibility( View.GONE );
		tv_active_photo_null.setVisibility( View.VISIBLE );
		tv_active_file_null.setVisibility( View.VISIBLE );
		
		mPhotoArr = new ArrayList<String>();	// 사진 리스트 배열 초기화
		mFileArr = new ArrayList<String>();		// 파일 리스트 배열 초기화
		// Both lists were just created, so these clear calls do not change their contents.
		mPhotoArr.clear();
		mFileArr.clear();
		// getFileUrl() must not be null, because trim() is called on it before the emptiness
		// check.
		if ( !TextUtils.isEmpty( sArrActive.get( mPageNumber ).getFileUrl().trim() ) ) {	// 파일 URL 이 있을때만 
			// The attachment field is one comma-separated string holding both photo and file URLs.
			String[] splitUrl = sArrActive.get( mPageNumber ).getFileUrl().split( "," );	// 사진, 파일 분리해서 배열에 담는다
			
			// Matching is done on the upper-cased text, so an entry containing "&format=png"
			// becomes "&FORMAT=PNG" and goes to the photo list, while an entry with "&format=pdf"
			// goes to the file list.
			for ( int i = 0; i < splitUrl.length; i++ ) {	// 사진 / 첨부파일을 분리한다
				// 포맷이 jpg, png, gif, bmp, jpeg 인것만 사진으로 인식한다
				if ( splitUrl[ i ].toUpperCase().contains( "&FORMAT=JPG"  ) || 
					 splitUrl[ i ].toUpperCase().contains( "&FORMAT=PNG"  ) || 
					 splitUrl[ i ].toUpperCase().contains( "&FORMAT=GIF"  ) || 
					 splitUrl[ i ].toUpperCase().contains( "&FORMAT=BMP"  ) ||
					 splitUrl[ i ].toUpperCase().contains( "&FORMAT=JPEG" ) ) {
					mPhotoArr.add( splitUrl[ i ] );	// 사진 주소
				} else {
					mFileArr.add( splitUrl[ i ] );	// 첨부 파일 주소
				}
			}
			
			// Adapters are created only for non-empty lists, so a list with no entries keeps no
			// adapter.
			if ( mPhotoArr.size() > 0 ) {
				hlv_active_photo.setVisibility( View.VISIBLE );	// 사진이 있는경우, 사진리스트 VISIBLE 해주고 빈값입니다. 뷰는 GONE 해준다
				tv_active_photo_null.setVisibility( View.GONE );
				mActiveDetailPhotoAdapter = new ActiveDetailPhotoAdapter( getActivity(), mPhotoArr );
				hlv_active_photo.setAdapter( mActiveDetailPhotoAdapter );
			}
			
			if ( mFileArr.size() > 0 ) {
				lv_active_file.setVisibility( View.VISIBLE );	// 첨부 파일이 있는경우, 첨부 파일 리스트 VISIBLE 해주고 빈값입니다. 뷰는 GONE 해준다
				tv_active_file_null.setVisibility( View.GONE );
				mActiveDetailFileAdapter = new ActiveDetailFileAdapter( getActivity(), mFileArr );
				lv_active_file.setAdapter( mActiveDetailFileAdapter );
			}
		}
		
		// Entries opened as another user's schedule are view-only: the delete and modify buttons
		// are removed.
		if ( mIsOther ) {
			btn_active_delete.setVisibility( View.GONE );
			btn_active_modify.setVisibility( View.GONE );
		}
	}
	
	/**
	 * 일정 삭제 : 성공하면 상세화면을 닫고 수정처럼 목록을 새로 받는다
	 */
	private void activeDelete() {
		HashMap< String, String > params = new HashMap< String, String >();
		// The server takes the stored company user id together with the entry's activity id.
		params.put( "user_id", PreferenceUtil.getInstance( getActivity() ).getUserCompanyId() );
		params.put( "sfa_activity", sArrActive.get( mPageNumber ).getSfaActivity() );
		try {
			// get() waits until the HTTP task returns its response text, so the JSON is parsed
			// only after the request has finished.
			JSONObject jObject = new JSONObject( new HttpMultipartSender( getActivity(), Globals.hostUrl + ACTIVE_DELETE_URL, params, null ).execute( null, null, null ).get() );
			// Only result code "0000" counts as success; any other code shows the server's message
			// and keeps the screen open.
			if ( jObject.getString( "resCd" ).equals( "0000" ) ) {
				// Set before finishing so other detail screens close on their next onResume.
				MainActivity.mScheduleState = true;
				getActivity().finish();
			} else {
				Toast.makeText( getActivity(), jObject.getString( "resMsg" ), Toast.LENGTH_SHORT ).show();
			}
		} catch ( Exception e ) {
			// Network, parsing and missing-key failures all end here; the user sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * 거래선 상태값 반환 ( 중지 / 종료 )
	 * @return customerState
	 */
	private String getCdStop( String cdCustomer ) {
		// Stays null for codes other than "1", "2" and "3", which initView reads as an entry with
		// no customer status.
		String name = null;
		
		if ( cdCustomer.equals( "1" ) ) {
			name =  getResources().getString( R.string.customer_before );
		} else if ( cdCustomer.equals( "2" ) ) {
			name =  getResources().getString( R.string.customer_stop );
		} else if ( cdCustomer.equals( "3" ) ) {
			name =  getResources().getString( R.string.customer_goal );
		}
		
		return name;
	}
	
	@Override
	public void onClick( View v ) {	// 삭제, 수정버튼 클릭
		switch ( v.getId() ) {
			case R.id.btn_active_delete:	// 삭제버튼 클릭
				// The dialog is built before the message is set, so its layout must already
				// contain tv_dialog_msg.
				ActiveDeleteDialog deleteDialog = new ActiveDeleteDialog( getActivity(), 101 );
				( ( TextView ) deleteDialog.findViewById( R.id.tv_dialog_msg ) ).setText( "일정을 삭제하시겠습니까?" );
				deleteDialog.setOnScheduleDeleteListener( new ActiveDeleteDialog.OnScheduleDeleteListener() {
					@Override
					public void onScheduleDelete( int type, boolean ok ) {
						// Delete runs only when the dialog reports a confirmed choice.
						if ( ok ) {
							activeDelete();
						}
					}
				} );
				deleteDialog.show();
				break;
			case R.id.btn_active_modify:	// 수정버튼 클릭 
				// Every field the edit screen needs is passed as an extra, and the "modify" extra
				// marks the request as an edit of the entry named by sfa_activity.
				Intent i = new Intent( getActivity(), ActiveAddModifyActivity.class );	// 수정설정으로 보낸다
				i.putExtra( "modify", "modify" );
				i.putExtra( "sfa_activity", sArrActive.get( mPageNumber ).getSfaActivity() );
				i.putExtra( "customer", sArrActive.get( mPageNumber ).getCustomer() );
				i.putExtra( "orgno", sArrActive.get( mPageNumber ).getOrgNo() );
				i.putExtra( "custno", sArrActive.get( mPageNumber ).getCustNo() );
				i.putExtra( "client_name", sArrActive.get( mPageNumber ).getName() ); 
				i.putExtra( "cd_customer", sArrActive.get( mPageNumber ).getCdCustomer() );
            	i.putExtra( "purpose1", sArrActive.get( mPageNumber ).getPurpose1() );
            	i.putExtra( "purpose2", sArrActive.get( mPageNumber ).getPurpose2() );
            	i.putExtra( "purpose3", sArrActive.get( mPageNumber ).getPurpose3() );
            	i.putExtra( "act_day", sArrActive.get( mPageNumber ).getActDay() );
            	i.putExtra( "memo", sArrActive.get( mPageNumber ).getMemo() );
            	i.putExtra( "act_type", sArrActive.get( mPageNumber ).getActType() );
            	i.putExtra( "attach_grp_no", sArrActive.get( mPageNumber ).getAttachGrpNo() );
            	i.putExtra( "file_url", sArrActive.get( mPageNumber ).getFileUrl() );
            	startActivity( i );
				getActivity().overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
				break;
		}
	}
	
	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
		if ( parent.getId() == R.id.hlv_active_photo ) {	// 사진 클릭시
			// The photo URL at the tapped position is handed to the full-size photo dialog.
			new ActivePhotoDetailDialog( getActivity(), mPhotoArr.get( position ) ).show();
		} else if ( parent.getId() == R.id.lv_active_file ) {	// 첨부 파일 클릭시 
			// Stored in a field because the confirmation dialog and the later download read it
			// after this method returns.
			mFileUrl = mFileArr.get( position );	// 클릭된 파일의 URL 저장

			// 파일 주소에서 파일 이름 가져오기( 이름 파라미터 와 파일 포맷 파라미터 사이의 값을 가져온다 )
			mFileName = new File( ActiveDetailFileAdapter.getFileName( mFileUrl ) ).getName();
			// The dialog reads mFileName in its constructor, so the name has to be set before it
			// is created.
			new ActiveFileDownloadDialog( getActivity() ).show();
		}
	}
	
	
	// 다운로드 확인 다이얼로그
	public class ActiveFileDownloadDialog extends Dialog implements View.OnClickListener{
		
		private TextView tv_dialog_msg;
		private Button btn_pofile_logout_cancel;
		private Button btn_pofile_logout_ok;
		
		/**
		 * Reuses the logout dialog layout and its buttons as a generic yes/no prompt.
		 */
		public ActiveFileDownloadDialog( Context context ) {
			super( context );
			// Window features must be requested before setContentView is called.
			requestWindowFeature( Window.FEATURE_NO_TITLE );	// 다이얼로그에 대한 타이틀 부분 설정
			getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
			
			setCanceledOnTouchOutside( false );	// 다이얼로그 이 밖의 부분 touch 설정 false
			
			setContentView( R.layout.dialog_logout );	// 다이얼로그에 대한 레이아웃 설정
			tv_dialog_msg = ( TextView ) findViewById( R.id.tv_dialog_msg );
			btn_pofile_logout_ok = ( Button ) findViewById( R.id.btn_pofile_logout_ok );
			btn_pofile_logout_cancel = ( Button ) findViewById( R.id.btn_pofile_logout_cancel );
			
			btn_pofile_logout_ok.setOnClickListener( this );
			btn_pofile_logout_cancel.setOnClickListener( this );
			
			// The prompt shows the chosen file name above a fixed question.
			tv_dialog_msg.setText( mFileName + "\n\n" + "Download start?" );
		}
		
		@Override
		public void onClick( View v ) {
			switch ( v.getId() ) {
				case R.id.btn_pofile_logout_ok:	// 파일 다운로드 받기 설정
					Toast.makeText( getActivity(), getResources().getString( R.string.start_file_download ), Toast.LENGTH_SHORT ).show();
					// Stored file URLs are relative to the host, so the host prefix is added here.
					downloadFileAsyncTask( Globals.hostUrl + mFileUrl );
					dismiss();
					break;
				case R.id.btn_pofile_logout_cancel:
					dismiss();
					break;
			}
		}
	}
	
	/**
	 * Set whenever a download is queued. The completion receiver opens mFileName only for this id,
	 * so the other resumed pages do not react.
	 */
	private long latestId = -1L;	// 가장 최근 파일 다운 했을때 받는 아이디 값
	/**
	 * Set in onCreate; used to queue the download requests.
	 */
	private DownloadManager downloadManager;	// 다운로드 매니저
	private Uri urlToDownload;	// 다운로드할 파일의 주소
	private DownloadManager.Request request;	// 다운로드 요청 정보
	/**
	 * 파일 다운로드 비동기 메서드
	 * @param url
	 */
	private void downloadFileAsyncTask( final String url ) {
		
    	// The task only builds and queues the request; its result string is empty on every path
    	// and is never read.
    	AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
    		
			@Override
			protected String doInBackground( Void... params ) {
				File downloadDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
				try {
					// The trailing separator keeps a sibling folder whose name merely begins with
					// the download folder's name from passing the prefix test.
					String basePath = downloadDir.getCanonicalPath() + File.separator;
					// The name is resolved against the download folder, and a name that leads
					// outside it, such as one with ".." segments, ends the task without queuing
					// anything.
					if ( !new File( downloadDir, mFileName ).getCanonicalPath().startsWith( basePath ) ) {
						return "";
					}
				} catch ( IOException e ) {
					e.printStackTrace();
					return "";
				}
				
				// The full URL includes Globals.hostUrl, prepended by the dialog's click handler.
				urlToDownload = Uri.parse( url );	// URI 형식으로 변경
				
				request = new DownloadManager.Request( urlToDownload );	// URI 다운 받을 수 있는 클래스
				request.setTitle( getResources().getString( R.string.app_name ) );	// 상태 바에 있는 다운로드 bar 에 필요한 문자열
				// The file is saved under the public download folder with the same name checked
				// above.
				request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, mFileName );	// 저장할 위치 설정 ( 파일 저장 디렉토리, 파일명 )
				
				File file = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );	// 파일 객체 
				// Makes sure the download folder exists before the request is queued.
				file.mkdirs();
				
				// This id is what the completion receiver compares against, so only the most
				// recent download is opened.
				latestId = downloadManager.enqueue( request ); // 다운로드 매니저
				return "";
			}
			
		};
		
		// Runs on the shared thread pool instead of the default serial executor, so it does not
		// wait behind other queued tasks.
		asyncTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    	
    }
	
	
	private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive( Context context, Intent intent ) {	// 다운로드가 완료되었을때 브로드 캐스트 리시버를 받아서,
			// Both the action and the download id must match; completions of other downloads are
			// ignored.
			if ( intent.getAction().equals( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) && intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1L ) == latestId ) {
				Toast.makeText( getActivity(), getResources().getString( R.string.download_complete ), Toast.LENGTH_SHORT ).show();
				// Opens the file at the stored name, which is the name of the last file chosen.
				startFileContent();	// 받은 파일 오픈 설정
			}
		}
	};
	
	private void startFileContent() {
		Intent intent = new Intent();
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.setAction( android.content.Intent.ACTION_VIEW );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		
		// Builds the same path that the download request saved to, using mFileName.
		String uri = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "/" + mFileName;
		// The extension comes from the path text; with no extension, type stays null and the
		// intent carries no MIME type.
		String format = MimeTypeMap.getFileExtensionFromUrl( uri );
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension( format );
		File file = new File( uri );
		
		// Another app is handed a content URI from the FileProvider under this authority, with
		// read access, since Android 7 and later refuse a file URI; the file URI is the fallback
		// when the provider cannot serve the file.
		try {
			// The authority string must match the provider declared for the app, or getUriForFile
			// throws and the file URI below is used instead.
			Uri contentUri = FileProvider.getUriForFile( getActivity(), "com.dalnorex.sunjincnsfa.provider", file );
			intent.setDataAndType( contentUri, type );
			intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			Log.e( "DEV", "FileProvider.getUriForFile() = " + contentUri.toString() );
		} catch ( Exception e ) {
			e.printStackTrace();
			
			// A plain file URI, used when the provider cannot serve the file.
			intent.setDataAndType( Uri.fromFile( file ), type );
		}
		
		try {
			// With no app able to open the type, a toast is shown instead of crashing.
			startActivity( intent );
		} catch ( ActivityNotFoundException e ) {
			Toast.makeText( getActivity(), "Not found. Cannot open file.", Toast.LENGTH_SHORT ).show();
			e.printStackTrace();
		}
	}
	
}
