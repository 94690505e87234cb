package cn.jiguang.share.wechat;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class Wechat {

	public static final String Name = "Wechat";
}
