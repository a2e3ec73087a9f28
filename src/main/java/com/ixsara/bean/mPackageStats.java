package com.ixsara.bean;

/**
 * doneFlag starts false. The three sizes start at 0.
 */
public class mPackageStats {
	public long cacheSize; // 缓存
	public long dataSize; // 数据
	public long codeSize; // 应用代码
	public boolean doneFlag;// 是否获取完毕
}
