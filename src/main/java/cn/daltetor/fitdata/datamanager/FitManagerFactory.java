/*
 * Builds and holds one process-wide instance that owns a data manager and a device manager, each
 * chosen by class name from the "android" object of the FitData.json asset. load constructs the
 * instance, which reads that config, starts the optional third-party SDKs and creates both
 * managers by reflection, then attaches a new FitUser to the data manager. start and the static
 * accessors all read through mInstance, so each needs load to have run first. Calling load again
 * replaces the instance and rebuilds everything.
 */
package cn.daltetor.fitdata.datamanager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.daltetor.comm.FileTools;
import cn.daltetor.comm.ReflectTools;
import cn.daltetor.fitdata.fituser.FitUser;
import cn.daltetor.smartfit.SmartFit;
import cn.daltetor.smartfit.SmartFitManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fit 应用级Manager对象
 */
public class FitManagerFactory {

    //**************************************************************************************
    // 对外接口
    //**************************************************************************************

    /**
     * 加载应用主对象，这个模块包含两个主要部分：数据操作管理模块，与设备通信的适配器
     *
     * 一个完整的数据控制单位，这个函数调用应该在用户登陆之前或者之后
     * @param app
     * @return
     */
    public static boolean load(Context app){
        // Each call builds a fresh instance and replaces the previous one; mInstance is assigned
        // before initFitUser runs because bindFit, called from there, reads the user through
        // mInstance.
        mInstance = new FitManagerFactory(app);
        mInstance.initFitUser(app);
        return true;
    }


    /**
     * 开始设备数据通信模块
     *
     * 必须在load操作之后调用
     *
     * @param app
     * @return
     */
    public static boolean start(Activity app){
        // mInstance is null until load has run, so calling start first fails with a
        // NullPointerException.
        mInstance.defaultFitManager().startBle(app);
        return true;
    }

    /**
     * 返回默认的数据管理操作统一接口
     * @return
     */
    public static FitDataManager defaultDataManager(){
        // Returns the manager created by reflection in the constructor; like the other static
        // accessors it dereferences mInstance without a null check.
        return mInstance.mDataManager;
    }

    /**
     * 返回当前用户
     * @return
     */
    public FitUser currentUser(){
        // Null only when the data manager itself is null; otherwise it is whatever user
        // initFitUser attached.
        return mDataManager == null ? null : mDataManager.currentUser;
    }


    /**
     * 返回默认的硬件操作统一接口
     * @return
     */
    public static SmartFitManager defaultFitManager(){
        return mInstance.mFitManager;
    }

    /**
     * 返回已经连接上的设备对象接口
     * @return
     */
    public static SmartFit currentFitDevice(){
        // Checks for a null device manager before asking it for the connected device, so callers
        // must be ready for null.
        return mInstance.mFitManager == null ? null : mInstance.mFitManager.currentSmartFit();
    }

    /**
     * 专门为了绑定好用户名和FIt的额外接口，是必须存在的，不载依赖与其他的接口
     * @return
     */
    public static boolean bindFit(){
        // Only reports whether a user is attached; nothing is bound here, and initFitUser ignores
        // the returned flag.
        if(mInstance.currentUser() == null){
            Log.d("wei","finish");
            return false;
        }
        return true;
    }


    //**************************************************************************************
    // 协议内部约定
    //**************************************************************************************


    /**
     * JSON 中公共AppID 使用的key，这样可以防止不同第三方服务提供商使用的时候出现参数不一致的情况
     * 这个应该是一个常量的配置
     */
    public static final String LeanCloudAppID= "LeanCloudAppID";
    /**
     * Like LeanCloudAppID, these names are keys that getAppId looks up in mJsonConfig;
     * ShareSDKAppID is used only as a key in mSDKInit.
     */
    public static final String LeanCloudAppKey= "LeanCloudAppKey";
    public static final String ShareSDKAppID = "ShareSDKAppID";
    public static final String BuglyAppID = "BuglyAppID";
    public static final String WeixinAppID = "WeixinAppID";
    public static final String WeixinAppKey = "WeixinAppKey";

    //**************************************************************************************
    // 内部操作
    //**************************************************************************************

    /**
     * 内部的数据管理类, 辅助其他的Manager进行相关的操作
     * 一般第三方服务提供商无需重构这一部分代码
     */
    protected FitDataManager mDataManager = null;

    /**
     * 内部的硬件控制类, 辅助其他的Device Controller进行相关的操作
     * 一般第三方硬件提供商可能需要重构这一部分代码
     */
    protected SmartFitManager mFitManager = null;

    /**
     * 内部提供上下文操作的Context
     */
    protected Context mContext = null;
    /**
     * Single shared instance, set only by load and returned by sharedInstance.
     */
    protected static FitManagerFactory mInstance = null;

    /**
     * mJsonConfig must be read before initSDKs and the class lookups, since both use it. A
     * malformed FitData.json, or one without an "android" key, is logged and gives an empty
     * mJsonConfig, so the SDKs are skipped and the default classes are used.
     */
    public FitManagerFactory(Context app)
    {
        mContext = app;

        // 0. 读取同目录下的FitData.json
        String strJsonConfig = FileTools.getAssetTextFile(app, "FitData.json");
        try {
            // Only the object under "android" is kept; a JSONException here also covers that key
            // being absent.
            mJsonConfig = (JSONObject)new JSONObject(strJsonConfig).get("android");
        } catch (JSONException e) {
            e.printStackTrace();
            // With an empty config every getAppId call returns null, so initSDKs skips every block
            // that needs an id.
            mJsonConfig = new JSONObject();
        }


        //开始初始化SDK的配置
        initSDKs(app);


        // 1. 创建 FitDataManager
        String strFitDataManagerClass = "cn.daltetor.fitdata.datamanager.FitDataManager";
        try {
            // A missing key throws JSONException and leaves the default name in place; a config
            // without "FitDataManager", for example, builds
            // cn.daltetor.fitdata.datamanager.FitDataManager.
            strFitDataManagerClass = mJsonConfig.get("FitDataManager").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The named class is instantiated with the Context and then cast, so a configured class
        // must be FitDataManager or a subclass of it.
        mDataManager = (FitDataManager) ReflectTools.newInstanceWithContext(app, strFitDataManagerClass);

        // 2. 创建 SmartFitManager
        String strSmartFitManagerClass = "cn.daltetor.smartfit.SmartFitManager";
        try {
            strSmartFitManagerClass = mJsonConfig.get("SmartFitManager").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Same lookup and fallback as above, with SmartFitManager as both the default and the
        // required type.
        mFitManager = (SmartFitManager)ReflectTools.newInstanceWithContext(app, strSmartFitManagerClass);

        Log.d("wei","finish");
    }


    /**
     * Set by initFitUser; the same object becomes the data manager's currentUser.
     */
    public FitUser fitUser;
    public void initFitUser(Context app){
        fitUser = new FitUser(app);
        // Needs the mDataManager that the constructor creates, so this must follow construction.
        mDataManager.currentUser = fitUser;

        bindFit();

    }

    //规范化实现

    /**
     * 完成对第三方SDK的初始化
     * @return
     */
    private boolean initSDKs(Context app){
        // Rebuilt on each call; it maps a service key to the boolean returned by that service's
        // reflective init call, and a skipped service has no entry.
        mSDKInit = new HashMap<String, Boolean>();

        // do/while(false) runs once and lets break skip the rest of the block when a required id
        // is missing.
        do
        {
            // 开始CrashReport的统计服务
            String strAppIdBugly = getAppId(BuglyAppID);
            if(strAppIdBugly == null)
                break;

            Object[] args = new Object[3];
            args[0] = app.getApplicationContext();
            args[1] = strAppIdBugly;
            args[2] = false; // true 表示打开调试类型

            // Parameter types must match the target method's signature exactly; Boolean.TYPE
            // stands for a primitive boolean parameter, not java.lang.Boolean.
            Class[] argsClass = new Class[3];
            argsClass[0] = Context.class;
            argsClass[1] = String.class;
            argsClass[2] = Boolean.TYPE;

            boolean result = ReflectTools.invokeStaticMethod("com.tencent.bugly.crashreport.CrashReport", "initCrashReport", args, argsClass);
            mSDKInit.put(BuglyAppID, result);
        }while(false);

        do
        {

            //开始云数据服务的配置与操作
            String strAppIdLeanCloud = getAppId(LeanCloudAppID);
            String strAppKeyLeanCloud = getAppId(LeanCloudAppKey);

            // The id and the key must both be present; if either is missing, LeanCloud is skipped
            // entirely and gets no entry in mSDKInit.
            if(strAppIdLeanCloud == null || strAppKeyLeanCloud == null)
                break;

            Object[] args = new Object[3];
            // Passes the given Context as is, whereas the Bugly block passes its application
            // context.
            args[0] = app;
            args[1] = strAppIdLeanCloud;
            args[2] = strAppKeyLeanCloud;
            Class[] argsClass = new Class[3];
            argsClass[0] = Context.class;
            argsClass[1] = String.class;
            argsClass[2] = String.class;

            boolean result = ReflectTools.invokeStaticMethod("com.avos.avoscloud.AVOSCloud", "initialize", args, argsClass);
            mSDKInit.put(LeanCloudAppID, result);
        }while(false);

        // 开始第三方登陆功能(ShareSDK的初始化)
        {
            String strWeixinAppID = getAppId(WeixinAppID);
            String strWeixinAppKey = getAppId(WeixinAppKey);

            // 1. 存在ShareSDK.xml配置时初始化ShareSDK
            String strXML = FileTools.getAssetTextFile(app, "ShareSDK.xml");
            // ShareSDK is started only when the ShareSDK.xml asset text is non-empty, and its
            // result is stored under ShareSDKAppID.
            if(strXML.length() > 0)
            {
                Object[] args = new Object[1];
                args[0] = app;
                Class[] argsClass = new Class[1];
                argsClass[0] = Context.class;

                boolean result = ReflectTools.invokeStaticMethod("cn.sharesdk.framework.ShareSDK", "initSDK", args, argsClass);
                mSDKInit.put(ShareSDKAppID, result);
            }
        }

        // Always true; the outcome for each service is recorded only in mSDKInit.
        return true;
    }

    /**
     * 内部的JSON对象，用于读取配置的JSON 文件用的当前App内的配置文件FitData.json
     */
    public JSONObject  mJsonConfig;

    /**
     * 已经初始化的SDK服务记录
     */
    protected HashMap<String, Boolean> mSDKInit;

    /**
     * Returns the config value as text, so {"BuglyAppID": 123} gives "123", or null when the key
     * is absent, because JSONObject.get throws and the exception is only logged.
     */
    public String getAppId(String strTitle) {
        String strResult = null;
        try {
            strResult = mJsonConfig.get(strTitle).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * 返回唯一的操作对象
     * @return
     */
    public static FitManagerFactory sharedInstance()
    {
        // Null until load has been called.
        return mInstance;
    }
}
