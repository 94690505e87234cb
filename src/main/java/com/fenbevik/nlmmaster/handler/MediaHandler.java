/*
 * Groups three bridge handlers that pass media work to other screens through the shared Activity:
 * taking a photo into a file, recording a video and scanning a barcode. Each inner handler starts
 * the relevant activity for a result and replies "1" straight away. The captured media or scan
 * result is therefore delivered to the activity's result or permission callbacks, not to the
 * bridge callback. The public request codes let that activity code tell the cases apart.
 */
package com.fenbevik.nlmmaster.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.fenbevik.nlmmaster.activity.CustomCaptureActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.FileUtils;

import java.io.File;

public class MediaHandler {

    /**
     * Request codes shared with the activity's callbacks. Photo capture uses
     * REQUEST_CODE_PHOTOGRAPH and the permission prompt uses PERMISSIONS_REQUEST_CODE, while video
     * capture passes the literal 5.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1002;
    public static final int PERMISSIONS_PHONE_REQUEST_CODE = 1003;
    public static final int REQUEST_CODE_ALBUM = 1000;
    public static final int RESULT_CODE_ALBUM = 1001;
    public static final int REQUEST_CODE_PHOTOGRAPH = 1;

    private Activity activity;

    /**
     * Set once per MediaHandler, because the timestamp is taken at construction. Every photo taken
     * through the same instance is written to the same file path.
     */
    private String capturePath = FileUtils.getStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";


    public MediaHandler(Activity activity) {
        this.activity = activity;

    }

    public class ImageCaptureHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction function) {

            Toast.makeText(activity, data, Toast.LENGTH_LONG).show();
            // The camera is launched only when both the camera and the external storage write
            // permission are already granted. Otherwise the permissions are requested, and the
            // page must call again after the user grants them, because nothing here retries the
            // capture.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The file Uri is built through the app's FileProvider with the authority
                    // "<package>.provider", so the camera app can write to this path; a provider
                    // with that authority has to be declared for the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT/*指定照相之后的输出路径*/,
                            FileProvider.getUriForFile(activity
                                    , activity.getApplicationContext()
                                            .getPackageName() + ".provider"
                                    , new File(capturePath)));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    activity.startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH/*启动手机的照相程序*/);
                } else {
                    Toast.makeText(MyApplication.getIns(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            }

            // Replies "1" in every branch, including when permission was only just requested or
            // storage is not mounted. The page therefore learns only that the call was handled.
            function.onCallBack("1");
        }
    }

    public class VideoCaptureHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);//启动手机的录像程序
            activity.startActivityForResult(intent, 5);
            function.onCallBack("1");
        }
    }

    public class ScanQRCodeHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setCaptureActivity(CustomCaptureActivity.class);
            // 设置要扫描的条码类型
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("请对准二维码");
            integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);// 使用后置摄像头
            integrator.setBeepEnabled(false);// 扫描成功的「哔哔」声
            integrator.setBarcodeImageEnabled(true);// 扫完码之后生成二维码的图片
            integrator.initiateScan();// 初始化扫码窗口
            function.onCallBack("1");
        }
    }
}
