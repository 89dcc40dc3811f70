package com.cymelio.freshtime.ui.status;

import android.app.Application;

import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVOSCloud;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/** What the app start does for the cloud screens: Fresco as it loads under Robolectric, the cloud store and the user. */
public class CloudTestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        AVOSCloud.initialize(this, "id", "key");
        new FitUser(this).init();
        FitUser.exUserInfo = null;
    }
}
