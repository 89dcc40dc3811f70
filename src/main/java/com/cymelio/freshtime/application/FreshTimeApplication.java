/*
 * Sets up the app's shared libraries once per process, before any screen is shown. It loads two
 * fit-data managers, starts Fresco with a default pipeline, and registers WeChat and QQ share
 * credentials. It starts Bugtags for the market build flavor only, then initializes the photo
 * picker and the image loader. Last, it registers an ActivityHelper for activity lifecycle
 * callbacks and stores the instance statically so getActivityHelper can reach that helper.
 */
package com.cymelio.freshtime.application;

import android.app.Application;
import android.util.Log;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.bugtags.library.Bugtags;
import com.cymelio.freshtime.BuildConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lling.photopicker.CamApplication;
import com.cymelio.freshtime.ui.health.imageloader.UniversalAndroidImageLoader;
import com.cymelio.freshtime.view.slideback.ActivityHelper;
import com.umeng.socialize.PlatformConfig;

public class FreshTimeApplication extends Application {
    /**
     * Application 全局变量
     */
    private static FreshTimeApplication sMyApplication;
    private ActivityHelper mActivityHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        FitManagerFactory.load(this);

        //初始化 Fresco
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .build();
        Fresco.initialize(this, config);

        //初始化微信和qq的appid
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey

        // 构建渠道固定为 store
        if (BuildConfig.FLAVOR.equals("store")){
            Log.d("wei", "FLAVOR store");
        } else if (BuildConfig.FLAVOR.equals("market")){
            // Bugtags starts only in this branch; a flavor other than store or market skips both
            // logs and Bugtags.
            Log.d("wei", "FLAVOR market");
            //初始化 bugtag
            Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 2);
        }

        CamApplication.init(this);
        UniversalAndroidImageLoader.init(getApplicationContext());
        com.belvovan.uikidata.datamanager.FitManagerFactory.load(this);

        mActivityHelper = new ActivityHelper();
        // Registered here because Application.onCreate runs before any activity is created, so the
        // helper receives every activity's lifecycle events.
        registerActivityLifecycleCallbacks(mActivityHelper);

        sMyApplication = this;
    }

    /**
     * 获取ActivityHelper
     * @return ActivityHelper
     */
    public static ActivityHelper getActivityHelper(){
        // Valid only after onCreate has finished; before that sMyApplication is null and this
        // throws NullPointerException.
        return sMyApplication.mActivityHelper;
    }
}
