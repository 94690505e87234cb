/*
 * Immutable description of one share-board entry. ShareBoard reads keyword to find a label
 * resource, and uses platform both as the fallback label and as the value passed on a click.
 */
package com.fenbevik.nlmmaster.share;

/**
 * 分享面板上的一个平台
 */
public class SnsPlatform {

	public final String keyword;// 名称的字符串资源名
	public final String platform;// 平台名，如 Wechat.Name
	public final String iconName;
	public final String greyName;
	public final int index;

	/**
	 * Package-private; other packages build instances through ShareBoard.createSnsPlatform.
	 */
	SnsPlatform(String keyword, String platform, String iconName, String greyName, int index) {
		this.keyword = keyword;
		this.platform = platform;
		this.iconName = iconName;
		this.greyName = greyName;
		this.index = index;
	}
}
