/*
 * Lets the web page share text, images, emoji, web pages, music or video through JShare. The
 * handler stores the payload's fields and shows a platform board, then answers "2" at once.
 * Tapping a platform runs share(), which builds ShareParams for the stored shareType and passes
 * them to JShareInterface, loading cover images on new threads. The share outcome becomes JSON
 * such as {"success":"1"} and is posted to the Handler, which forwards it to the page's "shareRes"
 * handler. The board is built once and reused, unless the call switches between emoji and
 * non-emoji mode.
 */
package com.fenbevik.nlmmaster.handler;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.facebook.Facebook;
import cn.jiguang.share.facebook.messenger.FbMessenger;
import cn.jiguang.share.jchatpro.JChatPro;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.twitter.Twitter;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.share.ShareBoard;
import com.fenbevik.nlmmaster.share.ShareBoardlistener;
import com.fenbevik.nlmmaster.share.SnsPlatform;
import com.fenbevik.nlmmaster.utils.BitmapUtil;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareHandler implements BridgeHandler {
    /**
     * These fields are overwritten by each call and read only later, when a platform is tapped, so
     * a second call made before the tap changes what gets shared.
     */
    private String shareType;
    private String title;
    private String text;
    private String url;
    private String musicurl;
    private String videourl;
    private String imageUrl;
    private BridgeWebView webView;
    private Activity activity;
    private String coverUrl;    //封面
    private ShareBoard mShareBoard;
    /**
     * Records whether mShareBoard was built with the emoji-only list, so showBroadView can tell
     * when it must rebuild.
     */
    private boolean emojiBoard;    //面板是否为表情分享建立

    /**
     * Only the emoji path checks this permission.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ShareHandler(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, final CallBackFunction function) {
        Gson gson = new Gson();
        Map callbackMap = new HashMap<String, String>();
        Map dataMap;
        try {
            // Non-JSON input falls back to the empty callbackMap, so every field below is read
            // from a map with no keys.
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // 非json格式走这里
            dataMap = callbackMap;
        }
        // All eight values replace the previous call's values, including keys missing from this
        // payload.
        shareType = MapUtil.getStringMapValue(dataMap, "shareType");            //分享类型
        title = MapUtil.getStringMapValue(dataMap, "title");                    //分享标题
        text = MapUtil.getStringMapValue(dataMap, "text");                     //分享文字内容
        url = MapUtil.getStringMapValue(dataMap, "url");                        //链接
        musicurl = MapUtil.getStringMapValue(dataMap, "musicurl");             //音乐
        videourl = MapUtil.getStringMapValue(dataMap, "videourl");             //视频
        coverUrl = MapUtil.getStringMapValue(dataMap, "coverUrl");              //封面
        imageUrl = MapUtil.getStringMapValue(dataMap, "imageUrl");              //图片获取
        showBroadView();
            // This "2" only means the board was shown; the real share result arrives later through
            // "shareRes".
            function.onCallBack("2");
    }

    private void share(final String platform) {
        // final so the background threads below can capture it and complete it before sharing.
        final ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        // With the constant on the left, a null or unknown shareType matches no branch, and then
        // nothing is shared and no result is sent.
        if ("text".equals(shareType)) {//文本分享
            shareParams.setShareType(Platform.SHARE_TEXT);
            shareParams.setText(text);
            JShareInterface.share(platform, shareParams, mShareListener);
        }
        if ("image".equals(shareType)) {//图片分享
            shareParams.setShareType(Platform.SHARE_IMAGE);
            // For an image share the image address goes in as the URL, and the cover, if any,
            // becomes the image data.
            shareParams.setUrl(imageUrl);
            // With a cover address, the bitmap is fetched on a new thread and the share call also
            // runs from that thread; without one, the launcher icon is decoded synchronously as
            // the thumbnail.
            if (!StringUtils.isEmpty(coverUrl)) {
                new Thread() {
                    public void run() {
                        Bitmap mbitmap = BitmapUtil.returnBitmap(coverUrl);
                        shareParams.setImageData(mbitmap);
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bitmap);
                JShareInterface.share(platform, shareParams, mShareListener);
            }
        }
        if ("emoji".equals(shareType)) {//emoji表情分享
            // Without storage permission this call shares nothing: it only requests the permission
            // with request code 4, and the result goes to the activity.
            if (!EasyPermissions.hasPermissions(activity, permissions)) {
                EasyPermissions.requestPermissions(activity, "需要获取存储权限", 4, permissions);
            } else {
                shareParams.setShareType(Platform.SHARE_EMOJI);
                new Thread() {
                    public void run() {
                        // Emoji shares pass a local file path produced from imageUrl, not bitmap
                        // data, and the path is built on a new thread.
                        String imagePath = BitmapUtil.returnFilePath(imageUrl);
                        shareParams.setImagePath(imagePath);
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            }
        }
        if ("webpage".equals(shareType)) {// 网页分享
            // A web page share sends the text, the link and a thumbnail chosen by the same
            // cover-or-icon rule.
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setText(text);
            shareParams.setUrl(url);
            if (!StringUtils.isEmpty(coverUrl)) {
                new Thread() {
                    public void run() {
                        Bitmap mbitmap = BitmapUtil.returnBitmap(coverUrl);
                        shareParams.setImageData(mbitmap);
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bitmap);
                JShareInterface.share(platform, shareParams, mShareListener);
            }
        }
        if ("music".equals(shareType)) {//音乐类型分享
            // A music share carries both the music address and the link in url.
            shareParams.setShareType(Platform.SHARE_MUSIC);
            shareParams.setText(text);
            shareParams.setMusicUrl(musicurl);
            shareParams.setUrl(url);
            if (!StringUtils.isEmpty(coverUrl)) {
                new Thread() {
                    public void run() {
                        Bitmap mbitmap = BitmapUtil.returnBitmap(coverUrl);
                        shareParams.setImageData(mbitmap);
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bitmap);
                JShareInterface.share(platform, shareParams, mShareListener);
            }
        }
        if ("video".equals(shareType)) {//视频分享
            shareParams.setShareType(Platform.SHARE_VIDEO);
            shareParams.setText(text);
            // For video, videourl is the shared URL, and the url field is not used.
            shareParams.setUrl(videourl);
            if (!StringUtils.isEmpty(coverUrl)) {
                new Thread() {
                    public void run() {
                        Bitmap mbitmap = BitmapUtil.returnBitmap(coverUrl);
                        shareParams.setImageData(mbitmap);
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bitmap);
                JShareInterface.share(platform, shareParams, mShareListener);
            }
        }
    }

    private void showBroadView() {
        // Rebuilds when there is no board yet or the mode changed. For example, if the last call
        // was "emoji" (emojiBoard true) and this one is "text", false != true, so a full-list
        // board is built.
        if (mShareBoard == null || emojiBoard != "emoji".equals(shareType)) {
            emojiBoard = "emoji".equals(shareType);
            mShareBoard = new ShareBoard(activity);

            // If the platform list is null, the board keeps no platforms but is still shown below.
            List<String> platformList = JShareInterface.getPlatformList();
            if (platformList != null) {
                // 表情只能分享到微信
                if("emoji".equals(shareType)){
                    // Emoji mode lists only Wechat, whatever platforms JShare reports.
                    SnsPlatform snsPlatforms = createSnsPlatform(Wechat.Name);
                    mShareBoard.addPlatform(snsPlatforms);
                }else{
                    for (String string : platformList) {
                        SnsPlatform snsPlatform = createSnsPlatform(string);
                        mShareBoard.addPlatform(snsPlatform);
                     }
                }

            }
            // The click callback is attached on each rebuild, because the new board replaces the
            // old one.
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }

        // Runs on every call, whether the board was reused or rebuilt.
        mShareBoard.show();
    }

    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            // The tap passes the platform name to share(), which reads the fields stored by the
            // latest handler call.
            share(platform);
        }
    };

    /**
     * Maps the three outcomes to success codes: 1 on complete, 2 on error, 3 on cancel.
     */
    private PlatActionListener mShareListener = new PlatActionListener() {

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            Map callbackMap = new HashMap<String, String>();
            callbackMap.put("success", "2");
            if (handler != null) {
                Message message = handler.obtainMessage();
                // The message carries the serialized map, for example {"success":"2"}.
                message.obj = new Gson().toJson(callbackMap);
                handler.sendMessage(message);
            }

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            Map callbackMap = new HashMap<String, String>();
            callbackMap.put("success", "1");
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Gson().toJson(callbackMap);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Map callbackMap = new HashMap<String, String>();
            callbackMap.put("success", "3");
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Gson().toJson(callbackMap);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Bound to the looper of the constructing thread, so results reported from the share threads
     * reach the web view on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            webView.callHandler("shareRes", str, new CallBackFunction() {
                @Override
                public void onCallBack(String date) {
                }
            });
        }
    };

    /**
     * Maps a JShare platform name to the keyword, icon and grey-icon resource names for the board.
     * JChatPro gets only a keyword, and an unmatched name uses itself as the keyword with empty
     * icon names.
     */
    public static SnsPlatform createSnsPlatform(String platform) {
        String keyword = "";
        String iconName = "";
        String greyName = "";

        if (platform.equals(Wechat.Name)) {
            iconName = "jiguang_socialize_wechat";
            greyName = "jiguang_socialize_wechat";
            keyword = "jiguang_socialize_text_weixin_key";

        } else if (platform.equals(WechatMoments.Name)) {
            iconName = "jiguang_socialize_wxcircle";
            greyName = "jiguang_socialize_wxcircle";
            keyword = "jiguang_socialize_text_weixin_circle_key";

        } else if (platform.equals(WechatFavorite.Name)) {
            iconName = "jiguang_socialize_wxfavorite";
            greyName = "jiguang_socialize_wxfavorite";
            keyword = "jiguang_socialize_text_weixin_favorite_key";

        } else if (platform.equals(SinaWeibo.Name)) {
            iconName = "jiguang_socialize_sina";
            greyName = "jiguang_socialize_sina";
            keyword = "jiguang_socialize_text_sina_key";

        } else if (platform.equals(SinaWeiboMessage.Name)) {
            iconName = "jiguang_socialize_sina";
            greyName = "jiguang_socialize_sina";
            keyword = "jiguang_socialize_text_sina_msg_key";

        } else if (platform.equals(QQ.Name)) {
            iconName = "jiguang_socialize_qq";
            greyName = "jiguang_socialize_qq";
            keyword = "jiguang_socialize_text_qq_key";

        } else if (platform.equals(QZone.Name)) {
            iconName = "jiguang_socialize_qzone";
            greyName = "jiguang_socialize_qzone";
            keyword = "jiguang_socialize_text_qq_zone_key";

        } else if (platform.equals(Facebook.Name)) {
            iconName = "jiguang_socialize_facebook";
            greyName = "jiguang_socialize_facebook";
            keyword = "jiguang_socialize_text_facebook_key";

        } else if (platform.equals(FbMessenger.Name)) {
            iconName = "jiguang_socialize_messenger";
            greyName = "jiguang_socialize_messenger";
            keyword = "jiguang_socialize_text_messenger_key";

        } else if (Twitter.Name.equals(platform)) {
            iconName = "jiguang_socialize_twitter";
            greyName = "jiguang_socialize_twitter";
            keyword = "jiguang_socialize_text_twitter_key";

        } else if (platform.equals(JChatPro.Name)) {
            keyword = "jiguang_socialize_text_jchatpro_key";
        } else {
            keyword = platform;
        }

        // The last argument is passed through unchanged as 0.
        return ShareBoard.createSnsPlatform(keyword, platform, iconName, greyName,
                0);
    }
}
