package cn.jiguang.share.facebook.messenger;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class FbMessenger {

	public static final String Name = "FbMessenger";
}
