package com.dalnorex.sunjincnsfa.active.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.data.ActiveData;
import com.dalnorex.sunjincnsfa.property.Globals;

import java.util.ArrayList;

/**
 * Detail pager over mActiveArr. Swiping and the two arrow buttons both move between entries, and
 * setClientInfo hides an arrow at either end.
 */
public class ActiveDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private String mCallType;
	private String mSfaAct;
	private boolean mIsOther = false;
	
	private ViewPager vp_client_detail;
	private PagerAdapter mPagerAdapter;
	private ImageButton ib_slide_left, ib_slide_right;
	
	protected Fragment mFrag;
	private ArrayList<ActiveData> mActiveArr;	// 일정관리 리스트
	private int mSelectUserPosition;	// 선택된 거래선 인덱스
	
	private Globals mGlobals;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_active_detail );
		
		Globals.mActivityList.add( this );	// 페이지 닫을때 필요한 액티비티 리스트에 추가
		
		mCallType = getIntent().getStringExtra( "type" );	// Intent 로 넘어온 값 받기
		mSfaAct = getIntent().getStringExtra( "sfaAct" );	// 선택된 일정 아이디
		mIsOther = getIntent().getBooleanExtra( "other", false );	// 내 일정에서 호출된 것인지 부하 일정에서 호출된 것인지 여부
		String selectedDay = getIntent().getStringExtra( "date" );	// 날짜
		
		mGlobals = Globals.getInstance();	// 글로벌 변수 클래스
		mActiveArr = new ArrayList<ActiveData>();	 // 일정정보 리스트 초기화
		// The "type" extra must be present, because equals on a null extra throws. "calendar"
		// keeps only entries whose day equals the "date" extra. Any other type copies the whole
		// plan list in its order.
		if ( mCallType.equals( "calendar" ) ) {	// 캘린더 UI에서 클릭하여 넘어온 activity 일 경우
			for ( int i = 0; i < mGlobals.getActiveList().size(); i++ ) {	// 선택된 날짜의 스케쥴만 배열에 담는다
				if ( mGlobals.getActiveList().get( i ).getActDay().equals( selectedDay ) ) {
					mActiveArr.add( mGlobals.getActiveList().get( i ) );
				}
			}
		} else {
			// 리스트로 넘어온 경우 전체 배열을 넣어준다
			for ( int i = 0; i < mGlobals.getActivePlanList().size(); i++ ) {
				mActiveArr.add( mGlobals.getActivePlanList().get( i ) );
			}
		}
		initView();	// 뷰 초기화
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove( this );
	}

	private void initView() {
		vp_client_detail = ( ViewPager ) findViewById( R.id.vp_client_detail );
		ib_slide_left = ( ImageButton ) findViewById( R.id.ib_slide_left );
		ib_slide_right = ( ImageButton ) findViewById( R.id.ib_slide_right );
		
		ib_slide_left.setOnClickListener( this );	// 활동정보 뷰 전후로 변경하는 버튼 설정
		ib_slide_right.setOnClickListener( this );
		
		// If no entry matches mSfaAct, mSelectUserPosition stays 0 and the arrows keep their
		// layout visibility. If several match, the last one wins.
		for ( int i = 0; i < mActiveArr.size(); i++ ) {		// 선택된 리스트의 일정관리 아이디로 인덱스를 찾아내어 해당 인덱스의 뷰를 보여준다
			if ( mActiveArr.get( i ).getSfaActivity().equals( mSfaAct ) ) {
				setClientInfo( i );
			}
		}
		
		mPagerAdapter = new PagerAdapter( getSupportFragmentManager() );	// ViewPager 어댑터선언
		vp_client_detail.setAdapter( mPagerAdapter );
		// The listener is attached after this jump, so the jump does not reach onPageSelected.
		// setClientInfo has already run for that position.
		vp_client_detail.setCurrentItem( mSelectUserPosition );
		vp_client_detail.setOnPageChangeListener( this );
	}
	
	/**
	 * Example with 3 entries: position 0 hides the left arrow, 2 hides the right, and 1 shows
	 * both. A single entry hides both.
	 */
	private void setClientInfo( int userPosition ) {	// 활동정보 뷰 전후로 변경하는 버튼 설정 메서드
		mSelectUserPosition = userPosition;
		if ( mActiveArr.size() == 1 ) {	// 데이터가 하나 밖에 없을때는 양쪽 버튼을 둘 다 숨긴다
			ib_slide_left.setVisibility( View.INVISIBLE );
			ib_slide_right.setVisibility( View.INVISIBLE );
		} else if ( userPosition == 0 ) {	// position 값이 0일때는 왼쪽 버튼을 INVISIBLE 해준다 
			ib_slide_left.setVisibility( View.INVISIBLE );
			if ( mActiveArr.size() > 1 ) {
				ib_slide_right.setVisibility( View.VISIBLE );
			}
		} else if ( mActiveArr.size() == ( userPosition + 1 ) ) {	// 배열 사이즈가 position 값보다 1이 더 클 경우 오른쪽 버튼을 INVISIBLE 해준다
			ib_slide_right.setVisibility( View.INVISIBLE );
			ib_slide_left.setVisibility( View.VISIBLE );
		} else {
			ib_slide_left.setVisibility( View.VISIBLE );
			ib_slide_right.setVisibility( View.VISIBLE );
		}
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter {	// 뷰페이저 어댑터 설정

		public PagerAdapter( FragmentManager fm ) {
			super( fm );
		}

		@Override
		public Fragment getItem( int position ) {
			// Every page gets the whole list and its own index. The fragment reads its entry by
			// that index.
			return ActiveDetailFragment.create( position, mActiveArr, mIsOther );	// position 값을 담아서 프래그먼트 초기화
		}

		@Override
		public int getCount() {
			return mActiveArr.size();
		}
	}
	
	@Override
	public void onPageScrollStateChanged( int state ) {
	}
	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
	}
	@Override
	public void onPageSelected( int position ) {
		setClientInfo( position ); // 전후 버튼 VISIBLE 판별
	}
	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.ib_slide_left:	// 이전 버튼 클릭시
				if ( vp_client_detail.getCurrentItem() > 0 ) {
					vp_client_detail.setCurrentItem( vp_client_detail.getCurrentItem() - 1 );
				}
				break;
			case R.id.ib_slide_right:	// 다음 버튼 클릭시
				// On the last page the pager clamps the target, so no page past the end is shown.
				if ( mPagerAdapter.getCount() > vp_client_detail.getCurrentItem() ) {
					vp_client_detail.setCurrentItem( vp_client_detail.getCurrentItem() + 1 );
				}
				break;
		}
	}
}
