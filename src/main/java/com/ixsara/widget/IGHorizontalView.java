/*
 * Horizontal scroll view that hides or shows two arrow ImageViews by scroll position, rechecked
 * each time the framework calls computeScroll. setLeftButton and setRightButton must both be
 * called before the view first scrolls or draws, because computeScroll uses both buttons without a
 * null check. GetOffset returns the offset cached by the most recent computeScroll.
 */
package com.ixsara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class IGHorizontalView extends HorizontalScrollView {
	private int currentPos;
	private int totalPos;
	private ImageView mLeftButton,mRightButton;
	
	public IGHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void computeScroll() {
		// Offset and range are read before super.computeScroll may move the view, so while a fling
		// is running they are one step behind.
		currentPos = computeHorizontalScrollOffset();
		totalPos = computeHorizontalScrollRange();
		
		super.computeScroll();
		
		// The left arrow is hidden within 20 px of the start.
		if (currentPos < 20) {
			mLeftButton.setVisibility(View.INVISIBLE);
		} else {
			mLeftButton.setVisibility(View.VISIBLE);
		}
		
		// The right arrow hides once offset plus visible width reaches the range; a range of 1000
		// and a width of 400 hide it from offset 600 on.
		if (currentPos >= (totalPos - this.getWidth())) {
			mRightButton.setVisibility(View.INVISIBLE);
		} else {			
			mRightButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	public int GetOffset() {
		return currentPos;
	}
	
	public void setLeftButton(ImageView button) {
		mLeftButton = button;
	}
	
	public void setRightButton(ImageView button) {
		mRightButton = button;
	}
}
