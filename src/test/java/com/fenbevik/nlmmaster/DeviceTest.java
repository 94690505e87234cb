/*
 * Robolectric tests of the device features a web page reaches through the native bridge: QR
 * scanning, file downloads, cache clearing and the clipboard, the file chooser for images and
 * video, camera capture and shake detection. Each test starts with external storage reported
 * mounted, reset app statics and a home page opened through the launcher. The page side is driven
 * with the Pages helpers call, pushed and choose, and the device side through Robolectric shadows.
 * Results go back to the page with receiveResult or permission callbacks, and the main looper is
 * idled before the test reads what native pushed.
 */
package com.fenbevik.nlmmaster;

import static com.fenbevik.nlmmaster.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbevik.nlmmaster.activity.CustomCaptureActivity;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Home page opened before each test; most tests act on its web view.
	 */
	private WebViewActivity home;
	/**
	 * Last file-chooser answer: null means the chooser has not answered yet, and an empty array
	 * means it answered with nothing.
	 */
	private Uri[] chosen;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// 已插入SD卡
		// reset must run before startHome so the new home page is built from cleared statics and
		// points at the test server.
		reset();
		home = startHome(new Intent());
	}

	/**
	 * Compares parsed JSON trees, so key order and spacing in the pushed string do not affect the
	 * result.
	 */
	private static void assertJson(String expected, String actual) {
		assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
	}

	// the page's <input type=file accept=...> asks for files
	private void chooseFile(WebViewActivity page, String accept) {
		WebView view = (WebView) page.getWebView().getView();
		// Cleared first so that a later null check shows the chooser has not answered.
		chosen = null;
		// Calls the chrome client's file chooser directly with a callback that stores the answer
		// in chosen; the parameters report MODE_OPEN and the single accept type, and the rest
		// return false or null.
		shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				chosen = value;
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{accept}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
	}

	/**
	 * Takes the next activity started for a result and checks its action and request code, then
	 * answers it with RESULT_OK and data as the chosen app would; the started request is returned
	 * so callers can read its extras.
	 */
	private IntentForResult returns(WebViewActivity page, String action, int requestCode, Intent data) {
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, data);
		return started;
	}

	/**
	 * Grants on the application shadow, so the activity's later permission checks pass.
	 */
	private void grant(String... permissions) {
		shadowOf(home.getApplication()).grantPermissions(permissions);
	}

	@Test
	public void scannedCodeReachesThePage() {
		// The handler answers "1" at once; the scanned code reaches the page later in a pushed
		// message.
		assertEquals("1", call(home.getWebView(), "scanQRCode", ""));
		IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(0xc0de, scan.requestCode);
		assertEquals("请对准二维码", scan.intent.getStringExtra("PROMPT_MESSAGE"));
		// Builds the capture screen from the very intent the home page started, as the system
		// would.
		CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, scan.intent).setup().get();
		capture.barcodeResult(new BarcodeResult(new Result("NLM-0001", null, null, BarcodeFormat.QR_CODE), null));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the capture screen's result back to the home page under the scan intent, which
		// makes it push QRCodeStringRes.
		shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertJson("{\"success\":true,\"code\":\"NLM-0001\"}", pushed(home.getWebView(), "QRCodeStringRes"));
	}

	@Test
	public void downloadAsksForStorageThenReportsTheOutcomeUntilThePageCloses() {
		// The query string stays in the URL given to DownloadManager, yet the saved name ends in
		// _price.pdf, so the file name is taken without it.
		assertEquals("1", call(home.getWebView(), "fileDownLoad", "{\"imageUrl\":\"" + SERVER.url() + "files/price.pdf?v=2\"}"));
		// Without the storage permission the handler asks under code 3 and queues nothing.
		assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(downloads).getRequestCount());

		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission is granted before the result callback is delivered, and the callback then
		// queues the download.
		home.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals(Uri.parse(SERVER.url() + "files/price.pdf?v=2"), shadowOf(request).getUri());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("_price.pdf"));

		// The push follows the request's status at each ACTION_DOWNLOAD_COMPLETE broadcast, so the
		// same download can report success and then failure.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Idling lets the broadcast reach the registered receiver on the main looper.
		idle();
		assertJson("{\"success\":true}", pushed(home.getWebView(), "fileDownLoadRes"));
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		assertJson("{\"success\":false}", pushed(home.getWebView(), "fileDownLoadRes"));
		// After onDestroy no receiver for download completion remains registered.
		home.onDestroy();
		assertFalse(shadowOf(home.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
	}

	@Test
	public void clearCacheEmptiesTheCacheFoldersAndCopyFillsTheClipboard() throws Exception {
		File cached = new File(home.getCacheDir(), "images/a.png");
		File external = new File(home.getExternalCacheDir(), "b.png");
		// Puts one file in a subfolder of the internal cache and one in the external cache.
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && external.createNewFile());
		assertEquals("1", call(home.getWebView(), "clearCache", ""));
		assertFalse(cached.getParentFile().exists());
		assertFalse(external.exists());
		// The subfolder is deleted, but the cache folder itself is kept.
		assertTrue(home.getCacheDir().exists());

		assertEquals("1", call(home.getWebView(), "copy", "{\"value\":\"NLM-0001\"}"));
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("NLM-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void imageChooserTakesAPhotoOrPicksOneOrCancels() {
		chooseFile(home, "image/*");
		// The album route goes out as ACTION_PICK under code 0x2001 and answers the chooser with
		// the picked URI.
		choose("从相册选择");
		Uri picked = Uri.parse("content://media/external/images/media/7");
		returns(home, Intent.ACTION_PICK, 0x2001, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, chosen);

		// With camera and storage granted, 拍照 starts the camera at once without asking for
		// permission.
		grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		chooseFile(home, "image/*");
		choose("拍照");
		// The camera gets a FileProvider URI for its output, and the chooser receives that same
		// URI even though returns passes null data.
		Uri photo = returns(home, MediaStore.ACTION_IMAGE_CAPTURE, 0x3001, null).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.fenbevik.nlmmaster.provider", photo.getAuthority());
		assertArrayEquals(new Uri[]{photo}, chosen);
		chooseFile(home, "image/*");
		choose("拍照");
		// A cancelled camera answers the chooser with an empty array rather than null.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Uri[0], chosen);

		chooseFile(home, "image/*");
		// Cancelling the sheet answers empty as well.
		choose("取消");
		assertArrayEquals(new Uri[0], chosen);
	}

	@Test
	public void chooserAnswersEmptyWhenThePermissionIsDenied() {
		chooseFile(home, "image/*");
		choose("拍照");
		// With no permission granted the request goes out under code 1, and the chooser stays
		// unanswered until the result arrives.
		assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
		assertNull(chosen);
		// With both permissions denied, the chooser is answered with an empty array.
		home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertArrayEquals(new Uri[0], chosen);
	}

	@Test
	public void promotionPageChoosesSeveralImagesAndVideoIsRecordedOrPicked() {
		// On this apply page the album goes out as ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE
		// under code 0x1001, unlike the home page's single ACTION_PICK.
		assertEquals("1", call(home.getWebView(), "pageInit", "{\"url\":\"" + SERVER.url() + "promotionActivity/promotionActivityApply/3\",\"pageName\":\"apply\"}"));
		WebViewActivity apply = open(shadowOf(home).getNextStartedActivity());
		chooseFile(apply, "image/*");
		choose("从相册选择");
		Intent picked = new Intent();
		// Several picks come back in ClipData, one item per file, rather than in the intent's
		// data.
		picked.setClipData(ClipData.newRawUri("", Uri.fromFile(new File("/sdcard/1.jpg"))));
		picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File("/sdcard/2.jpg"))));
		IntentForResult album = returns(apply, Intent.ACTION_GET_CONTENT, 0x1001, picked);
		assertTrue(album.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// The chooser receives the URIs in clip item order.
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/1.jpg"), Uri.parse("file:///sdcard/2.jpg")), Arrays.asList(chosen));

		chooseFile(apply, "video/*");
		choose("拍摄小视频");
		// The request under code 2 is left unanswered, and picking 视频 next takes the album route
		// for video.
		assertEquals(2, shadowOf(apply).getLastRequestedPermission().requestCode);
		choose("视频");
		Uri video = Uri.parse("content://media/external/video/media/9");
		assertEquals("video/*", returns(apply, Intent.ACTION_PICK, 0x2001, new Intent().setData(video)).intent.getType());
		assertArrayEquals(new Uri[]{video}, chosen);
	}

	@Test
	public void captureHandlersStartTheCameraOnceAllowed() {
		// Before the grant, the only activity started for a result carries code 1002 and is not
		// the camera.
		assertEquals("1", call(home.getWebView(), "imageCapture", ""));
		assertEquals(1002, shadowOf(home).getNextStartedActivityForResult().requestCode);
		grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("1", call(home.getWebView(), "imageCapture", ""));
		IntentForResult photo = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		// Once granted, the camera starts under code 1 with a FileProvider output URI.
		assertEquals(1, photo.requestCode);
		assertEquals("com.fenbevik.nlmmaster.provider", ((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

		// With the permissions already granted, videoCapture goes straight to ACTION_VIDEO_CAPTURE
		// under code 5.
		assertEquals("1", call(home.getWebView(), "videoCapture", ""));
		IntentForResult video = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		assertEquals(5, video.requestCode);
	}

	@Test
	public void shakeSendsShakeResUntilStopped() {
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer so the shake handler has a sensor to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		assertEquals("1", call(home.getWebView(), "shake", "{\"type\":\"1\"}"));
		// An x reading of 2 with gravity on z pushes nothing, while the later x of 25 pushes
		// shakeRes "1".
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 3, 9.8f}).build());
		idle();
		assertNull(pushed(home.getWebView(), "shakeRes"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 3, 9.8f}).build());
		idle();
		assertEquals("1", pushed(home.getWebView(), "shakeRes"));

		// Type "-1" stops shake detection and leaves no sensor listener registered.
		assertEquals("1", call(home.getWebView(), "shake", "{\"type\":\"-1\"}"));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
