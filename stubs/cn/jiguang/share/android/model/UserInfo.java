package cn.jiguang.share.android.model;

/**
 * Stand-in for JShare's user info answer (see JShareInterface; sign-in is refused, so none is made).
 */
public class UserInfo extends BaseResponseInfo {

	private String imageUrl;
	private String originData;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getOriginData() {
		return originData;
	}
}
