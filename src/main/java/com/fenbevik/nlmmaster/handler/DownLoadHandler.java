/*
 * Downloads a file named by page script through the system DownloadManager and reports the outcome
 * back to the page. The handler first stores the request data and downloads at once if the
 * write-storage permission is held; otherwise it asks for the permission with request code 3. The
 * bridge reply "1" is sent immediately in both cases. The later result arrives through a
 * completion broadcast, which queries the saved download id and calls the page handler
 * "fileDownLoadRes" with {"success":true} or {"success":false}.
 */
package com.fenbevik.nlmmaster.handler;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class DownLoadHandler implements BridgeHandler {
	private Activity activity;
	private DownloadManager dManager;
	private BridgeWebView webView;
	/**
	 * Kept so exeDownload can run later on the same request data, for example once permission is
	 * granted.
	 */
	private String data;
	/**
	 * Id of the latest enqueued download; a later download replaces it, so only the newest one is
	 * checked.
	 */
	private long reference;
	private String imageUrl;
	private String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	public DownLoadHandler(Activity activity, BridgeWebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public void handler(String data, CallBackFunction function) {
		this.data = data;
		if (EasyPermissions.hasPermissions(activity, permissions)) {
			exeDownload();
		} else {
			EasyPermissions.requestPermissions(activity, "需要获取存储权限", 3, permissions);
		}
		function.onCallBack("1");
	}

	public void exeDownload(){
		Gson gson = new Gson();
		Map<String, String> dataMap = new HashMap<String, String>();
		try {
			dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (JsonSyntaxException e) {

		}
		imageUrl = MapUtil.getStringMapValue(dataMap, "imageUrl");
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		if (fileName.indexOf("?") != -1) {
			fileName = fileName.substring(0, fileName.indexOf("?"));
		}
		dManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(imageUrl);
		Request req = new Request(uri);// 创建一个下载请求
		// The MIME type comes from the URL's extension; an unknown extension yields null.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(imageUrl));
		req.setMimeType(type);
		req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,System.currentTimeMillis()+"_"+fileName);
		req.setDescription("文件正在下载");
		req.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		req.allowScanningByMediaScanner();
		req.setVisibleInDownloadsUi(true);
		reference = dManager.enqueue(req);
		Toast.makeText(activity, "开始下载",Toast.LENGTH_LONG).show();
		// A receiver registration is made on each download, for every download-complete broadcast,
		// not only this one's.
		activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));// 注册下载完成广播
		
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			checkDownloadStatus();
		}
		
	};
	
	/**
	 * Any completion broadcast leads to a query of this handler's own latest id. Paused, pending
	 * and running states send nothing to the page.
	 */
	private void checkDownloadStatus(){
		Query query = new Query();
		query.setFilterById(reference);
		Cursor cursor = dManager.query(query);
		if(cursor.moveToFirst()){
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch(status){
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Map<String, Boolean> map = new HashMap<String, Boolean>();
				map.put("success", true);
				Gson gson = new Gson();
				String json = gson.toJson(map);
				webView.callHandler("fileDownLoadRes", json, new CallBackFunction(){

					@Override
					public void onCallBack(String data) {
					}
					
				});
				break;
			case DownloadManager.STATUS_FAILED:
				Map<String, Boolean> map1 = new HashMap<String, Boolean>();
				map1.put("success", false);
				Gson gson1 = new Gson();
				String json1 = gson1.toJson(map1);
				webView.callHandler("fileDownLoadRes", json1, new CallBackFunction(){

					@Override
					public void onCallBack(String data) {
						
					}
					
				});
				break;
			}
		}
		cursor.close();
	}

	// 页面销毁时注销下载完成广播
	public void onDestroy(){
		// dManager is set only in exeDownload, so it is non-null only after a receiver was
		// registered.
		if (dManager != null) {
			activity.unregisterReceiver(receiver);
		}
	}

}
