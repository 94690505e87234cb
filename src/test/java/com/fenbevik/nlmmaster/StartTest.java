/*
 * Checks that the application's message API and image loader are ready before any activity starts.
 * It then checks that the home activity opens at the server URL, is the only entry in actList and
 * reports ["homePage"] through the bridge. Last, it checks that the progress bar hides once the
 * page reports 100.
 */
package com.fenbevik.nlmmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.view.ProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Pages.reset();
	}

	@Test
	public void launcherOpensHomePageAtServerUrl() {
		assertNotNull(MyApplication.getIns().msgApi);
		assertTrue(ImageLoader.getInstance().isInited());
		WebViewActivity home = Pages.startHome(new Intent());
		assertEquals("homePage", home.getPageName());
		assertEquals(Pages.SERVER.url(), home.getWebView().getUrl());
		assertEquals(1, MyApplication.actList.size());
		assertEquals("[\"homePage\"]", Pages.call(home.getWebView(), "pageNames", ""));

		WebView view = (WebView) home.getWebView().getView();
		// Relies on the progress view being the web view's first child.
		ProgressView progress = (ProgressView) view.getChildAt(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Drives the chrome client directly; a progress of 100 must switch the bar from VISIBLE to
		// GONE.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
