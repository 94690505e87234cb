package cn.jiguang.share.facebook;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class Facebook {

	public static final String Name = "Facebook";
}
