/*
 * Receives WeChat login callbacks, with all handling inherited from the DCloud base activity.
 */
package com.fenbevik.nlmmaster.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
