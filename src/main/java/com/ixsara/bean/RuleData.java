/*
 * Plain title and content pair for one rule entry.
 */
package com.ixsara.bean;

/**
 * 规则数据
 */
public class RuleData {
	public String strTitle, strContent;

}
