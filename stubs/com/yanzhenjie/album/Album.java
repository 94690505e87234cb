package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the Album 1.x library (only 2.x is served, without these calls): start() opens the
 * system picker for several images, parseResult gives the picked files' paths. The look of the album
 * screen (colours, title, camera, columns) and the count limit are the picker's own here.
 */
public class Album {

	public static Builder album(Activity activity) {
		return new Builder(activity);
	}

	public static ArrayList<String> parseResult(Intent data) {
		ArrayList<String> paths = new ArrayList<String>();
		ClipData clipData = data == null ? null : data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				paths.add(clipData.getItemAt(i).getUri().getPath());
			}
		} else if (data != null && data.getData() != null) {
			paths.add(data.getData().getPath());
		}
		return paths;
	}

	public static class Builder {

		private final Activity activity;
		private int requestCode;

		Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Builder statusBarColor(int color) {
			return this;
		}

		public Builder toolBarColor(int color) {
			return this;
		}

		public Builder title(String title) {
			return this;
		}

		public Builder camera(boolean camera) {
			return this;
		}

		public Builder columnCount(int count) {
			return this;
		}

		public Builder selectCount(int count) {
			return this;
		}

		public void start() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
