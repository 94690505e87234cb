package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/**
 * Stand-in for JShare's ShareParams (see JShareInterface): what is to be shared.
 */
public class ShareParams {

	int shareType;
	String title;
	String text;
	String url;
	String musicUrl;
	String imagePath;
	Bitmap imageData;

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}
}
