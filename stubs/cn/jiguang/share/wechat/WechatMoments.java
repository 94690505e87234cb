package cn.jiguang.share.wechat;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class WechatMoments {

	public static final String Name = "WechatMoments";
}
