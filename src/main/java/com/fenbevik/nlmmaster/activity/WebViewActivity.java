/*
 * Hosts one pooled bridge web page per activity: onCreate reads url, pageName and slideStatus from
 * the intent, takes a BridgeWebView from WebViewPool, places it in the drawer layout with a
 * progress bar and chrome client, and registers the named handlers the page can call. File inputs
 * in the page go through select(), which offers camera, gallery or video choices. The pending
 * ValueCallback fields are shared by the chrome client, onActivityResult, dismiss and the
 * permission callbacks; each of these paths answers them and then clears them. On the home page a
 * background thread fetches the latest version and posts to myhandler, which may open the upgrade
 * dialog. Each instance is added to MyApplication.actList in onCreate and removed on back and on
 * destroy.
 */
package com.fenbevik.nlmmaster.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.dto.TNlmAndroidVersion;
import com.fenbevik.nlmmaster.handler.CacheHandler;
import com.fenbevik.nlmmaster.handler.ClearCacheHandler;
import com.fenbevik.nlmmaster.handler.CopyHandler;
import com.fenbevik.nlmmaster.handler.DownLoadHandler;
import com.fenbevik.nlmmaster.handler.DrawerHandler;
import com.fenbevik.nlmmaster.handler.ExternalLinkHandler;
import com.fenbevik.nlmmaster.handler.InitHandler;
import com.fenbevik.nlmmaster.handler.MediaHandler;
import com.fenbevik.nlmmaster.handler.PageNamesHandler;
import com.fenbevik.nlmmaster.handler.PayHandler;
import com.fenbevik.nlmmaster.handler.PopHandler;
import com.fenbevik.nlmmaster.handler.RemovePageHandler;
import com.fenbevik.nlmmaster.handler.RmMiddlePagesHandler;
import com.fenbevik.nlmmaster.handler.RmPageByNmHandler;
import com.fenbevik.nlmmaster.handler.ShakeHandler;
import com.fenbevik.nlmmaster.handler.ShareHandler;
import com.fenbevik.nlmmaster.handler.ThirdLoginHandler;
import com.fenbevik.nlmmaster.handler.TransDataHandler;
import com.fenbevik.nlmmaster.http.api.DefaultHttpApiClient;
import com.fenbevik.nlmmaster.http.request.CommonRequest;
import com.fenbevik.nlmmaster.http.response.VersionResponse;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.ActionSheetDialog;
import com.fenbevik.nlmmaster.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.fenbevik.nlmmaster.utils.ActionSheetDialog.SheetItemColor;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebViewPool;
import com.fenbevik.nlmmaster.view.ProgressView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * As a DismissListener it receives dismiss() when an action sheet from select closes; as a
 * PermissionCallbacks it receives grants and denials forwarded from onRequestPermissionsResult.
 */
public class WebViewActivity extends Activity implements ActionSheetDialog.DismissListener, EasyPermissions.PermissionCallbacks {

	// 关于h5调用android的代码
	public BridgeWebView webView;
	/**
	 * Kept as a field because onPermissionsGranted (code 3) calls exeDownload on it and onDestroy
	 * releases it.
	 */
	private DownLoadHandler downLoadHandler;
	private DrawerLayout viewCon;
	private ProgressView progressView;
	private WebChromeClient xwebchromeclient;

	// 以下字段为文件上传是需要用到，不可删减
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback for the openFileChooser overloads, which take a single Uri. At most one is
	 * held: a new chooser first answers the old one with null.
	 */
	private ValueCallback<Uri> mFilePathCallback;
	/**
	 * Pending callback for onShowFileChooser, which takes an array of Uris. A replaced one is
	 * first answered with an empty array, so the page is never left waiting.
	 */
	private ValueCallback<Uri[]> mFilePathCallbackArray;
	/**
	 * Multi-select requests through Album; the result is parsed as a list of file paths rather
	 * than a Uri in data.
	 */
	private final int PICK_REQUEST = 0x1001;
	/**
	 * Shared by single image pick, video recording and video pick, because all three return their
	 * Uri through data.getData().
	 */
	private final int PICONE_AND_VIDEO_REQUEST = 0x2001;
	/**
	 * Set by exeCamera just before the camera starts and read back in onActivityResult for
	 * CAMERA_REQUEST, so the two must use the same path.
	 */
	private String capturePath;

	// 有权限的情况下查找手机图片、视频或者拍照时跳转界面标识
	private final int CAMERA_REQUEST = 0x3001;

	private String pageName;
	/**
	 * Time of the last back press on the home page. Starting at 0 means the first press always
	 * shows the toast.
	 */
	private long exitTime = 0;
	
	private String url = null;
	/**
	 * Request code 1 in requestPermissions pairs with this set, and onPermissionsGranted resumes
	 * with exeCamera.
	 */
	private String[] photoPermissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Request code 2 pairs with this set, and onPermissionsGranted resumes with video recording.
	 */
	private String[] videoPermissions = { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE };

	/**
	 * Maximum number of images the gallery may return. At 1 the system single picker is used;
	 * above 1 Album is used with selectCount(picNum). It is set to 9 for the two apply page URL
	 * patterns in onCreate.
	 */
	private int picNum = 1;
	/**
	 * Replaced by the version thread and read by myhandler on the main thread once message 0
	 * arrives.
	 */
	private VersionResponse response;
	
	/**
	 * The value "1" is checked in onBackPressed on the activity left on top, to rebuild its
	 * drawer.
	 */
	private String slideStatus = null;
	
	/**
	 * The same request code IntentIntegrator uses, so onActivityResult can tell scan results apart
	 * from file results.
	 */
	public static final int SCAN_RES_CODE = IntentIntegrator.REQUEST_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout);

		viewCon = (DrawerLayout) this.findViewById(R.id.webViewConId);

		viewCon.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {								
				// When the drawer opens, the pooled page registered as "slidePopWebView" is told
				// through transSlideDataRes with empty data. Its reply is ignored.
				WebViewPool.getInstance().getPreWebView("slidePopWebView").callHandler("transSlideDataRes", "", new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
					}
				});
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		Intent intent = getIntent();
		// pageName must be present, because onCreate and onKeyDown call equals on it. url must
		// also be present for non-home pages, since it is searched with indexOf.
		url = intent.getStringExtra("url");
		pageName = intent.getStringExtra("pageName");
		slideStatus = intent.getStringExtra("slideStatus");
		// onBackPressed relies on the last entry of this list being the activity that sits
		// underneath.
		MyApplication.actList.add(this);
		

		webView = WebViewPool.getInstance().getWebView();
		webView.loadUrl(url);

		// Clears whatever the inflated layout put in the drawer, so the pooled web view is its
		// only child. onDestroy hands it back through removeWebView(viewCon, webView).
		viewCon.removeAllViews();
		viewCon.addView(webView);
		
		progressView=new ProgressView(this);
		// The bar is 3 dp high, converted with dp2px; at density 2.0 that gives 6 px. Starting it
		// at 10 keeps it visible before the first progress callback.
		progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(this, 3)));
		progressView.setColor(getResources().getColor(R.color.colorPrimary));
		progressView.setProgress(10);
		webView.addView(progressView);
		
		xwebchromeclient=getWebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);
		
		// Each string is the name the page calls. The inner handler classes below share one outer
		// MediaHandler, TransDataHandler or CacheHandler instance each.
		webView.registerHandler("pageInit", new InitHandler(this));// 初始化
		webView.registerHandler("share", new ShareHandler(this, webView));// 分享
		webView.registerHandler("pageRemove", new RemovePageHandler(this, webView));// 关闭页面
		MediaHandler mediaHandler = new MediaHandler(this);
		webView.registerHandler("scanQRCode", mediaHandler.new ScanQRCodeHandler());// 扫描二维码
		downLoadHandler = new DownLoadHandler(this, webView);
		webView.registerHandler("fileDownLoad", downLoadHandler);// 下载
		webView.registerHandler("openSlide", new DrawerHandler(this, slideStatus));// 打开侧边抽屉
		webView.registerHandler("clearCache", new ClearCacheHandler(this));// 清除缓存图片
		webView.registerHandler("pay", new PayHandler(this));// 支付
		webView.registerHandler("openExternalLink", new ExternalLinkHandler(this));// 打开外链
		webView.registerHandler("copy", new CopyHandler(this, webView));// 复制
		webView.registerHandler("pageNames", new PageNamesHandler());// 页面名称列表
		webView.registerHandler("rmMiddlePages", new RmMiddlePagesHandler());// 关闭首页与本页之间的页面
		webView.registerHandler("rmPageByNm", new RmPageByNmHandler());// 按名称关闭页面
		TransDataHandler transDataHandler = new TransDataHandler();
		webView.registerHandler("transData", transDataHandler.new TransNormalDataHandler());// 页面间传数据
		webView.registerHandler("transSlideData", transDataHandler.new TransSlideDataHandler());// 向侧滑页传数据
		CacheHandler cacheHandler = new CacheHandler();
		webView.registerHandler("getCache", cacheHandler.new GetHandler());// 读取缓存
		webView.registerHandler("saveCache", cacheHandler.new SaveHandler());// 保存缓存
		webView.registerHandler("deleteCache", cacheHandler.new DeleteHandler());// 删除缓存
		webView.registerHandler("shake", new ShakeHandler(this, webView));// 摇一摇
		webView.registerHandler("thirdLogin", new ThirdLoginHandler(webView));// 第三方登录
		webView.registerHandler("pop", new PopHandler(this, webView));// 弹出页
		webView.registerHandler("imageCapture", mediaHandler.new ImageCaptureHandler());// 拍照
		webView.registerHandler("videoCapture", mediaHandler.new VideoCaptureHandler());// 录像

		// Only the home page checks for updates and forwards a push. A non-empty pushUrl opens a
		// second WebViewActivity on top, with the push extras passed under the usual url, pageName
		// and slideStatus keys.
		if (pageName.equals("homePage")) {
			getVersion();
			// 获取推送页面的地址与所需参数
			String pushUrl = intent.getStringExtra("pushUrl");
			String pushPageName = intent.getStringExtra("pushPageName");
			String pushSlideStatus = intent.getStringExtra("pushSlideStatus");
			if (pushUrl != null && !pushUrl.equals("")) {
				Intent pushIntent = new Intent();
				pushIntent.setClass(this, WebViewActivity.class);
				pushIntent.putExtra("url", pushUrl);
				pushIntent.putExtra("pageName", pushPageName);
				pushIntent.putExtra("slideStatus", pushSlideStatus);
				startActivity(pushIntent);
			}
		} else {
			// Either apply page path in the URL raises the gallery limit to 9 images. Every other
			// page keeps a single picture.
			if (url.indexOf("/promotionActivity/promotionActivityApply/") != -1 || url.indexOf("/productExperience/productExperienceApply") != -1) {
				picNum = 9;
			}
		}
	}

	// 从服务端获取安卓应用最新版本信息
	protected void getVersion() {
		// A fresh object is assigned before the thread starts so that synchronized has a non-null
		// monitor. The thread then replaces response with the server result and posts message 0.
		// On an exception no message is sent, so no dialog appears.
		response = new VersionResponse();
		Thread thread = new Thread() {
			public void run() {
				super.run();
				synchronized (response) {
					HashMap<String, String> params = new HashMap<String, String>();
					CommonRequest request = new CommonRequest("appVersion/auth/getVersion", params, VersionResponse.class);
					try {
						response = (VersionResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(request);
						myhandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		};
		thread.start();
	}

	/**
	 * The Handler is created during activity construction on the main thread, so handleMessage can
	 * start the dialog activity.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (response != null) {
					if (response.getData() != null) {
						// 如果请求成功并且返回200状态码才会提示升级
						if (response.getSuccess() && response.getCode().equals("200")) {
							TNlmAndroidVersion tNlmAndroidVersion = response.getData();
							// Example: the server sends "12" while the installed versionCode is
							// 11, so the dialog opens unless ignoreVersion is "12". If the package
							// lookup fails, currentVersionCode stays 0 and any positive server
							// version prompts.
							int newVersionCode = Integer.valueOf(tNlmAndroidVersion.getfVersionNum());
							// 当前版本获取
							int currentVersionCode = 0;
							try {
								currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							boolean hadIgnore = false;
							// Only an ignoreVersion equal to the new version number suppresses the
							// prompt. A missing, empty or different value lets it through.
							Object ignoreVersion = SharedPreferencesUtil.getObject("ignoreVersion");
							if (ignoreVersion == null || String.valueOf(ignoreVersion).equals("")) {
								hadIgnore = false;
							} else {
								// 版本未升级的情况下已忽略则下次不提示升级
								if (String.valueOf(ignoreVersion).equals(String.valueOf(newVersionCode))) {
									hadIgnore = true;
								} else {
									hadIgnore = false;
								}
							}
							if (newVersionCode > currentVersionCode && !hadIgnore) {
								// UptDialogActivity receives the download URL, the description and
								// the raw version string.
								Intent intent = new Intent(WebViewActivity.this, UptDialogActivity.class);
								intent.putExtra("downUrl", tNlmAndroidVersion.getfDownloadUrl());
								intent.putExtra("apkContent", tNlmAndroidVersion.getfVersionDesc());
								intent.putExtra("apkVersion", tNlmAndroidVersion.getfVersionNum());
								startActivity(intent);
							}
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public String getPageName() {
		return pageName;
	}

	/**
	 * Builds a path to MyPic.jpg inside a directory named after the package on external storage.
	 * The directory is created if missing; the file itself is not created.
	 */
	private File getTempFile(Context context) {
		// 在外部存储中以包名为目录创建图片文件
		File tempFile = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		File file = new File(tempFile, "MyPic.jpg");
		return file;
	}

	/**
	 * Also stores the client in xwebchromeclient. Progress 100 hides the bar, and any other value
	 * updates its width.
	 */
	private WebChromeClient getWebChromeClient() {
		xwebchromeclient=new WebChromeClient(){
			public void onProgressChanged(WebView webView,int progress){
				if(progress==100){
					progressView.setVisibility(View.GONE);
				} else {
					progressView.setProgress(progress);
				}
				super.onProgressChanged(webView, progress);
			}
			
			// This overload and the next two have no @Override; they are the single-Uri chooser
			// hooks. This one passes a null type, and select treats null as video.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(null);
				mFilePathCallback = uploadMsg;
				select(null);
			}

			@SuppressWarnings("rawtypes")
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(null);
				mFilePathCallback = uploadMsg;
				select(acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(null);
				mFilePathCallback = uploadMsg;
				select(acceptType);
			}

			// Only the first accept type is used; with none, null is passed and the video sheet is
			// shown. Returning true tells the web view that filePathCallback will be answered
			// later.
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				if (mFilePathCallbackArray != null)
					mFilePathCallbackArray.onReceiveValue(new Uri[] {});
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				mFilePathCallbackArray = filePathCallback;
				String acceptType = acceptTypes.length > 0 ? acceptTypes[0] : null;
				select(acceptType);
				return true;
			}
		};
		return xwebchromeclient;
	}

	@SuppressLint("SdCardPath")
	private void exeCamera() {
		// The photo goes to the storage root as <millis>.jpg. It is exposed through the
		// FileProvider authority packageName + ".provider"; onActivityResult must build its Uri
		// with the same authority.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capturePath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebViewActivity.this, getApplicationContext().getPackageName() + ".provider",
					new File(capturePath)));
			startActivityForResult(openCameraIntent, CAMERA_REQUEST);
		} else {
			Toast.makeText(MyApplication.getIns(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void select(final String acceptType) {
		if ("image/*".equals(acceptType)) {
			new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Without both permissions the request is sent with code 1, and
					// onPermissionsGranted then calls exeCamera.
					if (EasyPermissions.hasPermissions(WebViewActivity.this, photoPermissions)) {
						exeCamera();
					} else {
						EasyPermissions.requestPermissions(WebViewActivity.this, "需要获取您的相册、照相使用权限", 1, photoPermissions);
					}
				}
			}).addSheetItem("从相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Single pick returns a Uri under PICONE_AND_VIDEO_REQUEST. Album shows 4
					// columns without a camera tile and returns paths under PICK_REQUEST.
					if (picNum == 1) {
						Intent intentPic = new Intent(Intent.ACTION_PICK);// "android.intent.action.PICK"
						// 选择图片
						intentPic.setType("image/*");
						startActivityForResult(intentPic, PICONE_AND_VIDEO_REQUEST);
					} else {
						Album.album(WebViewActivity.this).requestCode(PICK_REQUEST).statusBarColor(getResources().getColor(R.color.colorPrimary)).toolBarColor(getResources().getColor(R.color.colorPrimary))
								.title("相册").camera(false).columnCount(4).selectCount(picNum).start();
					}
				}
			}).setDismissAction(this).show();
		} else {
			new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍摄小视频", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Recording needs videoPermissions; code 2 resumes recording after a grant.
					// Picking an existing video below has no permission check.
					if (EasyPermissions.hasPermissions(WebViewActivity.this, videoPermissions)) {
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						startActivityForResult(intent, PICONE_AND_VIDEO_REQUEST);
					} else {
						EasyPermissions.requestPermissions(WebViewActivity.this, "需要获取您的电话使用权限", 2, videoPermissions);
					}
				}
			}).addSheetItem("视频", SheetItemColor.Blue, new OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("video/*");
					startActivityForResult(intent, PICONE_AND_VIDEO_REQUEST);
				}
			}).setDismissAction(this).show();
		}

	}

	/**
	 * Answers any pending file callback with null or an empty array, then clears both, so the
	 * page's file input always gets a result.
	 */
	@Override
	public void dismiss() {
		if (mFilePathCallback != null)
			mFilePathCallback.onReceiveValue(null);
		if (mFilePathCallbackArray != null)
			mFilePathCallbackArray.onReceiveValue(new Uri[] {});
		mFilePathCallback = null;
		mFilePathCallbackArray = null;
	}

	@SuppressWarnings({ "deprecation", "resource" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 相册多选的图片
			if (requestCode == PICK_REQUEST) {
				// Only the array callback receives this. For example, 3 chosen paths become a
				// 3-element array of file Uris.
				ArrayList<String> pathList = Album.parseResult(data);
				Uri[] uriArr = new Uri[pathList.size()];
				for (int i = 0; i < pathList.size(); i++) {
					uriArr[i] = Uri.fromFile(new File(pathList.get(i)));
				}
				mFilePathCallbackArray.onReceiveValue(uriArr);
			}
			// 视频及单张图片处理
			if (requestCode == PICONE_AND_VIDEO_REQUEST) {
				Uri result = data.getData();
				if (result != null) {
					if (mFilePathCallback != null)
						mFilePathCallback.onReceiveValue(result);
					if (mFilePathCallbackArray != null)
						mFilePathCallbackArray.onReceiveValue(new Uri[] { result });
				} else {
					if (mFilePathCallback != null)
						mFilePathCallback.onReceiveValue(null);
					if (mFilePathCallbackArray != null)
						mFilePathCallbackArray.onReceiveValue(new Uri[] {});
				}
			}
			// 拍照上传文件
			if (requestCode == CAMERA_REQUEST) {
				// A Uri is rebuilt from capturePath only when the result is RESULT_OK; otherwise
				// the page gets an empty result.
				Uri newUri = resultCode == RESULT_OK ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(capturePath)) : null;// 取消拍照时没有照片
				if (newUri != null) {
					if (mFilePathCallback != null)
						mFilePathCallback.onReceiveValue(newUri);
					if (mFilePathCallbackArray != null)
						mFilePathCallbackArray.onReceiveValue(new Uri[] { newUri });
				} else {
					if (mFilePathCallback != null)
						mFilePathCallback.onReceiveValue(null);
					if (mFilePathCallbackArray != null)
						mFilePathCallbackArray.onReceiveValue(new Uri[] {});
				}
			}
			mFilePathCallback = null;
			mFilePathCallbackArray = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mFilePathCallback != null)
				mFilePathCallback.onReceiveValue(null);
			if (mFilePathCallbackArray != null)
				mFilePathCallbackArray.onReceiveValue(new Uri[] {});
			mFilePathCallback = null;
			mFilePathCallbackArray = null;

		}
		
		//二维码扫描
		if(requestCode==SCAN_RES_CODE) {
			if (resultCode == RESULT_OK){
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("success", true);
				map.put("code", data.getStringExtra("result"));
				String scanRes=new Gson().toJson(map);				
				webView.callHandler("QRCodeStringRes", scanRes, new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
					}
				});
			}
		}

		// Request code 0 answers mUploadMessage with the picked Uri, or with null when cancelled
		// or when data is missing, then clears it.
		if (requestCode == 0) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * After the activity finishes, it removes itself and looks at the new last entry. If that
	 * activity's slideStatus is "1", a DrawerHandler is built for it. The list must still hold an
	 * activity, otherwise get(size - 1) throws.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication.actList.remove(this);
		WebViewActivity act = MyApplication.actList.get(MyApplication.actList.size() - 1);
		if (act.getSlideStatus() != null && act.getSlideStatus().equals("1")) {
			new DrawerHandler(act, act.getSlideStatus());
		}
	}

	/**
	 * Removal from actList repeats the one in onBackPressed, so both exit paths leave the list
	 * without this activity. The web view goes back to the pool together with its container.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.actList.remove(this);
		downLoadHandler.onDestroy();
		WebViewPool.getInstance().removeWebView(viewCon, webView);
	}

	/**
	 * Only the home page intercepts back, and it needs two presses within 2000 ms to exit. Presses
	 * at t and t+1500 exit; presses at t and t+2500 show the toast again. Other pages fall through
	 * to super, which leads to onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断首页
		if (pageName.equals("homePage")) {
			// 拦截返回按钮
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
					return true;
				} else {
					// The page is stopped and blanked before finish and System.exit end the
					// process.
					webView.stopLoading();
					webView.loadUrl(null);
					this.finish();
					System.exit(0);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public BridgeWebView getWebView() {
		return webView;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density 2.75
	 * gives 8.25 + 0.5 = 8.75, which becomes 8.
	 */
	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// EasyPermissions calls onPermissionsGranted or onPermissionsDenied on this activity,
		// passing the original request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 请求权限后的回调处理
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}


	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Code 1 resumes the camera and code 2 resumes recording. Code 3 resumes the download held
		// by downLoadHandler, and code 4 only confirms with a toast.
		if (requestCode == 1) {
			exeCamera();
		}
		if (requestCode == 2) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, PICONE_AND_VIDEO_REQUEST);
		}

		if (requestCode == 3) {
			downLoadHandler.exeDownload();
		}

		if (requestCode == 4) {
			Toast.makeText(MyApplication.getIns(), "获取权限成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Any denial, whatever its code, answers pending file callbacks with an empty result. A
		// permanent denial also opens the app settings dialog.
		if (mFilePathCallback != null)
			mFilePathCallback.onReceiveValue(null);
		if (mFilePathCallbackArray != null)
			mFilePathCallbackArray.onReceiveValue(new Uri[] {});
		mFilePathCallback = null;
		mFilePathCallbackArray = null;
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	/**
	 * Read by onBackPressed on the activity that becomes the top of actList.
	 */
	public String getSlideStatus() {
		return slideStatus;
	}
}
