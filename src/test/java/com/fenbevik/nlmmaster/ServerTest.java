/*
 * Robolectric tests of the app against the test API server: version checks and the update dialog,
 * token refresh at startup, WeChat and Alipay payment, refusal of incomplete pay calls and the API
 * client's error answers. Each test publishes a version or has the server issue tokens, then
 * starts the app or calls a handler. Requests run on another thread, so the tests wait with settle
 * or await while idling the main looper. Payment results are caught by swapping msgApi for a proxy
 * or by reading the pooled Alipay web view.
 */
package com.fenbevik.nlmmaster;

import static com.fenbevik.nlmmaster.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbevik.nlmmaster.activity.UptDialogActivity;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.http.api.DefaultHttpApiClient;
import com.fenbevik.nlmmaster.http.request.CommonRequest;
import com.fenbevik.nlmmaster.http.response.TokenResponse;
import com.fenbevik.nlmmaster.http.response.VersionResponse;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebViewPool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	// gives the app's request thread a second to answer, or until the page opens something
	private static void settle(WebViewActivity page) throws InterruptedException {
		// Stops early once the page has started an activity; otherwise it runs 20 rounds of 50 ms.
		for (int i = 0; i < 20 && shadowOf(page).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Publishes versionNum and starts the app, then returns the update dialog built from the
	 * started intent, or null when no dialog opened.
	 */
	private static UptDialogActivity versionCheck(String versionNum) throws InterruptedException {
		SERVER.publishVersion(versionNum, "修复已知问题", SERVER.url() + "nlmmaster.apk");
		WebViewActivity home = startHome(new Intent());
		settle(home);
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent == null ? null : Robolectric.buildActivity(UptDialogActivity.class, intent).setup().get();
	}

	/**
	 * The content root's first view group holds the message at index 0, then the ignore and update
	 * buttons.
	 */
	private static TextView child(UptDialogActivity dialog, int index) {
		return (TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	@Test
	public void newerVersionOpensTheUpdateDialogUntilIgnored() throws Exception {
		UptDialogActivity dialog = versionCheck("20210601");
		assertEquals("发现新版本：20210601\n修复已知问题", child(dialog, 0).getText().toString());
		child(dialog, 1).performClick();
		assertTrue(dialog.isFinishing());
		// Ignoring stores the version under ignoreVersion.
		assertEquals("20210601", SharedPreferencesUtil.getObject("ignoreVersion"));

		reset();
		// reset keeps ignoreVersion, so the ignored version and the app's own version code are not
		// offered, but a later version is.
		assertNull(versionCheck("20210601"));
		assertNull(versionCheck(String.valueOf(BuildConfig.VERSION_CODE)));
		assertNotNull(versionCheck("20210602"));
	}

	@Test
	public void updateDownloadsTheApk() throws Exception {
		UptDialogActivity dialog = versionCheck("20210601");
		child(dialog, 2).performClick();
		assertTrue(dialog.isFinishing());
		DownloadManager downloads = (DownloadManager) dialog.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse(SERVER.url() + "nlmmaster.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	@Test
	public void savedTokenIsRefreshedAtStartAndAnUnknownOneDeleted() throws Exception {
		String token = SERVER.issueToken();
		SharedPreferencesUtil.saveObject("__TOKEN__", token);
		// SERVER_URL is pointed at the test server before onCreate is rerun on the existing
		// application, so startup refreshes the saved token.
		MyApplication.getIns().SERVER_URL = SERVER.url();
		MyApplication.getIns().onCreate();
		// The refresh runs off the main thread, so the test waits until the stored token changes.
		await(() -> !token.equals(SharedPreferencesUtil.getObject("__TOKEN__")));
		assertNotNull(SharedPreferencesUtil.getObject("__TOKEN__"));

		SharedPreferencesUtil.saveObject("__TOKEN__", "unknown");
		MyApplication.getIns().onCreate();
		// A token the server rejects is removed from preferences.
		await(() -> SharedPreferencesUtil.getObject("__TOKEN__") == null);
	}

	@Test
	public void wechatPayHandsThePayReqToWeChat() throws Exception {
		WebViewActivity home = startHome(new Intent());
		PayReq[] sent = new PayReq[1];
		// A dynamic proxy records the first argument of the call it receives, here the PayReq, and
		// returns false.
		MyApplication.getIns().msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> {
					sent[0] = (PayReq) args[0];
					return false;
				});
		SharedPreferencesUtil.saveObject("__TOKEN__", SERVER.issueToken());
		assertEquals("1", call(home.getWebView(), "pay", "{\"type\":0,\"businessType\":1,\"orderId\":\"A1\"}"));
		await(() -> sent[0] != null);
		assertEquals(ApiServer.WX_APP_ID, sent[0].appId);
		assertEquals("wx_prepay_A1", sent[0].prepayId);
		assertEquals("Sign=WXPay", sent[0].packageValue);
		// sign is checked only for its shape: 32 lowercase hex characters.
		assertTrue(sent[0].sign.matches("[0-9a-f]{32}"));
	}

	@Test
	public void alipayLoadsThePayPageOrToastsTheFailure() throws Exception {
		WebViewActivity home = startHome(new Intent());
		SharedPreferencesUtil.saveObject("__TOKEN__", SERVER.issueToken());
		assertEquals("1", call(home.getWebView(), "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"A2\"}"));
		// The order page loads in the pooled Alipay web view at zfbPay?odrId= followed by the
		// orderId.
		await(() -> (SERVER.url() + "zfbPay?odrId=A2").equals(WebViewPool.getInstance().getZfbWebView().getUrl()));
		WebView zfb = (WebView) WebViewPool.getInstance().getZfbWebView().getView();
		String cashier = "alipays://platformapi/startapp?saId=10000007&qrcode=A2";
		// The client takes over an alipays: URL and hands it to the system as ACTION_VIEW.
		assertTrue(shadowOf(zfb).getWebViewClient().shouldOverrideUrlLoading(zfb, cashier));
		Intent alipay = shadowOf(MyApplication.getIns()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, alipay.getAction());
		assertEquals(cashier, alipay.getDataString());

		SharedPreferencesUtil.saveObject("__TOKEN__", "unknown");
		// With a token the server rejects, the handler still answers "1" and then shows the 支付失败
		// toast.
		assertEquals("1", call(home.getWebView(), "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"A3\"}"));
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void payWithoutTokenOrderOrBusinessTypeIsRefused() throws Exception {
		WebViewActivity home = startHome(new Intent());
		// A call with no saved token answers "-1".
		assertEquals("-1", call(home.getWebView(), "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"A4\"}"));
		SharedPreferencesUtil.saveObject("__TOKEN__", SERVER.issueToken());
		// With a token, a missing orderId or businessType still answers "-1".
		assertEquals("-1", call(home.getWebView(), "pay", "{\"type\":1,\"businessType\":0}"));
		assertEquals("-1", call(home.getWebView(), "pay", "{\"type\":1,\"orderId\":\"A5\"}"));
		// settle gives any request time to load, and the Alipay view must stay blank.
		settle(home);
		assertNull(WebViewPool.getInstance().getZfbWebView().getUrl());
	}

	@Test
	public void apiClientAnswersAnErrorForNoNetworkAnEmptyBodyAndAFailure() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "unknown");
		// A rejected refresh comes back as an ordinary response with success false and code 531.
		TokenResponse refused = (TokenResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(new CommonRequest("user/auth/refreshToken", params, TokenResponse.class));
		assertEquals(false, refused.getSuccess());
		assertEquals("531", refused.getCode());

		VersionResponse empty = (VersionResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(new CommonRequest("appVersion/auth/getVersion", params, VersionResponse.class));
		TokenResponse failed = (TokenResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(new CommonRequest("no/such/path", params, TokenResponse.class));
		ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the client does not reach the server at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TokenResponse offline = (TokenResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(new CommonRequest("user/auth/refreshToken", params, TokenResponse.class));
		// An empty body, an unknown path and no network each yield a non-null response whose
		// success is null.
		for (Object error : new Object[]{empty, failed, offline}) {
			assertNotNull(error);
			assertNull(((com.fenbevik.nlmmaster.http.api.HttpApiResponse) error).getSuccess());
		}
	}
}
