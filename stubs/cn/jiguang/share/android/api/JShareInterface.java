package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.share.facebook.Facebook;
import cn.jiguang.share.facebook.messenger.FbMessenger;
import cn.jiguang.share.jchatpro.JChatPro;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.twitter.Twitter;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the JShare SDK (not served here; no share or sign-in service can be reached): only the calls
 * the app makes. share answers onComplete on the main thread for a known platform whose params carry what
 * the share type needs, onError otherwise; sign-in is refused (authorize and getUserInfo answer onError,
 * isAuthorize is false).
 */
public class JShareInterface {

	public static final int ERROR_UNSUPPORTED = 40001;
	public static final int ERROR_PARAMS = 40002;
	public static final int ERROR_SIGN_IN = 40003;

	private static final List<String> PLATFORMS = Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name, SinaWeibo.Name,
			SinaWeiboMessage.Name, QQ.Name, QZone.Name, Facebook.Name, FbMessenger.Name, Twitter.Name, JChatPro.Name);

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static List<String> getPlatformList() {
		return PLATFORMS;
	}

	public static void share(String name, ShareParams params, final PlatActionListener listener) {
		final Platform platform = new Platform(name);
		String needed;
		switch (params.shareType) {
			case Platform.SHARE_TEXT:
				needed = params.text;
				break;
			case Platform.SHARE_IMAGE:
				needed = params.imageData != null ? "imageData" : params.imagePath;
				break;
			case Platform.SHARE_EMOJI:
				needed = params.imagePath;
				break;
			case Platform.SHARE_MUSIC:
				needed = params.musicUrl;
				break;
			default:// 网页、视频
				needed = params.url;
		}
		final int error = !PLATFORMS.contains(name) ? ERROR_UNSUPPORTED : needed == null || needed.isEmpty() ? ERROR_PARAMS : 0;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error == 0) {
					listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(platform, Platform.ACTION_SHARE, error, new IllegalArgumentException("share refused: " + error));
				}
			}
		});
	}

	public static boolean isAuthorize(String name) {
		return false;
	}

	public static void authorize(String name, AuthListener listener) {
		refuse(name, Platform.ACTION_AUTHORIZING, listener);
	}

	public static void getUserInfo(String name, AuthListener listener) {
		refuse(name, Platform.ACTION_USER_INFO, listener);
	}

	// 没有授权可取消
	public static void removeAuthorize(String name, AuthListener listener) {
	}

	private static void refuse(String name, final int action, final AuthListener listener) {
		final Platform platform = new Platform(name);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, action, ERROR_SIGN_IN, new IllegalStateException("sign-in is not available"));
			}
		});
	}
}
