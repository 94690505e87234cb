package cn.jiguang.share.android.api;

/**
 * Stand-in for JShare's Platform (see JShareInterface): the share types and actions, and the platform's name.
 */
public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 3;
	public static final int SHARE_MUSIC = 4;
	public static final int SHARE_VIDEO = 5;
	public static final int SHARE_EMOJI = 6;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_REMOVE_AUTHORIZING = 7;
	public static final int ACTION_USER_INFO = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;

	Platform(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
