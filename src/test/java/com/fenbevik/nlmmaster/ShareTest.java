/*
 * Tests sharing and third-party sign-in through the home activity's bridge web view under
 * Robolectric, with each test starting from Pages.reset and a new home activity. The share helper
 * calls the bridge's "share" handler, picks a platform with choose, waits for a "shareRes" value
 * to be pushed to the page and returns that value. The tests expect {"success":"1"} for six
 * well-formed shares and "2" for a text share without text.
 */
package com.fenbevik.nlmmaster;

import static com.fenbevik.nlmmaster.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private WebViewActivity home;
	private BridgeWebView page;

	@Before
	public void setUp() throws Exception {
		reset();
		home = startHome(new Intent());
		page = home.getWebView();
	}

	/**
	 * The handler's direct answer is "2" for every share here; the share's outcome arrives later
	 * as the pushed "shareRes" value, which is read again once await has seen it non-null.
	 */
	private String share(String data, String platform) throws InterruptedException {
		assertEquals("2", call(page, "share", data));
		choose(platform);
		await(() -> pushed(page, "shareRes") != null);
		String result = pushed(page, "shareRes");
		page.evaluateJavascript("", null);// forgotten before the next share
		return result;
	}

	@Test
	public void eachShareTypeReachesThePlatformChosenOnTheBoard() throws Exception {
		// Starts with a comma so it can be spliced into an object just before its closing brace;
		// the two image entries differ only by this coverUrl.
		String cover = ",\"coverUrl\":\"" + SERVER.url() + "cover.png\"";
		String[] shares = {
				"{\"shareType\":\"text\",\"title\":\"t\",\"text\":\"hello\"}",
				"{\"shareType\":\"image\",\"imageUrl\":\"" + SERVER.url() + "a.png\"}",
				"{\"shareType\":\"image\",\"imageUrl\":\"" + SERVER.url() + "a.png\"" + cover + "}",
				"{\"shareType\":\"webpage\",\"text\":\"w\",\"url\":\"" + SERVER.url() + "goods/1\"" + cover + "}",
				"{\"shareType\":\"music\",\"text\":\"m\",\"musicurl\":\"" + SERVER.url() + "a.mp3\",\"url\":\"" + SERVER.url() + "\"}",
				"{\"shareType\":\"video\",\"text\":\"v\",\"videourl\":\"" + SERVER.url() + "a.mp4\"}"};
		for (String data : shares) {
			// The data string is the assertion message, so a failure names the share that broke.
			assertEquals(data, "{\"success\":\"1\"}", share(data, "WechatMoments"));
		}
		// A text share that has a title but no text is expected to come back as "2".
		assertEquals("{\"success\":\"2\"}", share("{\"shareType\":\"text\",\"title\":\"no text\"}", "QQ"));
	}

	@Test
	public void emojiAsksForStorageBeforeSharing() throws Exception {
		String emoji = "{\"shareType\":\"emoji\",\"imageUrl\":\"" + SERVER.url() + "smile.gif?v=1\"}";
		assertEquals("2", call(page, "share", emoji));
		choose("Wechat");
		// While storage is not granted, no result is pushed; the activity instead asks for
		// permission with request code 4.
		assertNull(pushed(page, "shareRes"));
		assertEquals(4, shadowOf(home).getLastRequestedPermission().requestCode);

		// Once the permission is granted, the same emoji share is run through the full helper and
		// succeeds.
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("{\"success\":\"1\"}", share(emoji, "Wechat"));
	}

	@Test
	public void thirdLoginAnswersThePageThatSignInWasRefused() throws Exception {
		// Unlike share, thirdLogin answers "1" at once; its outcome, "2" here, is pushed
		// separately as "thirdLoginRes".
		assertEquals("1", call(page, "thirdLogin", "{\"platform\":\"Wechat\"}"));
		await(() -> pushed(page, "thirdLoginRes") != null);
		assertEquals("{\"success\":\"2\"}", pushed(page, "thirdLoginRes"));
	}

	@Test
	public void wechatCallbackScreenHandsTheIntentOnAndCloses() {
		// Built with an empty Intent; the activity is already finishing after setup, so it closes
		// itself without further calls.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		assertTrue(entry.isFinishing());
	}
}
