/*
 * Custom SurfaceView that previews the device camera, takes still photos and saves them as JPEG
 * files in the uikidcim folder on external storage. The surface callbacks own the camera's
 * lifetime: surfaceCreated opens it and applies parameters, surfaceChanged starts the preview, and
 * surfaceDestroyed stops and releases it. takePhotoShoot blocks further shots and shows a progress
 * dialog until the jpeg callback has saved the file, reported its path through FitCameraCallback
 * and restarted the preview. setCameraParams is reapplied after each open, camera switch and shot.
 */
package com.cymelio.freshtime.ui.health;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.dialog.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FitCamera extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private Context mContext;

    private Camera mCamera;
    private SurfaceHolder holder;
    private Camera.Parameters parameters = null;

    /**
     * Decides both which way checkCamera switches and which JPEG rotation setCameraParams applies.
     */
    private int cameraPosition = 0;//0代表前置摄像头，1代表后置摄像头

    private int mScreenWidth;       //获取手机的宽度
    private int mScreenHeight;      //获取手机的高度
    /**
     * Cleared in takePhotoShoot and set again only in the jpeg callback, so taps during a capture
     * are ignored instead of calling takePicture a second time.
     */
    private boolean enableTakeShoot = true;
    private MyProgressDialog myProgressDialog;
    // 拍照瞬间调用
    private Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    // 获得没有压缩过的图片数据
    private Camera.PictureCallback raw = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    // 创建jpeg图片回调数据对象
    private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d("wei","存照片");
            // If saving throws, path stays empty and onThumbnailResult still receives it, so
            // listeners get an empty string rather than no call.
            String path = "";
            try {
                path = saveToSDCard(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myProgressDialog.dismiss();
            enableTakeShoot = true;
            Log.d("wei", "完成:" + path);
            if (fitCameraCallback != null) {
                fitCameraCallback.onThumbnailResult(path);
            }
            // Parameters are applied again and the preview restarted because the camera stops
            // previewing after takePicture; without this the preview would not resume.
            setCameraParams();
            mCamera.startPreview();
        }
    };

    private FitCameraCallback fitCameraCallback;

    public FitCamera(Context context) {
        super(context);
        this.mContext = context;
        getScreenMetrics(context);
        initView();
    }

    public FitCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        getScreenMetrics(context);
        initView();
    }

    public FitCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        getScreenMetrics(context);
        initView();
    }

    /**
     * 获取屏幕宽高
     *
     * @param context
     */
    private void getScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    /**
     * 拍照
     */
    public void takePhotoShoot() {

        if (enableTakeShoot) {
            myProgressDialog.show();
            enableTakeShoot = false;
            mCamera.takePicture(shutter, raw, jpeg);
        }
    }

    private void initView() {
        myProgressDialog = new MyProgressDialog(mContext, R.style.myDialogTheme);

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        holder.setKeepScreenOn(true);
        // The surface buffer is fixed to the full screen pixel size that getScreenMetrics reads in
        // every constructor.
        holder.setFixedSize(mScreenWidth, mScreenHeight);
    }

    /**
     * Walks the camera list and reopens the first camera facing the other way: with cameraPosition
     * 1 it opens the first front-facing camera and sets 0, otherwise the first back-facing one and
     * sets 1. The old camera is stopped and released before the new one is opened. If no camera
     * faces the other way, the loop ends with the current camera untouched.
     */
    public void checkCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {

            Camera.getCameraInfo(i, cameraInfo);

            if (cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    try {

                        mCamera = Camera.open(i);
                        mCamera.setPreviewDisplay(holder);
                        cameraPosition = 0;
                        setCameraParams();
                        mCamera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            } else {
                //现在是前置，变更为后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    try {

                        mCamera = Camera.open(i);
                        mCamera.setPreviewDisplay(holder);
                        cameraPosition = 1;
                        setCameraParams();
                        mCamera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 设置摄像头为竖屏
     */
    private void setCameraParams() {
        parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        Camera.Size picSize = getProperSize(pictureSizeList, ((float) mScreenHeight / mScreenWidth));
        // Falls back to the camera's current picture size when no size is chosen; the preview size
        // below is simply left as it is in that case.
        if (null == picSize) {
            picSize = parameters.getPictureSize();
        }
        parameters.setPictureSize(picSize.width, picSize.height);
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        picSize = getProperSize(previewSizeList, ((float) mScreenHeight / mScreenWidth));
        if (null != picSize)
            parameters.setPreviewSize(picSize.width, picSize.height);

        // JPEG rotation is 270 degrees while cameraPosition is 0 and 90 otherwise, while the
        // display orientation below is always 90.
        if (cameraPosition == 0) {
            parameters.setRotation(270);
        } else {
            parameters.setRotation(90);
        }
        parameters.setJpegQuality(100);

        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.
                FOCUS_MODE_CONTINUOUS_PICTURE)) {
            Log.d("wei","getSupportedFocusModes");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // None of the changes above take effect until the single setParameters call at the end.
        mCamera.cancelAutoFocus();
        mCamera.setDisplayOrientation(90);

        mCamera.setParameters(parameters);
    }

    private Camera.Size getProperSize(List<Camera.Size> pictureSizeList, float screenRatio) {
        Camera.Size result;
        // Takes whichever end of the list has the larger width, so it works whether sizes are
        // listed ascending or descending: widths 4000 first and 640 last give the 4000 entry. Both
        // ends are read, so an empty list throws.
        if (pictureSizeList.get(0).width > pictureSizeList.get(pictureSizeList.size() - 1).width) {
            result = pictureSizeList.get(0);
        }else{
            result = pictureSizeList.get(pictureSizeList.size() - 1);
        }
        Log.d("wei","result:"+ result.width +" "+result.height);
        return result;
    }

    public String saveToSDCard(byte[] data) throws IOException {
        Date date = new Date();
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is the capture time to the second; two shots in the same second get one name,
        // and the later write replaces the earlier file.
        String filename = sim.format(date) + ".jpg";

        File fileFolder = new File(Environment.getExternalStorageDirectory() + "/uikidcim/");
        if (!fileFolder.exists()) {
            // mkdir creates only this last folder level under the external storage root.
            fileFolder.mkdir();
        }
        File jpgFile = new File(fileFolder, filename);
        FileOutputStream outputStream = new FileOutputStream(jpgFile);
        outputStream.write(data);
        outputStream.close();
        // This full path is what the jpeg callback passes to onThumbnailResult.
        return jpgFile.toString();
    }

    public interface FitCameraCallback {

        void onThumbnailResult(String path);

        void onBuildFailResult();
    }

    public void setFitCameraListener(FitCameraCallback fitCameraCallback) {
        this.fitCameraCallback = fitCameraCallback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.d("wei", "onAutoFocus success");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens only when no camera is held, so a surface recreated while a camera is still open
        // keeps it. Camera id 1 is opened directly, and any failure in opening or setup is
        // reported through onBuildFailResult.
        if(mCamera==null){
            Log.d("wei","surfaceCreated");
            try {
                Log.d("wei","mCamera = Camera.open(1);");
                mCamera = Camera.open(1);
                setCameraParams();
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("wei", "mCamera e.printStackTrace ggg");
                if (fitCameraCallback != null) {
                    fitCameraCallback.onBuildFailResult();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Failures, including mCamera being null after a failed open, are logged and
            // swallowed.
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wei", "mCamera e.printStackTrace surfaceChanged");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Setting the field to null lets surfaceCreated open a camera again the next time the
            // surface appears; any exception here is ignored.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
        }
    }
}
