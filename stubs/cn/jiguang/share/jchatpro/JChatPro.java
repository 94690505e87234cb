package cn.jiguang.share.jchatpro;

/**
 * Stand-in for a JShare platform (see cn.jiguang.share.android.api.JShareInterface): its name.
 */
public class JChatPro {

	public static final String Name = "JChatPro";
}
