package cn.jiguang.share.twitter;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class Twitter {

	public static final String Name = "Twitter";
}
