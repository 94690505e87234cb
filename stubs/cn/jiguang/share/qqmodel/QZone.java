package cn.jiguang.share.qqmodel;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class QZone {

	public static final String Name = "QZone";
}
