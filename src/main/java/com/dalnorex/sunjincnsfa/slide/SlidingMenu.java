package com.dalnorex.sunjincnsfa.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Two layers: the menu behind and the content above. While the menu shows, the content is moved
 * right so that only the behind offset of it stays on screen; otherwise it covers the menu, which
 * is then kept invisible (still laid out, so its views can be found and measured).
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Changes the canvas the menu is drawn on. percentOpen is 0 with the content shown and 1 with
	 * the menu shown.
	 */
	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private FrameLayout mBehind;
	private FrameLayout mAbove;

	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private float mBehindScrollScale;
	private CanvasTransformer mTransformer;
	private Paint mFadePaint = new Paint();

	private float mPercentOpen = 0;

	public SlidingMenu(Context context) {
		super(context);

		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		updateLayers();
	}

	// 메뉴(뒤) 화면
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 컨텐츠(앞) 화면
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The part of the content that stays on screen while the menu shows. The menu is that much
	 * narrower than this view.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	// 0 - no fade, 1 - the closed menu is black
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * Kept for the screens' setting only: they pass 2 (no touch opens the menu), and no gesture is
	 * handled here in any mode.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	// How far the menu moves along with the content: 0 - it stays, 1 - it moves as far
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		updateLayers();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
		invalidate();
	}

	// 컨텐츠 화면 보이기 (메뉴 닫기)
	public void showContent() {
		mPercentOpen = 0;
		updateLayers();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateLayers();
	}

	private void updateLayers() {
		int behindWidth = getWidth() - mBehindOffset;
		mAbove.setTranslationX(mPercentOpen * behindWidth);
		mBehind.setTranslationX(-(1 - mPercentOpen) * behindWidth * mBehindScrollScale);
		mBehind.setVisibility(mPercentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mBehind) {
			// the transformer applies to the menu only
			canvas.save();
			if (mTransformer != null) {
				mTransformer.transformCanvas(canvas, mPercentOpen);
			}
			boolean more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();

			if (mFadeDegree > 0) {
				mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255 * (1 - mPercentOpen)), 0, 0, 0));
				float x = child.getTranslationX();
				canvas.drawRect(child.getLeft() + x, child.getTop(), child.getRight() + x, child.getBottom(), mFadePaint);
			}
			return more;
		}

		if (child == mAbove && mShadowDrawable != null && mShadowWidth > 0) {
			// shadow along the content's left edge
			int left = (int) (child.getLeft() + child.getTranslationX());
			mShadowDrawable.setBounds(left - mShadowWidth, child.getTop(), left, child.getBottom());
			mShadowDrawable.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
