/*
 * Runs an HTTP POST for an HttpApiRequest and returns the request's response type parsed by Gson,
 * turning failures into synthetic responses instead of throwing. No active network gives Error
 * 1024, an empty reply 1025, and any exception in the call or the parse 1026. A non-empty reply is
 * parsed as received, with no rewriting of its Error field. The URL is the saved url_base plus the
 * request's path, both timeouts are 10000, and getDefaultRestApiClient hands out one shared
 * instance.
 */
package com.fenbevik.nlmmaster.http.api;

import android.content.Context;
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
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class EwmHttpApiClient implements HttpApiClient {
    private final String TAG = "DefaultRestApiClient";

    /**
     * Created eagerly; the single instance returned by getDefaultRestApiClient.
     */
    private static HttpApiClient mRestApiClient = new EwmHttpApiClient();

    public static HttpApiClient getDefaultRestApiClient() {
        return mRestApiClient;
    }

    /**
     * Connect and read timeouts passed straight to WebUtils.doPost on every call.
     */
    private int mConnectTimeout = 10000;

    private int mReadTimeout = 10000;

    /**
     * 判断网络
     */
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable
        // here.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();
    }

    public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
            throws HttpApiException {
        // Checked before building the URL, so an offline call never reads preferences or opens a
        // connection.
        if (!isNetAvailable(MyApplication.getIns())) {
            String json = "{'Error':'1024','Msg':'" + MyApplication.getIns().getResources()
                    .getString(R.string.common_cannt_connect_web) + "'}";
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateSerializerUtil()).setDateFormat(DateFormat.LONG)
                    .create();
            T t = gson.fromJson(json, request.getResponseClass());
            return t;
        }
        // Joined to the path with no separator added, so together they must form the full URL.
        String baseUrl = (String) SharedPreferencesUtil.getObject("url_base");
        String url = baseUrl + request.GetApiPath();
        android.util.Log.i(TAG, request.getClass() + "->" + url);
        String str = "";
        try {
            // Upload requests use the doPost overload that also sends their file parameters.
            if (request instanceof HttpApiUploadRequest) {
                HttpApiUploadRequest uploadReq = (HttpApiUploadRequest) request;
                str = WebUtils.doPost(url, uploadReq.GetParameters(),
                        uploadReq.getFileParams(), mConnectTimeout,
                        mReadTimeout);
            } else {
                str = WebUtils.doPost(url, request.GetParameters(),
                        mConnectTimeout, mReadTimeout);
            }
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateSerializerUtil()).setDateFormat(DateFormat.LONG)
                    .create();
            T t = null;
            if (str.length() > 0) {
                android.util.Log.i(TAG, request.getClass() + "->收到：" + str);
                // The reply goes to Gson unchanged, so its Error, Msg and every other field are
                // kept.
                t = gson.fromJson(str, request.getResponseClass());
            } else {
                // An empty reply string is treated as a timeout (1025) rather than parsed.
                String json = "{'Error':'1025','Msg':'" + MyApplication.getIns().getResources().getString(R.string.common_timeout) + "'}";
                t = gson.fromJson(json, request.getResponseClass());
            }
            return t;
        } catch (Exception e) {
            // Any exception from doPost or Gson is logged with the request class and mapped to
            // Error 1026.
            android.util.Log.i(TAG, request.getClass()
                    + "->！！！！！！！！！！！！！！！！" + e.toString());
            String json = "{'Error':'1026','Msg':'" + MyApplication.getIns().getResources().getString(R.string.common_data_error) + "'}";
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateSerializerUtil()).setDateFormat(DateFormat.LONG)
                    .create();
            T t = gson.fromJson(json, request.getResponseClass());
            return t;
        }
    }

    /**
     * Writes a Date as its getTime() long and reads one back from a bare JSON number.
     */
    private static class DateSerializerUtil implements JsonSerializer<Date>,
            JsonDeserializer<Date> {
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

    /**
     * Logs at error level in 2000-character pieces: 4500 characters print as 2000, 2000, then 500.
     * With no try block here, a null str throws NullPointerException to the caller.
     */
    public static void logE(String tag, String str) { // 信息太长,分段打印
        Log.e(tag,
                "---------------------------------------------收到开始-----------------------------");
        if (str.length() > 2000) {
            while (str.length() > 2000) {
                String logContent = str.substring(0, 2000);
                str = str.substring(logContent.length());
                Log.e(tag, logContent);
            }
            Log.e(tag, str);

        } else {
            Log.e(tag, str);
        }
        Log.e(tag,
                "-----------------------------------------------收到结束----------------------------");

    }

}
