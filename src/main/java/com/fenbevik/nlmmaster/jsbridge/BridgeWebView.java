package com.fenbevik.nlmmaster.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * H5与原生互相调用的WebView：页面加载完成时注入 assets/WebViewJavascriptBridge.js，
 * 页面的调用以 nlmbridge://[消息JSON] 的地址到达原生，原生的消息由 _handleMessageFromNative 送达页面。
 */
public class BridgeWebView extends WebView {

	private static final String SCHEME = "nlmbridge://";
	/**
	 * Static, so the bridge script is read from assets once and shared by every instance.
	 */
	private static String script;

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
	/**
	 * Counter for callback ids: the first call with a callback gets java_1, the next gets java_2.
	 */
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || !url.startsWith(SCHEME)) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				// The rest of the url is percent-decoded back into JSON text before it is parsed.
				receive(Uri.decode(url.substring(SCHEME.length())));
				// Returning true stops the view from navigating to the bridge url.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injected after every page load, because each new page starts without the bridge
				// script.
				evaluateJavascript(getScript(), null);
			}
		});
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	// 调用页面注册的方法，页面的应答回到callback
	public void callHandler(String handlerName, String data, CallBackFunction callback) {
		JsonObject message = new JsonObject();
		message.addProperty("handlerName", handlerName);
		message.addProperty("data", data);
		if (callback != null) {
			String callbackId = "java_" + (++uniqueId);
			// Kept until the page answers with a responseId equal to this id.
			callbacks.put(callbackId, callback);
			message.addProperty("callbackId", callbackId);
		}
		dispatch(message);
	}

	// 页面发来的消息：调用已注册的方法，或页面对原生调用的应答
	private void receive(String messages) {
		// The text must be a JSON array of message objects, and each message is handled in order.
		for (JsonElement element : JsonParser.parseString(messages).getAsJsonArray()) {
			JsonObject message = element.getAsJsonObject();
			String responseId = value(message, "responseId");
			if (responseId != null) {
				// Removing the callback makes each answer fire at most once; an unknown or
				// repeated responseId is dropped.
				CallBackFunction callback = callbacks.remove(responseId);
				if (callback != null) {
					callback.onCallBack(value(message, "responseData"));
				}
				continue;
			}
			BridgeHandler handler = handlers.get(value(message, "handlerName"));
			// A message that names no registered handler is skipped and gets no answer.
			if (handler == null) {
				continue;
			}
			final String callbackId = value(message, "callbackId");
			handler.handler(value(message, "data"), new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					// An answer is sent only when the page asked for one by giving a callbackId.
					if (callbackId != null) {
						JsonObject response = new JsonObject();
						response.addProperty("responseId", callbackId);
						response.addProperty("responseData", data);
						dispatch(response);
					}
				}
			});
		}
	}

	private static String value(JsonObject message, String key) {
		JsonElement element = message.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// Strings and numbers come back as plain text, and objects and arrays as their JSON text.
		// For example, data {"a":1} reaches the handler as the string {"a":1}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	private void dispatch(JsonObject message) {
		// The JSON object's text becomes an object literal in the script call.
		evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
	}

	private String getScript() {
		if (script == null) {
			try (InputStream in = getContext().getAssets().open("WebViewJavascriptBridge.js")) {
				// The \A delimiter makes next() return the whole file as one token.
				script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			} catch (IOException e) {
				// A missing or unreadable asset fails at once with an unchecked exception.
				throw new IllegalStateException(e);
			}
		}
		return script;
	}
}
