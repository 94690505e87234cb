/*
 * Builds an update prompt in code from the intent extras downUrl, apkVersion and apkContent, and
 * offers two buttons. Ignoring saves the version under the ignoreVersion preference. Updating
 * queues the package download with the system DownloadManager. Both buttons finish the activity,
 * and the download carries on without it.
 */
package com.fenbevik.nlmmaster.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;

/**
 * 版本升级提示：忽略此版本，或下载新版本安装包
 */
public class UptDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String downUrl = getIntent().getStringExtra("downUrl");
		final String apkVersion = getIntent().getStringExtra("apkVersion");
		// Touches outside the window don't finish it, so the user answers with a button or goes
		// back.
		setFinishOnTouchOutside(false);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		TextView content = new TextView(this);
		// For apkVersion 2.1.0 the first line reads "发现新版本：2.1.0", and the apkContent notes follow
		// on the next line.
		content.setText("发现新版本：" + apkVersion + "\n" + getIntent().getStringExtra("apkContent"));
		layout.addView(content);

		Button ignore = new Button(this);
		ignore.setText("忽略此版本");
		ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.saveObject("ignoreVersion", apkVersion);
				finish();
			}
		});
		layout.addView(ignore);

		Button update = new Button(this);
		update.setText("立即更新");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downUrl));
				req.setMimeType("application/vnd.android.package-archive");
				// Saves to the public Downloads folder; for version 2.1.0 the file is
				// nlmmaster_2.1.0.apk.
				req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "nlmmaster_" + apkVersion + ".apk");
				// The notification shows progress and stays after the download completes.
				req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(req);
				finish();
			}
		});
		layout.addView(update);
		setContentView(layout);
	}
}
