/*
 * Gallery that, on each touch-down, asks its parent not to intercept the rest of the gesture, so a
 * horizontally scrolling parent leaves the swipe to it.
 */
package com.ixsara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告 Gallery。放在 ViewPager 的页面里时，按下后由它自己处理横向滑动，不让父容器拦截。
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
}
