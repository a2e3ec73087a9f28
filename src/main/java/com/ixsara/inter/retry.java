/*
 * Declares a single no-argument callback, retrylist, that returns nothing.
 */
package com.ixsara.inter;

/**
 * 列表重试接口
 */
public interface retry {
	public  void retrylist();
}
