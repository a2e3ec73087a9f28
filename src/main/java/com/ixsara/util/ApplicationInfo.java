package com.ixsara.util;

import com.ixsara.bean.FileData;

import java.io.Serializable;

/**
 * 
 * 包派生类
 *
 */
public class ApplicationInfo extends FileData implements Serializable{
	
}
