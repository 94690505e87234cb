/*
 * Robolectric tests of page navigation and the bridge: opening and closing WebViewActivity pages,
 * passing data between them, the slide drawer, popups, external links, cache handlers, back
 * handling and launches started from a push. Each test resets the app's statics and opens the home
 * page. It then calls native handlers as a page would and checks MyApplication.actList, finished
 * activities and the last message pushed to a page. Drawer slides and similar UI steps need the
 * main looper advanced before they are checked.
 */
package com.fenbevik.nlmmaster;

import static com.fenbevik.nlmmaster.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenbevik.nlmmaster.activity.ExternalLinkActivity;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.handler.DrawerHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.utils.WebViewPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private WebViewActivity home;

	@Before
	public void setUp() throws Exception {
		reset();
		home = startHome(new Intent());
	}

	/**
	 * Asks the from page to open pageName at the test server URL of the same name, then builds the
	 * started activity so it joins actList; slideStatus "1" is what gives the shop page below its
	 * drawer.
	 */
	private WebViewActivity pageInit(WebViewActivity from, String pageName, String slideStatus) {
		assertEquals("1", call(from.getWebView(), "pageInit", "{\"url\":\"" + SERVER.url() + pageName + "\",\"pageName\":\"" + pageName + "\",\"slideStatus\":\"" + slideStatus + "\"}"));
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Page names in actList order separated by spaces, such as "homePage list detail" after two
	 * pageInit calls.
	 */
	private static String names() {
		StringBuilder names = new StringBuilder();
		for (WebViewActivity page : MyApplication.actList) {
			names.append(page.getPageName()).append(' ');
		}
		return names.toString().trim();
	}

	/**
	 * The drawer's web view is kept in the pool under slidePopWebView, so every call returns the
	 * same instance.
	 */
	private static BridgeWebView slide() {
		return WebViewPool.getInstance().getPreWebView("slidePopWebView");
	}

	// the drawer's slide runs when its frames are drawn
	private static void settle(DrawerLayout drawerLayout) {
		// Moves the clock past the slide animation; computeScroll then moves the drawer to where
		// its scroller ended, and idle delivers the open or close callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawerLayout.computeScroll();
		idle();
	}

	@Test
	public void bridgeCarriesCallsBothWays() {
		BridgeWebView page = home.getWebView();
		String[] answer = new String[1];
		// The native-to-page message carries a callbackId, and the callback runs only when the
		// page's reply names it as responseId.
		page.callHandler("pageNameRes", "{\"pageName\":\"x\"}", data -> answer[0] = data);
		assertEquals("{\"pageName\":\"x\"}", pushed(page, "pageNameRes"));
		navigate(page, "[{\"responseId\":\"" + lastMessage(page).get("callbackId").getAsString() + "\",\"responseData\":\"ok\"}]");
		assertEquals("ok", answer[0]);

		// An unknown handler gets no answer, so call returns null.
		assertNull(call(page, "noSuchHandler", "{}"));
		android.webkit.WebView view = (android.webkit.WebView) page.getView();
		// A finished page load injects the bridge script.
		shadowOf(view).getWebViewClient().onPageFinished(view, SERVER.url());
		assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
	}

	@Test
	public void pageInitOpensAPageAndPageRemoveClosesIt() {
		WebViewActivity detail = pageInit(home, "detail", "0");
		assertEquals(SERVER.url() + "detail", detail.getWebView().getUrl());
		assertEquals("homePage detail", names());

		// Type "0" closes the calling page, and the page below receives pageNameRes naming the
		// closed page.
		assertEquals("1", call(detail.getWebView(), "pageRemove", "{\"type\":\"0\"}"));
		assertTrue(detail.isFinishing());
		assertEquals("homePage", names());
		assertEquals("{\"pageName\":\"detail\"}", pushed(home.getWebView(), "pageNameRes"));
	}

	@Test
	public void pageRemoveByNameClosesThePagesAboveIt() {
		WebViewActivity list = pageInit(home, "list", "0");
		WebViewActivity detail = pageInit(list, "detail", "0");
		// An unknown pageName gets no answer and closes nothing.
		assertNull(call(detail.getWebView(), "pageRemove", "{\"type\":\"1\",\"pageName\":\"unknown\"}"));
		assertEquals("homePage list detail", names());

		// Type "1" closes every page above the named one, here list and detail, and home receives
		// pageNameRes naming detail, the page that asked.
		assertEquals("1", call(detail.getWebView(), "pageRemove", "{\"type\":\"1\",\"pageName\":\"homePage\"}"));
		assertTrue(list.isFinishing() && detail.isFinishing());
		assertEquals("homePage", names());
		assertEquals("{\"pageName\":\"detail\"}", pushed(home.getWebView(), "pageNameRes"));
	}

	@Test
	public void slidePageHasADrawerWithItsOwnHandlers() {
		WebViewActivity shop = pageInit(home, "shop", "1");
		DrawerLayout drawerLayout = shop.findViewById(R.id.webViewConId);
		// The drawer is the layout's second child and holds the pooled slide web view.
		LinearLayout drawer = (LinearLayout) drawerLayout.getChildAt(1);
		assertEquals(R.id.popWebViewConId, drawer.getId());
		assertSame(slide(), drawer.getChildAt(0));
		assertEquals(SERVER.url() + "slidePopWebView", slide().getUrl());
		// The drawer width is 94% of the screen width truncated to int; on a 480-pixel-wide screen
		// that is 451.
		assertEquals((int) (shop.getResources().getDisplayMetrics().widthPixels * 0.94), drawer.getLayoutParams().width);

		// openSlide from the page opens the drawer, and the slide page gets an empty
		// transSlideDataRes.
		assertEquals("1", call(shop.getWebView(), "openSlide", "{}"));
		settle(drawerLayout);
		assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
		assertEquals("", pushed(slide(), "transSlideDataRes"));

		// From inside the drawer, openSlide shows a popup that reuses the slide web view as its
		// content.
		assertEquals("1", call(slide(), "openSlide", "{\"width\":\"80\"}"));
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertSame(slide(), ((LinearLayout) popup.getContentView()).getChildAt(0));

		// pageRemove from the slide closes the drawer and also finishes the shop page under it.
		assertEquals("1", call(slide(), "pageRemove", "{}"));
		settle(drawerLayout);
		assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
		assertTrue(shop.isFinishing());
		assertEquals("homePage", names());
	}

	@Test
	public void pageHandlersCloseAndTransfer() {
		WebViewActivity list = pageInit(home, "list", "0");
		WebViewActivity detail = pageInit(list, "detail", "0");
		// data is itself a JSON string, and the named page receives it unchanged as transDataRes.
		assertEquals("1", call(detail.getWebView(), "transData", "{\"pageName\":\"homePage\",\"data\":\"{\\\"id\\\":7}\"}"));
		assertEquals("{\"id\":7}", pushed(home.getWebView(), "transDataRes"));
		assertEquals("1", call(detail.getWebView(), "transSlideData", "{\"data\":\"s\"}"));
		assertEquals("s", pushed(slide(), "transSlideDataRes"));

		// An unknown name still answers "1" but closes nothing.
		assertEquals("1", call(detail.getWebView(), "rmPageByNm", "{\"pageName\":\"nothere\"}"));
		assertEquals("homePage list detail", names());
		// rmMiddlePages keeps the first and last pages and finishes the ones between them.
		assertEquals("1", call(detail.getWebView(), "rmMiddlePages", ""));
		assertTrue(list.isFinishing());
		assertEquals("homePage detail", names());
		assertEquals("1", call(home.getWebView(), "rmPageByNm", "{\"pageName\":\"detail\"}"));
		assertTrue(detail.isFinishing());
		assertEquals("homePage", names());
	}

	@Test
	public void cacheHandlersKeepValuesAndDeletingTheTokenClearsNotifications() {
		BridgeWebView page = home.getWebView();
		assertEquals("1", call(page, "saveCache", "{\"name\":\"cart\",\"value\":\"3\"}"));
		assertEquals("3", call(page, "getCache", "{\"name\":\"cart\"}"));
		assertEquals("1", call(page, "deleteCache", "{\"name\":\"cart\"}"));
		// A deleted key and malformed input both answer the string "null".
		assertEquals("null", call(page, "getCache", "{\"name\":\"cart\"}"));
		assertEquals("null", call(page, "getCache", "not json"));

		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(1, new Notification());
		// A notification posted beforehand shows that deleting __TOKEN__ cancels notifications.
		assertEquals("1", call(page, "saveCache", "{\"name\":\"__TOKEN__\",\"value\":\"t\"}"));
		assertEquals("1", call(page, "deleteCache", "{\"name\":\"__TOKEN__\"}"));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("null", call(page, "getCache", "{\"name\":\"__TOKEN__\"}"));
	}

	@Test
	public void popShowsThePageInAPopup() {
		assertEquals("1", call(home.getWebView(), "pop", "{\"url\":\"" + SERVER.url() + "coupon\",\"animate\":\"bottom\",\"height\":\"50\"}"));
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Height "50" is a percent of the screen height: 400 pixels on an 800-pixel screen.
		assertEquals(home.getResources().getDisplayMetrics().heightPixels / 2, popup.getHeight());
		assertEquals(SERVER.url() + "coupon", ((BridgeWebView) ((LinearLayout) popup.getContentView()).getChildAt(0)).getUrl());
	}

	@Test
	public void externalLinkShowsThePageUnderItsTitle() {
		assertEquals("1", call(home.getWebView(), "openExternalLink", "{\"linkUrl\":\"" + SERVER.url() + "news\",\"title\":\"新闻\"}"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		ExternalLinkActivity link = Robolectric.buildActivity(ExternalLinkActivity.class, intent).setup().get();
		assertEquals("新闻", link.getTitle());
		// The external page's web view is the content root's first child.
		assertEquals(SERVER.url() + "news", ((com.tencent.smtt.sdk.WebView) ((ViewGroup) link.findViewById(android.R.id.content)).getChildAt(0)).getUrl());
		link.onBackPressed();
		assertTrue(link.isFinishing());
	}

	@Test
	public void backPopsThePageAndGivesTheDrawerBack() {
		WebViewActivity shop = pageInit(home, "shop", "1");
		WebViewActivity detail = pageInit(shop, "detail", "0");
		// The drawer holder is cleared first, so the test shows that back restores it from the
		// shop page once shop is on top again.
		DrawerHandler.setViewCon(null);
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		assertEquals("homePage shop", names());
		assertSame(shop.findViewById(R.id.webViewConId), DrawerHandler.getViewCon());
	}

	@Test
	public void homePageQuitsOnTheSecondBackWithinTwoSeconds() {
		// The first back is consumed and only shows the toast.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// System.exit must not end the test JVM, so this manager turns an exit into an exception
		// carrying its status, and the empty checkPermission allows everything else.
		SecurityManager exit = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		};
		System.setSecurityManager(exit);
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so a failed assertion cannot leave the manager installed for
			// later tests.
			System.setSecurityManager(null);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeStartedFromAPushOpensThePushedPage() throws Exception {
		// setUp already opened a home page, so the statics are cleared again before this second
		// launch.
		reset();
		WebViewActivity pushed = startHome(new Intent().putExtra("pushUrl", SERVER.url() + "news/1").putExtra("pushPageName", "news").putExtra("pushSlideStatus", "0"));
		// The push extras are passed on as url, pageName and slideStatus of the next started
		// activity.
		Intent intent = shadowOf(pushed).getNextStartedActivity();
		assertEquals(Arrays.asList(SERVER.url() + "news/1", "news", "0"),
				Arrays.asList(intent.getStringExtra("url"), intent.getStringExtra("pageName"), intent.getStringExtra("slideStatus")));
	}
}
