/*
 * Sets up process-wide services when the app process starts, all inside onCreate: the WeChat API,
 * the X5 web core, the push and share SDKs, stored server settings, a background token refresh and
 * the image loader, in that order. The single instance is kept in a static field that getIns
 * returns, and actList is a static list of web view activities that other classes read and trim.
 * The token refresh runs its network call on a worker thread and stores the reply in the response
 * field. It then posts message 0 to a main-thread handler, which saves or removes the token stored
 * under the key __TOKEN__.
 */
package com.fenbevik.nlmmaster.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.http.api.DefaultHttpApiClient;
import com.fenbevik.nlmmaster.http.request.CommonRequest;
import com.fenbevik.nlmmaster.http.response.TokenResponse;
import com.fenbevik.nlmmaster.utils.LocalCacheUtil;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Set at the start of onCreate, so getIns returns null if it is called before the application
	 * has been created.
	 */
	private static MyApplication ins;
	public IWXAPI msgApi;
	/**
	 * Static and shared by every caller; DrawerHandler's pageRemove handler finishes and removes
	 * entries from it while iterating.
	 */
	public static List<WebViewActivity> actList = new ArrayList<WebViewActivity>();
	public String SERVER_URL = "https://mobile.example/mobile/";

	/**
	 * Starts as an empty TokenResponse in refreshToken so the worker thread has an object to lock
	 * on. It is then replaced by the server reply, which the handler reads on the main thread.
	 */
	private TokenResponse response;
	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5Core) {
				Log.e("", "x5内核使用：" + isX5Core);
			}

			@Override
			public void onCoreInitFinished() {

			}
		};
		// The callback only logs whether the X5 core ended up in use; core-init completion is
		// ignored.
		QbSdk.initX5Environment(getApplicationContext(), cb);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		JShareInterface.setDebugMode(true);
		JShareInterface.init(this);
		// Settings are written before the token refresh starts. refreshToken returns at once and
		// finishes on its own thread, so image loader setup does not wait for the network.
		initServer();
		refreshToken();
		initImageLoaderConfiguration();
	}
	private void initImageLoaderConfiguration() {
		DiskCache diskCache = null;// 自定义路径下限制大小与数量的缓存；创建失败时使用默认缓存
		try {
			// Limits the disk cache to 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) or 100 files
			// under the app's image cache path, with MD5-hashed file names. If construction throws
			// IOException, diskCache stays null and is passed to the builder as is.
			diskCache = new LruDiscCache(StorageUtils.getOwnCacheDirectory(this, LocalCacheUtil.getCacheImgPath(this)), null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Some settings are given twice. tasksProcessingOrder is set to FIFO and later to LIFO,
		// and the later call overwrites the earlier value.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
				.Builder(this)
				.memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
				.threadPoolSize(3) // default 设置线程数量    
				.threadPriority(Thread.NORM_PRIORITY - 2) // default 设置当前线程的优先级   
				.tasksProcessingOrder(QueueProcessingType.FIFO) // default 设置图片下载和显示的工作队列排序
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024)) //使用弱引用   
				.memoryCacheSize(10 * 1024 * 1024)  //缓存到内存的最大数据   
				.memoryCacheSizePercentage(13) // default  
				.diskCacheSize(50 * 1024 * 1024)  //缓存到文件的最大数据    
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密  
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) //缓存的文件数量  
				.diskCache(diskCache) //自定义缓存路径  
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		// Must run before any ImageLoader display call elsewhere in the app.
		ImageLoader.getInstance().init(configuration);
	}
	
	/**
	 * Overwrites the same two preference keys on every launch with fixed values.
	 */
	private void initServer(){
		SharedPreferencesUtil.saveObject("server_url", SERVER_URL);
		SharedPreferencesUtil.saveObject("app_id", "app_id");
	}

	public static MyApplication getIns() {
		return ins;
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		try {
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch(Exception e) {
			
		}
		return res;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes outside the main dex can be loaded by the SDK setup
		// there.
		MultiDex.install(this);
	}

	/**
	 * Checks at most 100 running tasks and returns true when any task's base activity has the
	 * given package name. An empty list gives false.
	 */
	public static boolean isAppRunning(Context context, String appPackageName) { 
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<RunningTaskInfo> list = am.getRunningTasks(100); 
		if (list.size() <= 0) { 
			return false; 
		} 
		for (RunningTaskInfo info : list) { 
			if (info.baseActivity.getPackageName().equals(appPackageName)) { 
				return true; 
			} 
		} 
		return false; 
	}
	
	/**
	 * Built while the Application object is constructed on the main thread, so handleMessage runs
	 * on the main looper.
	 */
	private Handler myhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				// && binds tighter than ||, so this returns when response or its success flag is
				// null, or when success is true but data or a non-empty newToken is missing. With
				// success false, the check goes on to the code test below.
				if(response == null || response.getSuccess() == null || response.getSuccess() && (response.getData() == null || response.getData().get("newToken") == null || ((String) response.getData().get("newToken")).equals(""))){
					return;
				}
				// success true with code "200" stores the new token, and success false with code
				// "531" deletes the stored one. Any other pairing falls through to
				// super.handleMessage.
				if(response.getSuccess() && response.getCode().equals("200")){
					SharedPreferencesUtil.saveObject("__TOKEN__", response.getData().get("newToken"));
					return;
				} else if(!response.getSuccess() && response.getCode().equals("531")){
					//token失效				
					SharedPreferencesUtil.deleteObject("__TOKEN__");
					return;
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	private void refreshToken(){
		final String token = (String)SharedPreferencesUtil.getObject("__TOKEN__");
		// With no stored token there is nothing to refresh, and response stays null.
		if(token == null || token.equals("")) return;
		// synchronized on a null reference would throw NullPointerException, so a placeholder
		// object is assigned first.
		response = new TokenResponse();
		new Thread(){

			@Override
			public void run() {
				super.run();
				synchronized(response){
					Map<String, String> param = new HashMap<String, String>();
					param.put("token", token);
					CommonRequest request = new CommonRequest("user/auth/refreshToken", param, TokenResponse.class);
					try {
						response = (TokenResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(request);
						// Message 0 is posted only after a reply arrives. On any exception nothing
						// is posted and the stored token is left as it was.
						myhandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();

	}
}
