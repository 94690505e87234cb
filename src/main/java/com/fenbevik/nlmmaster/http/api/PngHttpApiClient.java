/*
 * Posts an API request to the configured server, expects an image in reply and returns it wrapped
 * in a PngResponses. The shared instance from getDefaultRestApiClient holds no state except its
 * two timeouts. Three failures come back as data instead of as exceptions: no network, an empty
 * image and an I/O error. Each builds a small JSON object with Error 1024, 1025 or 1026 and a
 * localized message, then parses it into the request's response class.
 */
package com.fenbevik.nlmmaster.http.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.http.response.PngResponses;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class PngHttpApiClient implements HttpApiClient{
	/**
	 * Created once when the class loads; every caller of getDefaultRestApiClient gets this same
	 * object.
	 */
	private static HttpApiClient mRestApiClient = new PngHttpApiClient();
	private int mConnectTimeout = 10000;
	private int mReadTimeout = 10000;

	public static HttpApiClient getDefaultRestApiClient() {
		return mRestApiClient;
	}

	/**
	 * Writes a Date as its epoch milliseconds and reads it back the same way, so a Date 1500 ms
	 * after the epoch becomes the number 1500.
	 */
	private static class DateSerializerUtil implements
			JsonSerializer<Date>, JsonDeserializer<Date> {
		
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.getTime());
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return new Date(json.getAsJsonPrimitive().getAsLong());
		}
	}
	
	private final String TAG = "DefaultRestApiClient";


	/**
	 * A null active network means no connection, which gives false before isAvailable is
	 * consulted.
	 */
	public static boolean isNetAvailable(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}

	@Override
	public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
			throws HttpApiException {
		T response = null;
		if (!isNetAvailable(MyApplication.getIns())) {
			// Gson parses this single-quoted text leniently. Error and Msg fill only fields with
			// matching names in the response class.
			String json = "{'Error':'1024','Msg':'"
					+ MyApplication.getIns().getResources()
							.getString(R.string.common_cannt_connect_web) 
					+ "'}";
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateSerializerUtil())
					.setDateFormat(DateFormat.LONG).create();
			response = gson.fromJson(json, request.getResponseClass());
		} else {
			// The stored base prefix is joined to the path with no separator added, so one of them
			// must supply any slash.
			String strPostUrl = (String) SharedPreferencesUtil
					.getObject("server_url")
					+ request.GetApiPath();
			Log.i(TAG, request.getClass() + "->" + strPostUrl);
			try {
				Bitmap bitmap = WebUtils.doPostForImg(strPostUrl,
						request.GetParameters(), this.mConnectTimeout,
						this.mReadTimeout);
				// Both a null image and one with zero byte count lead to the 1025 timeout reply.
				if(bitmap != null&&bitmap.getByteCount()>0){//图片的内存大小
					PngResponses pngResponses=new PngResponses();
					pngResponses.setBitmap(bitmap);
					// The cast is unchecked, so the request's response type must accept a
					// PngResponses or the caller's assignment fails.
					response=(T) pngResponses;
				}else{
					String json = "{'Error':'1025','Msg':'"
							+ MyApplication.getIns().getResources()
									.getString(R.string.common_timeout) + "'}";
					Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
							new DateSerializerUtil()).setDateFormat(DateFormat.LONG).create();
					response = gson.fromJson(json, request.getResponseClass());
				}
			} catch (IOException ioe) {
				// Only IOException is turned into a reply; runtime exceptions from the post
				// propagate to the caller.
				Log.i(TAG, request.getClass() + "->！！！！！！！！！！！！！！！！" + ioe.toString());
				String json = "{'Error':'1026','Msg':'"
						+ MyApplication.getIns().getResources().getString(R.string.common_data_error) + "'}";
				Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
						new DateSerializerUtil()).setDateFormat(DateFormat.LONG).create();
				response = gson.fromJson(json, request.getResponseClass());
			}
		}
		return response;

	}
	
}
