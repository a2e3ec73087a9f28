/*
 * Lays out each child one full width apart and moves between them by scrolling the whole group.
 * While the finger moves, the content is dragged directly. On release, the velocity picks a
 * neighbouring or the nearest screen, snapToScreen starts a Scroller animation, and computeScroll
 * applies each step until it ends. mCurScreen is the screen the gallery rests on, and the listener
 * hears each change to it.
 */
package com.ixsara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixsara.R;

/**
 * 横向分屏浏览：每个子 View 占一屏，手指滑动后用 Scroller 对齐到某一屏。
 */
public class CustomGallery extends ViewGroup {
	/**
	 * Pixels per second, the unit set by computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private OnScreenChangedListener mOnScreenChangedListener;

	public interface OnScreenChangedListener {
		void OnScreenChanged(int childCount, int showIndex);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGallery);
		mCurScreen = a.getInt(R.styleable.CustomGallery_defaultScreen, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children receive the group's own specs, so each is measured as large as the gallery
			// itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while an animation runs, so a relayout does not cut a snap short.
		if (mScroller.isFinished())
			scrollTo(mCurScreen * width, 0);
	}

	public void setCurrentScreen(int screen) {
		mCurScreen = screen;
		scrollTo(screen * getWidth(), 0);
	}

	public void setOnScreenChangedListener(OnScreenChangedListener listener) {
		mOnScreenChangedListener = listener;
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to a valid screen; with no children the upper bound is -1 and the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds is twice the distance in pixels, so a 220 px move takes 440
		// ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnScreenChangedListener != null)
				mOnScreenChangedListener.OnScreenChanged(getChildCount(), mCurScreen);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float x = event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// 快速滑动翻到相邻一屏，否则对齐到离得最近的一屏
			if (velocityX > SNAP_VELOCITY) {
				// A positive velocity is a swipe to the right, which reveals the previous screen.
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the nearest screen: at width 480 and scroll 700, (700 + 240) / 480 =
				// 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
