/*
 * Exposes the list's protected vertical scroll offset through getOffset, so that code outside the
 * view can read how far it has scrolled.
 */
package com.ixsara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可获取滑动距离的ListView
 */
public class ListViewUI extends ListView {
	
	public ListViewUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getOffset() {
		return computeVerticalScrollOffset();
	}
}
