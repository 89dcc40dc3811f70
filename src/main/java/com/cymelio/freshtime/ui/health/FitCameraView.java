/*
 * Compound layout that wraps a FitCamera preview with switch, shutter, album and close buttons
 * plus a status text. Construction inflates the layout and wires each button to FitCamera or to
 * the hosting activity. It installs a callback that refreshes the album thumbnail after each photo
 * and turns a camera build failure into a CAMERA_OPEN_FAIL broadcast. It then shows the newest
 * file in the uikidcim directory as the starting thumbnail. lastPicPath is shared by the callback,
 * the thumbnail loader and the album button, which opens the album only once a path is known.
 */
package com.cymelio.freshtime.ui.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.ImageTools;

import com.cymelio.freshtime.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FitCameraView extends RelativeLayout {
    private Context context;
    private FitCamera fitCamera;
    private ImageView switchCameraButton;
    private ImageView takePhotoButton;
    private ImageView albumsButton;
    private ImageView closeButton;
    private TextView waitTimeText;
    /**
     * Holds the newest known photo path; it stays empty when no photo is found or taken, which
     * keeps the album button inert.
     */
    private String lastPicPath = "";
    private final static String TAG = "FitCameraView";
    /**
     * Broadcast on camera build failure and received by FitCameraActivity, which then closes
     * itself.
     */
    public final static String CAMERA_OPEN_FAIL = "UikiWatch.camera.open.fail";

    /**
     * Every constructor stores the context before initView, because initView inflates with it and
     * the album button and failure broadcast use it.
     */
    public FitCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public FitCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FitCameraView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Set listener to watch camera status.
     */
    public void setFitCameraListener(FitCamera.FitCameraCallback fitCameraListener) {
        // Passes straight through to FitCamera, where initView also installs a callback.
        fitCamera.setFitCameraListener(fitCameraListener);
    }

    /**
     * Add fit camera view layout.
     */
    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.fit_camera, this, true);
        //初始化拍摄界面
        fitCamera = (FitCamera) findViewById(R.id.fitcamera);
        //切换前后摄像头
        switchCameraButton = (ImageView) findViewById(R.id.camera_switch);
        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fitCamera.checkCamera();
            }
        });
        //拍摄
        takePhotoButton = (ImageView) findViewById(R.id.button_take_shoot);
        takePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fitCamera.takePhotoShoot();
            }
        });
        //打开相册
        albumsButton = (ImageView) findViewById(R.id.pic_dcim);
        albumsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"lastPicPath:"+lastPicPath);
                // Opens the album only after the directory scan or a finished shot has set a path.
                if(!lastPicPath.equals("")){
                    Intent intent = new Intent();
                    intent.setClass(context, FitAlbumsActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        //拍照结果与打开失败回调
        fitCamera.setFitCameraListener(new FitCamera.FitCameraCallback() {
            @Override
            public void onThumbnailResult(String filePath) {
                Log.d(TAG,"filePath:"+filePath);
                lastPicPath = filePath;
                // Decodes a reduced bitmap, with 120 by 120 as the requested size, rather than
                // loading the full photo into the button.
                Bitmap bitmapPreView = ImageTools.decodeSampledBitmapFromFd(lastPicPath,120,120);
                albumsButton.setImageBitmap(bitmapPreView);
            }

            @Override
            public void onBuildFailResult() {
                Log.d(TAG,"发送open fail广播");
                // Sent through the context as an ordinary broadcast, so FitCameraActivity's
                // registered receiver picks it up.
                Intent intent = new Intent(CAMERA_OPEN_FAIL);
                context.sendBroadcast(intent);
            }
        });

        closeButton = (ImageView) findViewById(R.id.camera_close);
        // Casting getContext to Activity requires the view to be hosted directly in an activity;
        // any other context throws ClassCastException on tap.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        waitTimeText = (TextView) findViewById(R.id.wait_time);

        initPreViewPic();
    }

    public void initPreViewPic(){
        //获取本地拍摄的最后一张照片
        final String filePath = String.valueOf(Environment.getExternalStorageDirectory() + "/uikidcim/");
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdir();
        }
        File[] files = f.listFiles();
        if (files != null) {
            // Sorts by lastModified, oldest first. For example, files modified at 100 and 200 stay
            // in that order, so the last element is the newest. Returning the sign of the long
            // difference avoids the overflow a cast to int could cause.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    long diff = file1.lastModified() - file2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }

                public boolean equals(Object obj) {
                    return true;
                }
            });
        }

        // listFiles returns null when the directory can't be listed, for example if mkdir failed.
        // That case and an empty directory both fall back to the default picture icon.
        if(files != null && files.length > 0){
            int pos = files.length-1;
            lastPicPath = files[pos].toString();
            Bitmap bitmapPreView = ImageTools.decodeSampledBitmapFromFd(lastPicPath,120,120);
            albumsButton.setImageBitmap(bitmapPreView);
        }else{
            albumsButton.setImageDrawable(getResources().getDrawable(R.drawable.picture));
        }
    }


    /**
     * Take a shoot.
     */
    public void takePhotoShoot() {
        fitCamera.takePhotoShoot();
    }

    /**
     * setWaitTime and clearWaitTime bracket the one-second delay that FitCameraActivity waits
     * before shooting.
     */
    public void setWaitTime(){
        waitTimeText.setText("1s");
    }

    public void clearWaitTime(){
        waitTimeText.setText("");
    }

    /**
     * Shows a waiting-for-watch status; getActivie replaces it with a watch-connected status.
     */
    public void waitActivie(){
        waitTimeText.setText("等待手表连接");
    }

    public void getActivie(){
        waitTimeText.setText("手表已连接");
    }

    /**
     * Opens one photo in a viewer through the media scanner. The constructor connects,
     * onMediaScannerConnected scans the file, and onScanCompleted starts an ACTION_VIEW on the
     * resulting uri and disconnects. Each step depends on the previous callback.
     */
    public class PictureScanner implements MediaScannerConnection.MediaScannerConnectionClient{
        private MediaScannerConnection mMs;
        private File mFile;
        private String path;
        private Context context;
        File[] allFiles;
        public PictureScanner(Context context,String path){
            this.path = path;
            String directoryPath;
            directoryPath = Environment.getExternalStorageDirectory() + "/uikidcim/";
            File folder = new File(directoryPath);
            allFiles  = folder.listFiles();
            // Connects only when uikidcim holds at least one file; otherwise mMs stays null and
            // neither callback fires.
            if(allFiles != null && allFiles.length != 0){
                this.context = context;
                mFile = new File(path);
                Log.d(TAG,"path:" + path);
                mMs = new MediaScannerConnection(context, this);
                mMs.connect();
            }
            Log.d(TAG,"PictureScanner size 0");
        }

        @Override
        public void onMediaScannerConnected() {
            Log.d(TAG,"onMediaScannerConnected:"+ mFile.getAbsolutePath());
            // Passing null as the mime type lets the scanner infer it from the file.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path2, Uri uri) {
            Log.d(TAG,"path2:"+path2+" "+ uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Uses the context given to the constructor, which the connection branch stores before
            // connecting.
            context.startActivity(intent);
            // Disconnecting after the viewer starts releases the scanner connection opened in the
            // constructor.
            mMs.disconnect();
        }
    }
}
