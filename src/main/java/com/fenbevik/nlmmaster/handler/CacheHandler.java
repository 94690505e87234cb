/*
 * Groups three bridge handlers that let page scripts read, save and delete preference entries
 * through SharedPreferencesUtil. Each parses the JSON string into a string map, uses its "name"
 * entry as the key and answers through the callback. The handlers are non-static inner classes, so
 * they must be created from a CacheHandler instance.
 */
package com.fenbevik.nlmmaster.handler;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CacheHandler{
	
	public class GetHandler implements BridgeHandler {

		@Override
		public void handler(String data, CallBackFunction function) {
			Gson gson = new Gson();
			Map<String, String> dataMap = new HashMap<String, String>();
			try{
				// Malformed JSON is ignored and leaves the map empty, so the lookup below uses
				// whatever MapUtil returns for a missing "name".
				dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
			}catch(JsonSyntaxException e){
				
			}
			Object value = SharedPreferencesUtil.getObject(MapUtil.getStringMapValue(dataMap, "name"));
			// A missing entry is reported as the text "null", because String.valueOf turns a null
			// value into that string.
			function.onCallBack(String.valueOf(value));
		}
	}
	
	public class SaveHandler implements BridgeHandler {

		@Override
		public void handler(String data, CallBackFunction function) {
			Gson gson = new Gson();
			Map<String, String> dataMap = new HashMap<String, String>();
			try{
				dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
			}catch(JsonSyntaxException e){
				
			}
			String key = MapUtil.getStringMapValue(dataMap, "name");
			// A missing or empty name is answered with "-1" and nothing is stored; otherwise the
			// reply is "1", e.g. {"name":"k","value":"v"} stores "v" under "k".
			if(key == null || key.equals("")){
				function.onCallBack("-1");
				return;
			}
			SharedPreferencesUtil.saveObject(key, MapUtil.getStringMapValue(dataMap, "value"));
			function.onCallBack("1");
		}
	}
	
	public class DeleteHandler implements BridgeHandler {

		@Override
		public void handler(String data, CallBackFunction function) {
			Gson gson = new Gson();
			Map<String, String> dataMap = new HashMap<String, String>();
			try{
				dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
			}catch(JsonSyntaxException e){
				
			}
			String key = MapUtil.getStringMapValue(dataMap, "name");
			if(key != null && !key.equals("")){
				// Removing the token key also clears every shown push notification before the
				// entry itself is deleted.
				if("__TOKEN__".equals(key)){
					JPushInterface.clearAllNotifications(MyApplication.getIns());
				}
				SharedPreferencesUtil.deleteObject(key);
			}
			// Replies "1" whether or not a key was given.
			function.onCallBack("1");
		}
	}
}
