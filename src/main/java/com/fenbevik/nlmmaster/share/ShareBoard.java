/*
 * Builds a bottom action sheet that lists the added platforms in the order they were added. Each
 * item is labelled from the string resource named by its keyword when one exists. Clicking an item
 * passes that platform and its platform name to the board listener. show builds a new sheet on
 * every call, so platforms added later appear the next time it is shown.
 */
package com.fenbevik.nlmmaster.share;

import android.content.Context;

import com.fenbevik.nlmmaster.utils.ActionSheetDialog;
import com.fenbevik.nlmmaster.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.fenbevik.nlmmaster.utils.ActionSheetDialog.SheetItemColor;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：列出添加的平台，点击后回调所选平台
 */
public class ShareBoard {

	private final Context context;
	private final List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
	private ShareBoardlistener listener;

	public ShareBoard(Context context) {
		this.context = context;
	}

	public void addPlatform(SnsPlatform platform) {
		platforms.add(platform);
	}

	public void setShareboardclickCallback(ShareBoardlistener listener) {
		this.listener = listener;
	}

	public void show() {
		ActionSheetDialog sheet = new ActionSheetDialog(context).builder();
		for (final SnsPlatform platform : platforms) {
			// 有以 keyword 命名的字符串资源时用它作名称，否则用平台名
			int label = context.getResources().getIdentifier(platform.keyword, "string", context.getPackageName());
			sheet.addSheetItem(label != 0 ? context.getString(label) : platform.platform, SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// The listener is read at click time, so one set after show still receives
					// clicks.
					if (listener != null) {
						listener.onclick(platform, platform.platform);
					}
				}
			});
		}
		sheet.show();
	}

	/**
	 * SnsPlatform's constructor is package-private, so code outside this package creates platforms
	 * here.
	 */
	public static SnsPlatform createSnsPlatform(String keyword, String platform, String iconName, String greyName, int index) {
		return new SnsPlatform(keyword, platform, iconName, greyName, index);
	}
}
