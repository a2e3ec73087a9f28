/*
 * Plain ViewPager subclass that adds only the layout-inflation constructor and no behaviour of its
 * own.
 */
package com.ixsara.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分类子标签页的 ViewPager，由布局创建。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
