/*
 * Runs an HTTP POST for an HttpApiRequest and turns the outcome into the request's response type
 * with Gson instead of throwing. No network gives Error 1024, an empty reply gives 1025, and any
 * exception during the call or the parse gives 1026. Each of these is built as a small
 * single-quoted JSON that Gson's lenient fromJson accepts. A reply whose Error value is not 0 is
 * cut down to just Error and Msg before parsing. The URL is the saved server_url plus the
 * request's path, and getDefaultRestApiClient hands out one shared instance.
 */
package com.fenbevik.nlmmaster.http.api;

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
import com.fenbevik.nlmmaster.utils.CommonUtil;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class DefaultHttpApiClient implements HttpApiClient {
    private final String TAG = "DefaultRestApiClient";

    /**
     * Created eagerly; the single instance returned by getDefaultRestApiClient.
     */
    private static HttpApiClient mRestApiClient = new DefaultHttpApiClient();

    public static HttpApiClient getDefaultRestApiClient() {
        return mRestApiClient;
    }

    /**
     * Connect and read timeouts passed straight to WebUtils.doPost on every call.
     */
    private int mConnectTimeout = 3000;

    private int mReadTimeout = 3000;

    public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
            throws HttpApiException {
        if (!CommonUtil.isNetConnected()) {
            String json = "{'Error':'1024','Msg':'" + MyApplication.getIns().getResources()
                    .getString(R.string.common_cannt_connect_web) + "'}";
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateSerializerUtil()).setDateFormat(DateFormat.LONG)
                    .create();
            T t = gson.fromJson(json, request.getResponseClass());
            return t;
        }
        // No separator is added, so the saved value and GetApiPath must join into a full URL by
        // themselves.
        String baseUrl = (String) SharedPreferencesUtil.getObject("server_url");
        String url = baseUrl + request.GetApiPath();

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
            // An empty reply string is treated as a timeout (1025) rather than parsed.
            if (str.length() > 0) {
                logE(TAG, str);
                // Finds the code by position: it takes the single character seven places after the
                // start of "Error". For example, in {"Error":5,"Msg":"x"} Error starts at index 2,
                // so index 9, the 5, is read. The code must therefore be one unquoted character
                // right after the colon.
                if (str.indexOf("Error") >= 0) {
                    String err = str.substring(str.indexOf("Error") + 7,
                            str.indexOf("Error") + 8);
                    // For a nonzero code the reply is rebuilt as just Error and Msg, so any other
                    // fields are dropped before Gson sees them.
                    if (!err.equals("0")) {
                        if (str.indexOf("Msg") >= 0) {
                            // Msg's text starts six places after "Msg" (past Msg":") and runs to
                            // the next double quote. With no closing quote, substring(0, -1)
                            // throws and the 1026 branch answers.
                            String msg = str.substring(str.indexOf("Msg") + 6);
                            str = "{\"Error\":" + err + ",\"Msg\":\""
                                    + msg.substring(0, msg.indexOf("\"")) + "\"}";
                        } else {
                            str = "{\"Error\":" + err + ",\"Msg\":\"\"}";
                        }
                    }
                }
                t = gson.fromJson(str, request.getResponseClass());
            } else {
                String json = "{'Error':'1025','Msg':'" + MyApplication.getIns().getResources().getString(R.string.common_timeout) + "'}";
                t = gson.fromJson(json, request.getResponseClass());
            }

            return t;
        } catch (Exception e) {
            // Network errors, index errors from the cutting above and Gson parse errors all end up
            // here as Error 1026.
            String json = "{'Error':'1026','Msg':'" + MyApplication.getIns().getResources().getString(R.string.common_data_error) + "'}";

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateSerializerUtil()).setDateFormat(DateFormat.LONG)
                    .create();
            T t = gson.fromJson(json, request.getResponseClass());
            return t;
        }

    }

    /**
     * Writes a Date as its getTime() long and reads one back from a bare JSON number, so Date
     * fields travel as epoch milliseconds.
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
     * Logs at info level between start and end markers, in 2000-character pieces. A 4500-character
     * reply prints as 2000, 2000, then the last 500, and exactly 2000 prints once. Any exception,
     * such as one from a null str, is swallowed.
     */
    public static void logE(String tag, String str) { // 信息太长,分段打印
        try {
            Log.i(tag,
                    "---------------------------------------------收到开始-----------------------------");
            if (str.length() > 2000) {
                while (str.length() > 2000) {
                    String logContent = str.substring(0, 2000);
                    str = str.substring(logContent.length());
                    Log.i(tag, logContent);
                }
                Log.i(tag, str);

            } else {
                Log.i(tag, str);
            }
            Log.i(tag,
                    "-----------------------------------------------收到结束----------------------------");
        } catch (Exception e) {

        }

    }

}
