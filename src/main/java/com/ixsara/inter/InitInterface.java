package com.ixsara.inter;

/**
 * 视图初始化接口
 */
public interface InitInterface {
	// 初始化控件
	public void initFindViews();

	// 初始化控件值
	public void initViewsValue();

	// 初始化控件事件
	public void initViewsEvent();
}
