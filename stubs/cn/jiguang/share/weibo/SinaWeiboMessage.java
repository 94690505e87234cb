package cn.jiguang.share.weibo;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class SinaWeiboMessage {

	public static final String Name = "SinaWeiboMessage";
}
