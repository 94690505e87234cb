/*
 * Shows a web page from the JSON payload inside a PopupWindow over the current activity. handler()
 * reads url, animate, height, width and tag, then initPopupWindow builds the window. The animate
 * value picks both the slide animation and the edge the window is shown against, while width and
 * height are percentages of the screen. A WebView taken from the shared pool loads the url and
 * becomes the popup's content. While the popup is open the activity window is dimmed to half
 * opacity, and the dismiss listener restores it.
 */
package com.fenbevik.nlmmaster.handler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.StringUtils;
import com.fenbevik.nlmmaster.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

public class PopHandler implements BridgeHandler {
    private WebViewActivity activity;
    private PopupWindow popupWindow;//pop主面板
    private LinearLayout popupWindowView;//pop父布局
    private BridgeWebView popWebView;
    private String url;
    private String tag;

    public PopHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Gson gson = new Gson();
        Map<String, String> dataMap = new HashMap<>();
        try {
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // malformed JSON: continue with an empty map
        }

        url = MapUtil.getStringMapValue(dataMap, "url");
        String animate = MapUtil.getStringMapValue(dataMap, "animate");
        String height = MapUtil.getStringMapValue(dataMap, "height");
        String width = MapUtil.getStringMapValue(dataMap, "width");
        tag = MapUtil.getStringMapValue(dataMap, "tag");

        initPopupWindow(url, animate, height, width);

        function.onCallBack("1");
    }

    /**
     * Restores full window opacity whenever the popup closes, undoing the 0.5 dim applied when it
     * was shown.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Toast.makeText(activity, "pop关闭", Toast.LENGTH_SHORT).show();
            backgroundAlpha(1f);
        }
    }

    private void initPopupWindow(String url, String animate, String height, String width) {
        popupWindowView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pop, null);
        // For "bottom" the window starts full width with content height; any other value starts
        // with content width and full height. setWidth and setHeight below then replace these
        // sizes.
        if ("bottom".equals(animate)) {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        // An empty animate value is treated the same as "left". A non-empty value that is not one
        // of the four known ones sets no animation style.
        if (StringUtils.isEmpty(animate) || "left".equals(animate)) {
            popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        }
        if ("right".equals(animate)) {
            popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        }
        if ("top".equals(animate)) {
            popupWindow.setAnimationStyle(R.style.AnimationTopFade);
        }
        if ("bottom".equals(animate)) {
            popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        }
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        // 设置背景图片， 过度动画,设置具体的背景也可以
        popupWindow.setBackgroundDrawable(dw);

        // 获取屏幕的宽和高
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width_screen = outMetrics.widthPixels;
        int height_screen = outMetrics.heightPixels;

        if (StringUtils.isEmpty(width)) {
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);// 设置宽度
        } else {
            // Width is a percentage of the screen width: "80" on a 1080-pixel-wide screen gives 80
            // * 0.01 * 1080 = 864 pixels, truncated by the int cast. A non-numeric value throws
            // NumberFormatException.
            double d = Integer.valueOf(width).intValue() * 0.01 * width_screen;
            popupWindow.setWidth((int) d);
        }
        // Height follows the same percentage rule against the screen height, and falls back to
        // MATCH_PARENT when empty.
        if (StringUtils.isEmpty(height)) {
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);// 设置高度
        } else {
            double d = Integer.valueOf(height).intValue() * 0.01 * height_screen;
            popupWindow.setHeight((int) d);
        }

        // Left and right popups are offset 500 pixels vertically, while top and bottom ones are
        // centred horizontally. An animate value outside the four known ones (other than empty)
        // never calls showAtLocation, yet the setup after these blocks still runs.
        if (StringUtils.isEmpty(animate) || "left".equals(animate)) {
            // 左
            popupWindow.showAtLocation(activity.getLayoutInflater()
                            .inflate(R.layout.layout, null),
                    Gravity.LEFT, 0, 500);
        }
        if ("right".equals(animate)) {
            // 右
            popupWindow.showAtLocation(activity.getLayoutInflater()
                            .inflate(R.layout.layout, null),
                    Gravity.RIGHT, 0, 500);
        }

        if ("top".equals(animate)) {
            // 上
            popupWindow.showAtLocation(activity.getLayoutInflater()
                            .inflate(R.layout.layout, null),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        if ("bottom".equals(animate)) {
            // 下
            popupWindow.showAtLocation(activity.getLayoutInflater()
                            .inflate(R.layout.layout, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // Dims the whole activity window to half opacity while the popup is showing;
        // backgroundAlpha(1f) in the dismiss listener undoes it.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The popup is already on screen at this point. The pooled WebView gets a null chrome
        // client, then replaces every view of the inflated layout to become the popup's only
        // child.
        popWebView = WebViewPool.getInstance().getWebView();
        popWebView.setWebChromeClient(null);
        popWebView.loadUrl(url);
        popupWindowView.removeAllViews();
        popupWindowView.addView(popWebView);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // bgAlpha runs from 0.0 (fully transparent) to 1.0 (opaque) and applies to the whole
        // activity window, not only its background.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }
}
