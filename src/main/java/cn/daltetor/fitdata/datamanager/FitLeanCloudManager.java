/*
 * Wraps the LeanCloud (AVOSCloud) SDK for the app's accounts and its social feed. It handles
 * phone-and-password login and sign-up with SMS code helpers, WeChat and QQ login through Umeng
 * OAuth, and profile fields. It also reads and writes UiKiStatus posts with their UiKiComment
 * comments and UiKiLike likes, uploads files, and looks up hardware version rows. Most methods
 * start a background SDK call, return true at once, and report later through a
 * FitLeanCloudManagerCallback listener. A successful login stores the AVUser in FitUser.exUserInfo
 * and FitUser.currentFitUser, and later post, comment and profile calls read them from there. Feed
 * rows are flattened into maps with fixed keys, and those maps are cached as a JSON array under
 * "statuskey" so getStatusFromCache can rebuild them without network access.
 */
package cn.daltetor.fitdata.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.cache.CacheManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Apart from the constructor, every member is static, so callers use it through the class name.
 * Creating an instance matters mainly because it sets mShareAPI.
 */
public class FitLeanCloudManager {
    private Context context;
    public AVUser leanCloudCurrentUser;
    /**
     * Shared by the query methods. Each one builds a fresh query, stores it here and starts it, so
     * a later call replaces the reference held by an earlier one.
     */
    private static AVQuery<AVObject> avObjectAVQuery;
    /**
     * Each status method assigns a new list here. A caller still holding an earlier reference
     * keeps the old contents. updateAVStatus and loadMoreAVStatus give their callback a list of
     * its own instead, so a call made before their query answers cannot add to it.
     */
    public static List<Map<String, Object>> list;
    /**
     * Umeng share and auth handle. It is set by the constructor and again by each third-party
     * login method, and onActivityResult forwards only when it is not null.
     */
    public static UMShareAPI mShareAPI = null;
    /**
     * Takes any Context. It is passed straight to Umeng and is also stored in the context field.
     */
    public FitLeanCloudManager(Context context) {
        this.context = context;
        initFitLeanCloudManager(context);
    }
    private void initFitLeanCloudManager(Context context) {
        // A query with no class name. Every query method replaces it before use, so it is never
        // run as it stands.
        avObjectAVQuery = new AVQuery<AVObject>();
        mShareAPI =UMShareAPI.get(context);

    }
    /**
     * userName is a mobile phone number, because it goes to loginByMobilePhoneNumberInBackground.
     * The returned true only means the request was started; the real outcome arrives through
     * callback.onLoginResult.
     */
    public static boolean login(final String userName, final String password, final FitLeanCloudManagerCallback.LoginCallBack<FitUser> callback) {
        //密码登录
        AVUser.loginByMobilePhoneNumberInBackground(userName, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    //登录成功
                    FitUser.exUserInfo = avUser;
                    // Both FitUser holders are filled before the callback fires, so code in
                    // onLoginResult can already read the logged-in user from FitUser.
                    FitUser.currentFitUser.setAVUserInfo(avUser);
                    callback.onLoginResult(avUser, null);
                } else {
                    //登录失败
                    Log.e("kiro", e.getMessage());
                    // On failure the listener gets a null user plus the SDK's exception, the same
                    // shape the other login paths use.
                    callback.onLoginResult(null, e);
                }
            }
        });
        return true;
    }

    /**
     * Only sends a WeChat authorization request with scope snsapi_userinfo. The reply is not
     * handled in this class; the WeChat SDK returns it to the app's response handler together with
     * the state string set below, which lets the receiver match it to this request.
     */
    public static boolean loginByWeixin(IWXAPI api,JSONObject userInfoJsonObject){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "freshtime.weixin.login";
        api.sendReq(req);
        return true;
    }
    /**
     * Two steps: Umeng OAuth against WeChat first, then a LeanCloud login with the returned token.
     * The callback fires once both steps finish, or with a null user and the error when the
     * authorization fails or is canceled.
     */
    public static boolean loginByWeixin(final Activity activity, final Context context, final FitLeanCloudManagerCallback.LoginCallBack<FitUser> callback) {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        // Refreshing mShareAPI keeps onActivityResult pointed at the Umeng instance that runs this
        // authorization. The calling Activity must forward its activity results there for the flow
        // to finish.
        mShareAPI = UMShareAPI.get(context);

        mShareAPI.doOauthVerify(activity, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                // Builds LeanCloud auth data from Umeng's result map using the keys access_token,
                // expires_in and openid. "weixin" names the provider on the LeanCloud side. A key
                // missing from the map is passed on as null.
                AVUser.AVThirdPartyUserAuth auth = new AVUser.AVThirdPartyUserAuth(
                        data.get("access_token"),
                        data.get("expires_in"),
                        "weixin",
                        data.get("openid"));
                // Second step: logs into the LeanCloud user bound to this WeChat identity. Its
                // result, not the Umeng result, is what reaches the caller's listener.
                AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        if(e==null){
                            //登录成功
                            FitUser.exUserInfo = user;
                            FitUser.currentFitUser.setAVUserInfo(user);
                            callback.onLoginResult(user,null);
                            Log.d("kiro", "恭喜你，已经和我们的 AVUser 绑定成功");
                            // 当前用户已经和第三方账号授权的数据绑定了
                        }else{
                            e.printStackTrace();
                            callback.onLoginResult(null,e);
                        }
                    }
                });

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Umeng failures are wrapped in an AVException with OTHER_CAUSE, so a listener
                // only ever handles one error type whichever step failed.
                callback.onLoginResult(null, new AVException(AVException.OTHER_CAUSE, throwable.getMessage()));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callback.onLoginResult(null, new AVException(AVException.OTHER_CAUSE, "Authorization canceled"));
            }
        });
        return true;
    }
    /**
     * Parameterless overload. It does nothing and is the only login method here that returns
     * false.
     */
    public static boolean loginByWeixin() {
        return false;
    }

    /**
     * Same two-step flow as the WeChat overload: Umeng authorization for QQ, then a LeanCloud
     * login with provider name "qq". Cancel and error are reported to the listener the same way.
     */
    public static boolean loginByQQ(final Activity activity, final Context context, final FitLeanCloudManagerCallback.LoginCallBack<FitUser> callback) {
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        mShareAPI = UMShareAPI.get(context);
        mShareAPI.doOauthVerify(activity, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                Log.d("kiro", "onComplete");
                // Same map keys as the WeChat path; only the provider name differs.
                AVUser.AVThirdPartyUserAuth auth = new AVUser.AVThirdPartyUserAuth(
                        data.get("access_token"),
                        data.get("expires_in"),
                        "qq",
                        data.get("openid"));
                AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        if(e==null){
                            //登录成功
                            FitUser.exUserInfo = user;
                            FitUser.currentFitUser.setAVUserInfo(user);
                            callback.onLoginResult(user,null);
                            Log.d("kiro", "恭喜你，已经和我们的 AVUser 绑定成功");
                            // 当前用户已经和第三方账号授权的数据绑定了
                        }else{
                            e.printStackTrace();
                            callback.onLoginResult(null,e);
                        }
                    }
                });

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                callback.onLoginResult(null, new AVException(AVException.OTHER_CAUSE, throwable.getMessage()));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callback.onLoginResult(null, new AVException(AVException.OTHER_CAUSE, "Authorization canceled"));
            }
        });
                return true;
    }
    /**
     * Reads a field straight from the AVUser stored at login. A successful login must have set
     * FitUser.exUserInfo first; otherwise the cast yields null and get throws.
     */
    public static Object getUserInfo(String key) {
        AVUser currentUser = (AVUser) FitUser.exUserInfo;
        return currentUser.get(key);
    }


    /**
     * Must be called from the host Activity's onActivityResult while a WeChat or QQ login is
     * running. Umeng completes the authorization from that result. The return value is always
     * true.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(mShareAPI!=null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * Asks LeanCloud to send a verification SMS to phoneNumber. The listener only learns success
     * or failure; the error detail goes only to the log.
     */
    public static boolean sendSMSCode(final String phoneNumber, final FitLeanCloudManagerCallback.SendSMSCodeCallback<FitUser> callback) {
        AVOSCloud.requestSMSCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException pE) {
                if (pE != null) {
                    callback.onSMSResult(false);
                    Log.d("kiro", "fail:" + pE.toString());
                } else {
                    callback.onSMSResult(true);
                }
            }
        });
        return true;
    }

    /**
     * Note the argument order: the code comes first, then the phone number. The exception is
     * dropped, so the listener gets only true or false.
     */
    public static boolean verifySMSCode(String smsCode, String phoneNumber, final FitLeanCloudManagerCallback.VerifySMSCodeCallback<FitUser> callback) {
        AVOSCloud.verifyCodeInBackground(smsCode, phoneNumber,
                new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            callback.onSMSResult(true);

                        } else {
                            callback.onSMSResult(false);

                        }
                    }
                });
        return true;
    }

    /**
     * The username and the mobile number are both set from userName. That is why the phone-number
     * login after sign-up can reuse the same string. A failure in either step reaches the callback
     * with a null user and the error.
     */
    public static boolean register(final String userName, final String password, final FitLeanCloudManagerCallback.LoginCallBack<FitUser> callback) {
        AVUser user = new AVUser();
        //设置用户
        user.setUsername("" +userName);
        //设置手机
        user.setMobilePhoneNumber(userName);
        //设置密码
        user.setPassword(password);
        //注册到云端
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    // The sign-up worked, so the same phone number and password now log in. The
                    // listener is called from this inner login, not from the sign-up, so a caller
                    // gets one result either way.
                    AVUser.loginByMobilePhoneNumberInBackground(userName, password, new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if(e == null){
                                // A new user has no HeadImage yet: "" means no avatar.
                                FitUser.exUserInfo = avUser;
                                // Unlike the other login paths, only HeadImage is copied into
                                // currentFitUser here, not the whole AVUser.
                                FitUser.currentFitUser.setStringProperty("HeadImage",avUser.get("HeadImage") == null ? "" : avUser.get("HeadImage").toString());
                                callback.onLoginResult(avUser,null);
                            }else{
                                Log.d("kiro",e.toString());
                                callback.onLoginResult(null,e);
                            }
                        }
                    });
                    // Logged as soon as the inner login starts, before that login has answered.
                    Log.d("kiro","注册成功");
                }else{
                    Log.d("kiro",e.toString());
                    callback.onLoginResult(null,e);
                }
            }
        });
        return true;
    }

    /**
     * The map must hold Integer values under weight, height, age and gender. The (int) casts unbox
     * them, so a missing key or another number type throws before anything is stored. The local
     * FitUser is updated first and synchronously, so getAVUserInfo shows the new values even if no
     * user is logged in or the save never finishes.
     */
    public static boolean sendAVUserInfo(Map<String,Object> userInfoMap) {
        final int weight = (int)userInfoMap.get("weight");
        final int height = (int)userInfoMap.get("height");
        final int age = (int)userInfoMap.get("age");
        final int gender = (int)userInfoMap.get("gender");

        FitUser.currentFitUser.setIntProperty("weight",weight);
        FitUser.currentFitUser.setIntProperty("height",height);
        FitUser.currentFitUser.setIntProperty("age",age);
        FitUser.currentFitUser.setIntProperty("gender",gender);

        // The server copy is updated only when the SDK has a current user. Without one, the values
        // stay local.
        final AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            user.put("weight",weight);
            user.put("height",height);
            user.put("age",age);
            user.put("gender",gender);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // Runs on both success and failure of the save. Either way it copies the
                    // AVUser, with the values just put, back into currentFitUser.
                    FitUser.currentFitUser.setAVUserInfo(user);
                }
            });
        }

        return true;
    }
    /**
     * Reads the local FitUser values, not the server, and returns a new map with the same four
     * keys that sendAVUserInfo expects.
     */
    public static Map<String,Object> getAVUserInfo() {
        Map<String,Object> userInfoMap = new HashMap<String, Object>();
        userInfoMap.put("weight", FitUser.currentFitUser.getIntPerperty("weight"));
        userInfoMap.put("height", FitUser.currentFitUser.getIntPerperty("height"));
        userInfoMap.put("age", FitUser.currentFitUser.getIntPerperty("age"));
        userInfoMap.put("gender", FitUser.currentFitUser.getIntPerperty("gender"));
        return userInfoMap;
    }

    public static String currentAVUserHeadImageUrl(Context context) {
        String headImageUrl;
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            if(AVUser.getCurrentUser().get("HeadImage")!=null){
                headImageUrl = AVUser.getCurrentUser().get("HeadImage").toString();
            }else{
                headImageUrl =
                        "asset://" +
                                context.getPackageName() +
                                "/my_head_temp.png";
            }

        } else {
            Log.d("kiro", "avUser null");
            headImageUrl = "asset://" +
                    context.getPackageName() +
                    "/my_head_temp.png";

        }
        return headImageUrl;
    }

    /**
     * Loads the 10 newest UiKiStatus rows. include("source") fetches each author's AVUser in the
     * same request, so nickName and HeadImage can be read without a second query. Each row becomes
     * one map; statusid and obid both hold the objectId. These maps have no address key, unlike
     * the cache methods.
     */
    public static boolean getAVStatusList(final FitLeanCloudManagerCallback.StatusListCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.setLimit(10);
        avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avList, AVException avException) {
                // The static list is replaced even when the query fails. On failure the listener
                // gets null and the exception instead of the list.
                list = new ArrayList<Map<String, Object>>();
                if(avException == null){
                    for (int index = 0; index < avList.size(); index++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("text", avList.get(index).get("message"));
                        map.put("imgurl", avList.get(index).get("image"));
                        // The timestamp is stored as DateTools.formatDate text, not as a Date, so
                        // the maps can go through JSON and the cache unchanged.
                        map.put("date", DateTools.formatDate(avList.get(index).getCreatedAt()));
                        map.put("statusid",avList.get(index).getObjectId());
                        map.put("obid",avList.get(index).getObjectId());
                        map.put("commentcount",avList.get(index).get("comments"));
                        map.put("likecount",avList.get(index).get("likes"));
                        AVUser user =(AVUser)avList.get(index).get("source");
                        map.put("userid",user.getObjectId());
                        map.put("headimageurl",user.get("HeadImage"));
                        if(user.get("nickName")!=null){
                            map.put("username",user.get("nickName"));
                        }else{
                            // A single space stands for a missing nickname, so views never get
                            // null under username.
                            map.put("username"," ");
                        }
                        list.add(map);
                    }
                    callBack.onStatusResult(list,null);
                }else{
                    callBack.onStatusResult(null,avException);
                }
            }
        });
        return true;
    }

    /**
     * Fetches every status strictly newer than date, newest first, with no limit. When date is the
     * creation time of the newest row on screen, only posts created after it come back.
     */
    public static boolean updateAVStatus(Date date,final FitLeanCloudManagerCallback.StatusListCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.whereGreaterThan("createdAt",date);
        avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avList, AVException avException) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                if(avException == null){
                    // The callback is called when at least one row comes back.
                    if(avList.size()>0){
                        for (int index = 0; index < avList.size(); index++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("text", avList.get(index).get("message"));
                            map.put("imgurl", avList.get(index).get("image"));
                            map.put("date", DateTools.formatDate(avList.get(index).getCreatedAt()));
                            map.put("statusid",avList.get(index).getObjectId());
                            map.put("obid",avList.get(index).getObjectId());
                            map.put("commentcount",avList.get(index).get("comments"));
                            map.put("likecount",avList.get(index).get("likes"));
                            AVUser user =(AVUser)avList.get(index).get("source");
                            map.put("userid",user.getObjectId());
                            map.put("headimageurl",user.get("HeadImage"));
                            if(user.get("nickName")!=null){
                               map.put("username",user.get("nickName"));
                            }else{
                                map.put("username"," ");
                            }
                            list.add(map);
                        }
                        callBack.onStatusResult(list,null);
                    }
                }else{
                    callBack.onStatusResult(null,avException);
                }
            }
        });
        return true;
    }

    /**
     * Pages backwards: up to 6 rows strictly older than date, newest first. When date is the
     * creation time of the oldest row shown, the next 6 come back; fewer than 6 means the older
     * end was reached. Unlike the refresh methods, each map also carries address, with " " when
     * unset.
     */
    public static boolean loadMoreAVStatus(Date date, final FitLeanCloudManagerCallback.StatusListCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.whereLessThan("createdAt", date);
        avObjectAVQuery.setLimit(6);
        avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avList, AVException avException) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                if(avException == null){
                    // The callback is called when at least one row comes back.
                    if(avList.size()>0){
                        for (int index = 0; index < avList.size(); index++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("text", avList.get(index).get("message"));
                            if(avList.get(index).get("address")==null){
                                map.put("address", " ");
                            }else{
                                map.put("address", avList.get(index).get("address"));
                            }
                            map.put("imgurl", avList.get(index).get("image"));
                            map.put("date", DateTools.formatDate(avList.get(index).getCreatedAt()));
                            map.put("statusid",avList.get(index).getObjectId());
                            map.put("obid",avList.get(index).getObjectId());
                            map.put("commentcount",avList.get(index).get("comments"));
                            map.put("likecount",avList.get(index).get("likes"));
                            AVUser user =(AVUser)avList.get(index).get("source");
                            map.put("userid",user.getObjectId());
                            map.put("headimageurl",user.get("HeadImage"));
                            if(user.get("nickName")!=null){
                                map.put("username",user.get("nickName"));
                            }else{
                                map.put("username"," ");
                            }
                            list.add(map);
                        }
                        callBack.onStatusResult(list,null);
                    }
                }else{
                    callBack.onStatusResult(null,avException);
                }
            }
        });
        return true;
    }

    /**
     * Runs the query synchronously with find(), so it has to run off the Android main thread.
     * The list is also written to the cache under "statuskey", as the callback version does.
     */
    public static  List<Map<String, Object>> setStatusToCache(Context context){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.setLimit(10);
        // The list is assigned before the query runs. If find() or any row throws, the empty catch
        // hides it: the rows mapped so far are returned and the cache is left as it was.
        list = new ArrayList<Map<String, Object>>();
        try{
            List<AVObject> avList = avObjectAVQuery.find();
            for (int index = 0; index < avList.size(); index++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("text", avList.get(index).get("message"));
                map.put("imgurl", avList.get(index).get("image"));
                map.put("date", DateTools.formatDate(avList.get(index).getCreatedAt()));
                map.put("statusid", avList.get(index).getObjectId());
                map.put("obid", avList.get(index).getObjectId());
                map.put("commentcount", avList.get(index).get("comments"));
                map.put("likecount", avList.get(index).get("likes"));
                AVUser user =(AVUser)avList.get(index).get("source");
                map.put("userid", user.getObjectId());
                map.put("headimageurl", user.get("HeadImage"));
                if(avList.get(index).get("address")==null){
                    map.put("address", " ");
                }else{
                    // Stored as text, matching the address string that getStatusFromCache reads
                    // back.
                    map.put("address", avList.get(index).get("address").toString());
                }
                if(user.get("nickName")!=null){
                    map.put("username", user.get("nickName"));
                }else{
                    map.put("username"," ");
                }
                list.add(map);
            }
            // json-lib turns the list of maps into a JSON array of objects with the same keys,
            // which is the format getStatusFromCache and updateStatusToCache parse.
            new CacheManager(context).setStringToCache(JSONArray.fromObject(list).toString(), "statuskey");

        }catch(Exception e){

        }

        return list;
    }

    /**
     * Async form of the cache refresh. The no-argument listener is called only after a successful
     * query and cache write. A failed query calls nothing, and the try only covers starting the
     * request.
     */
    public static boolean setStatusToCache(final Context context,final FitLeanCloudManagerCallback.StatusListCacheCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.setLimit(10);
        try{
            avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avList, AVException avException) {
                    list = new ArrayList<Map<String, Object>>();
                    if(avException == null){
                        Log.d("kiro", "status list size:"+avList.size());
                        for (int index = 0; index < avList.size(); index++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("text", avList.get(index).get("message"));
                            map.put("imgurl", avList.get(index).get("image"));
                            map.put("date", DateTools.formatDate(avList.get(index).getCreatedAt()));
                            map.put("statusid", avList.get(index).getObjectId());
                            map.put("obid", avList.get(index).getObjectId());
                            map.put("commentcount", avList.get(index).get("comments"));
                            map.put("likecount", avList.get(index).get("likes"));
                            AVUser user =(AVUser)avList.get(index).get("source");
                            // Unlike the other mappers, this one allows a row with no source
                            // author. Such a map simply lacks userid, headimageurl and username.
                            if(user != null){
                                map.put("userid", user.getObjectId());
                                map.put("headimageurl", user.get("HeadImage"));
                                if(user.get("nickName")!=null){
                                    map.put("username", user.get("nickName"));
                                }else{
                                    map.put("username"," ");
                                }
                            }

                            if(avList.get(index).get("address")==null){
                                map.put("address", " ");
                            }else{
                                map.put("address", avList.get(index).get("address").toString());
                            }

                            list.add(map);
                        }
                        JSONArray jsonArray = JSONArray.fromObject(list);
                        CacheManager cm = new CacheManager(context);
                        // The cache is written before the listener is called, so the listener can
                        // call getStatusFromCache and see the new rows.
                        cm.setStringToCache(jsonArray.toString(),"statuskey");
                        callBack.onStatusResult();
                    }
                }
            });
        }catch(Exception e){

        }

        return true;
    }

    /**
     * Rebuilds the feed maps from the JSON cached under "statuskey" without network access,
     * keeping the array order, so 10 cached objects give 10 maps in the same order. It also
     * replaces the static list. The key set includes address, so maps from the cache have one more
     * key than those from getAVStatusList.
     */
    public static List<Map<String, Object>> getStatusFromCache(Context context){
        String jsonkey = "statuskey";
        list = new ArrayList<Map<String, Object>>();
        CacheManager cm = new CacheManager(context);
        String jsonString = cm.getStringFromCache(jsonkey);
        // The cache must hold a JSON array string written by one of the methods here; json-lib
        // raises an exception for text that is not an array.
        JSONArray jsonArray = JSONArray.fromObject(jsonString);
        for(int index = 0;index<jsonArray.size();index++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text",jsonArray.getJSONObject(index).get("text"));
            map.put("imgurl",jsonArray.getJSONObject(index).get("imgurl"));
            map.put("date",jsonArray.getJSONObject(index).get("date"));
            map.put("statusid",jsonArray.getJSONObject(index).get("statusid"));
            map.put("obid",jsonArray.getJSONObject(index).get("obid"));
            map.put("commentcount",jsonArray.getJSONObject(index).get("commentcount"));
            map.put("likecount",jsonArray.getJSONObject(index).get("likecount"));
            map.put("userid",jsonArray.getJSONObject(index).get("userid"));
            map.put("headimageurl",jsonArray.getJSONObject(index).get("headimageurl"));
            map.put("username",jsonArray.getJSONObject(index).get("username"));
            map.put("address",jsonArray.getJSONObject(index).get("address"));
            list.add(map);
        }

        return list;
    }

    /**
     * Blocking: find() performs the network request on the calling thread, so this must run off
     * the main thread. Rows newer than date are put in front of the cached array, keeping the
     * cache newest first. date must not be null, because the log line below calls toString on it.
     */
    public static boolean updateStatusToCache(Date date,Context context){
        String jsonkey = "statuskey";

        avObjectAVQuery = new AVQuery<AVObject>("UiKiStatus").include("source");
        avObjectAVQuery.orderByDescending("createdAt");
        Log.d("kiro", date.toString());
        avObjectAVQuery.whereGreaterThan("createdAt",date);
        CacheManager cm = new CacheManager(context);

        try{
            List<AVObject> avList = avObjectAVQuery.find();
            String jsonString = cm.getStringFromCache(jsonkey);
            // The existing cache is read inside the try. If it cannot be parsed, the catch leaves
            // the cache untouched and the method still returns true.
            JSONArray jsonArray = JSONArray.fromObject(jsonString);
            // Oldest first, each at position 0: results C, B, A (newest first) insert A, B and
            // then C, so the array starts C, B, A followed by the old cache.
            for (int index = avList.size()-1; index >= 0; index--) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("imgurl",avList.get(index).get("image"));
                jsonObject1.put("text",avList.get(index).get("message").toString());
                // Unlike the other mappers, message and address use toString with no fallback. A
                // new row lacking either throws into the catch, and then none of the fetched rows
                // reach the cache.
                jsonObject1.put("address",avList.get(index).get("address").toString());
                jsonObject1.put("date",DateTools.formatDate(avList.get(index).getCreatedAt()));
                jsonObject1.put("statusid",avList.get(index).getObjectId());
                jsonObject1.put("obid",avList.get(index).getObjectId());
                jsonObject1.put("commentcount",avList.get(index).get("comments"));
                jsonObject1.put("likecount",avList.get(index).get("likes"));
                AVUser user =(AVUser)avList.get(index).get("source");
                jsonObject1.put("userid",user.getObjectId());
                jsonObject1.put("headimageurl",user.get("HeadImage"));
                if(user.get("nickName")!=null){
                    jsonObject1.put("username",user.get("nickName"));
                }else{
                    jsonObject1.put("username"," ");
                }

                Log.d("kiro", jsonObject1.toString());
                jsonArray.add(0, jsonObject1);

            }
            // The whole array is written back. No size limit is applied, so the cached array grows
            // with each update.
            cm.setStringToCache(jsonArray.toString(), jsonkey);


        }catch(Exception e){

        }
        return true;
    }

    /**
     * Loads one status by objectId, with its author. The map uses different keys from the feed
     * maps (message, likescount, commentscount), and createdAt stays a Date. The listener is
     * called only on success.
     */
    public static boolean getAVStatus(String statusId,final FitLeanCloudManagerCallback.StatusCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<>("UiKiStatus").include("source");
        avObjectAVQuery.getInBackground(statusId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    AVUser user1 = (AVUser)avObject.get("source");
                    Map<String, Object> data = new HashMap<String, Object>();
                    if(user1.get("nickName")!=null){
                        data.put("username",user1.get("nickName"));
                    }else{
                        data.put("username"," ");
                    }
                    if(avObject.get("message")!=null){
                        data.put("message",avObject.get("message").toString());
                    }else{
                        data.put("message","");
                    }
                    data.put("createdAt",avObject.getCreatedAt());
                    data.put("likescount",avObject.get("likes"));
                    data.put("commentscount",avObject.get("comments"));
                    callBack.onStatusResult(data,null);
                }
            }
        });
        return true;

    }

    /**
     * The image is uploaded first, and the status row is created only after that upload succeeds,
     * so image always holds the uploaded file's URL. Every upload gets the remote name
     * "myimage.png". Without an image (null or empty path) the row is saved at once with no image.
     * The catch covers building the AVFile from the local path; failures inside the callbacks are
     * only logged.
     */
    public static boolean sendAVStatus(final String contentText,final String imgFileUrl,final String address){
        if(imgFileUrl == null || imgFileUrl.isEmpty()){
            // A post without an image is saved at once with a null image field, and no upload is
            // tried.
            saveAVStatusRow(contentText, null, address);
            return true;
        }
        try{
            // The local path must be absolute and readable. If the file cannot be opened, the
            // exception lands in the catch below and no row is created.
            final AVFile avFile = AVFile.withAbsoluteLocalPath("myimage.png",imgFileUrl);
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if(e==null){
                        // getUrl is read inside the save callback, after the upload succeeded, so
                        // the row stores the remote URL and not the local path.
                        saveAVStatusRow(contentText, avFile.getUrl(), address);
                        Log.d("kiro", "file save sucess");
                    }else{
                        Log.d("kiro", e.toString());
                    }
                }
            });
        }catch (Exception e){
            Log.d("kiro", e.toString());
        }


        return true;
    }

    /**
     * Creates one UiKiStatus row with likes and comments set to 0 and the author from
     * FitUser.exUserInfo. A login must therefore have run first, or source is saved as null. Fire
     * and forget: the result is only logged.
     */
    private static void saveAVStatusRow(String contentText, String imageUrl, String address){
        final AVObject avObjectStatus = new AVObject("UiKiStatus");
        avObjectStatus.put("message",contentText);
        avObjectStatus.put("image",imageUrl);
        avObjectStatus.put("source",FitUser.exUserInfo);
        avObjectStatus.put("likes",0);
        avObjectStatus.put("address",address);
        avObjectStatus.put("comments", 0);
        avObjectStatus.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    Log.d("kiro", "status ss");
                }else{
                    Log.d("kiro", e.toString());
                }
            }
        });
    }

    /**
     * Finds comments whose statusID text equals statusId, newest first, with each author included.
     * The method returns mData empty right away; the same list object is filled later and passed
     * to the listener. On error the listener still gets that list, empty, along with the
     * exception.
     */
    public static List<Map<String, Object>> getStatusComment(String statusId,final FitLeanCloudManagerCallback.CommentListCallBack<FitUser> callBack){
        avObjectAVQuery = new AVQuery<AVObject>("UiKiComment");
        avObjectAVQuery.orderByDescending("createdAt");
        avObjectAVQuery.whereEqualTo("statusID", statusId).include("source");
        final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
        try{
            avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avlist, AVException avException) {
                    if(avException != null){
                        callBack.onCommentResult(mData,avException);
                        return;
                    }
                    for(int rownum =0; rownum< avlist.size(); rownum++){
                        AVUser user = (AVUser)avlist.get(rownum).get("source");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("headimage", user.get("HeadImage"));
                        // No fallback here: a commenter without nickName gives a null username,
                        // unlike the " " placeholder used in the status maps.
                        map.put("username", user.get("nickName"));
                        map.put("commenttext", avlist.get(rownum).get("message"));
                        map.put("commenttime", DateTools.formatDate(avlist.get(rownum).getCreatedAt()));
                        mData.add(map);
                    }
                    // Called once, with every comment (none gives an empty list).
                    callBack.onCommentResult(mData,null);
                }
            });
        }catch(Exception e){

        }

        return mData;
    }

    /**
     * Saves the comment first and only then raises the status's comments counter, so a failed
     * comment never changes the count. If loading the status fails, the comment exists but the
     * count stays unchanged.
     */
    public static boolean sendComment(final String commentText,final String statusID){
        final AVObject avObjectComment = new AVObject("UiKiComment");
        avObjectComment.put("message",commentText);
        avObjectComment.put("source",FitUser.exUserInfo);
        avObjectComment.put("statusID", statusID);
        avObjectComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    //评论计数加1
                    AVQuery avQuery = new AVQuery<AVObject>("UiKiStatus");
                    avQuery.getInBackground(statusID, new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if(e==null){
                                // increment sends a counter operation rather than a new absolute
                                // value, so comments from several clients at once all add up.
                                avObject.increment("comments");
                                avObject.saveInBackground();
                            }
                        }
                    });
                    Log.d("kiro", "comment sucess");
                }else{
                    Log.d("kiro", e.toString());
                }
            }
        });

        return true;
    }
    /**
     * Combines two UiKiLike queries with AND: userID equal to the current user's objectId and
     * statusID equal to the given id. A user must be logged in, since getCurrentUser is read
     * directly. The listener hears true if at least one row matches, false if none, and nothing on
     * error.
     */
    public static boolean isLike(String statusID,final FitLeanCloudManagerCallback.StatusLikeCallBack<FitUser> callBack){
        final AVQuery<AVObject> avQueryLikes1 = new AVQuery<AVObject>("UiKiLike");
        final AVQuery<AVObject> avQueryLikes2 = new AVQuery<AVObject>("UiKiLike");
        avQueryLikes1.whereEqualTo("userID", AVUser.getCurrentUser().getObjectId());
        avQueryLikes2.whereEqualTo("statusID", statusID);
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(avQueryLikes1, avQueryLikes2));
        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avlist, AVException avException) {
                if(avException==null){
                    if(avlist.size()>0){
                        callBack.onStatusResult(true);
                        Log.d("kiro",String.valueOf(avlist.size()));
                    }else{
                        callBack.onStatusResult(false);
                    }
                }else{
                    Log.d("kiro", avException.toString());
                }
            }
        });
        return true;
    }

    /**
     * Saves a UiKiLike row for the current user and raises the status's likes by one after the
     * save succeeds. No existing like is checked here; isLike does that. Because delLike removes
     * every matching row and subtracts one per row, the counter stays in step with the number of
     * rows.
     */
    public static boolean sendLike(final String statusID){
        final AVObject avObjectLike = new AVObject("UiKiLike");
        avObjectLike.put("userID",AVUser.getCurrentUser().getObjectId());
        avObjectLike.put("statusID",statusID);
        avObjectLike.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    //赞 计数加一
                    changeLikes(statusID, 1);
                    Log.d("kiro", "comment sucess");
                }
            }
        });

        return true;
    }

    /**
     * Adds amount to the status's likes counter, as a counter change.
     */
    private static void changeLikes(String statusID, final int amount){
        // Loads the status and applies the change. A failed load leaves the counter unchanged and
        // reports nothing.
        AVQuery avQuery = new AVQuery<AVObject>("UiKiStatus");
        avQuery.getInBackground(statusID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    // amount can be negative; delLike passes -1 for each like row it removes.
                    avObject.increment("likes", amount);
                    avObject.saveInBackground();
                }
            }
        });
    }

    /**
     * Removes every UiKiLike row for this user and status and lowers the status's likes counter
     * by the rows removed.
     */
    public static  boolean delLike(final String statusID){
        // Same pair of conditions as isLike: the current user's id and the given status id.
        final AVQuery<AVObject> avQueryLikes1 = new AVQuery<AVObject>("UiKiLike");
        final AVQuery<AVObject> avQueryLikes2 = new AVQuery<AVObject>("UiKiLike");
        avQueryLikes1.whereEqualTo("userID", AVUser.getCurrentUser().getObjectId());
        avQueryLikes2.whereEqualTo("statusID", statusID);
        final AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(avQueryLikes1, avQueryLikes2));

        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e==null){
                    for(int i=0;i<list.size();i++){
                        // Each delete runs in the background, since this callback runs on the main
                        // thread. A failed delete is skipped and the rest still run.
                        list.get(i).deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException err) {
                                if(err==null){
                                    // The counter is lowered only after that row's delete
                                    // succeeds. For example, two matching rows with one failed
                                    // delete lower likes by 1.
                                    changeLikes(statusID, -1);
                                }
                            }
                        });
                    }
                }
            }
        });
        return true;

    }

    /**
     * Each call inserts a new UIKIFITDATA row holding jsonStr under json_data. Nothing is
     * overwritten, and the caller is never told whether the save worked.
     */
    public static boolean syncFitData(String jsonStr) {
        AVObject fitData = new AVObject("UIKIFITDATA");
        fitData.put("json_data", jsonStr);
        fitData.saveInBackground();
        return true;
    }

    /**
     * Blocking upload: save() runs on the calling thread, so this must not run on the main thread.
     * Any failure is swallowed and the method still returns true. The uploaded file is not
     * attached to any row.
     */
    public static boolean saveFiles(String imgFileUrl){
        try{
            AVFile avFile = AVFile.withAbsoluteLocalPath("myimage.png",imgFileUrl);
            avFile.save();
        }catch (Exception e){

        }
        return true;
    }

    /**
     * Fetches one row of class objectName by id and passes its key field to the listener as text.
     * The listener is called only on success; a failed fetch just writes a log line.
     */
    public static boolean fitQueryByObjectId(String objectName,String objectId,final String key,final FitLeanCloudManagerCallback.FitQueryByObjectIdCallBack fitQueryByObjectIdCallBack){
        final AVQuery<AVObject> query = new AVQuery<>(objectName);
        query.getInBackground(objectId,new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    String objectStr = avObject.get(key).toString();
                    fitQueryByObjectIdCallBack.onQueryResult(objectStr);
                }else{
                    Log.d("kiro","erro eeeeeeeeee");
                }
            }
        });
        return true;
    }

    /**
     * Reads a single fixed row, by a fixed objectId, from class objectName. Its "version" field is
     * stored as text in the cache under "otajson". The method returns before that write happens,
     * so a caller must read the cache later.
     */
    public static boolean fitQuery(Context context,String objectName){
        AVQuery<AVObject> query = new AVQuery<>(objectName);
        final CacheManager cm = new CacheManager(context);
        Log.d("kiro", "fitQuery:"+objectName);

        query.getInBackground("58194b937ce2f900458faa76",new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    String otajson = avObject.get("version").toString();
                    Log.d("kiro",otajson);
                    cm.setStringToCache(otajson,"otajson");
                }
            }
        });
        return true;
    }

    /**
     * Finds UiKiHardWare rows whose watch_type equals type and passes the first row's version and
     * beta_version to the listener as text, under version and betaVersion. The listener is not
     * called on error or when no row matches, and context is not read.
     */
    public static void fitQueryUpdateUrl(Context context,int type,final FitLeanCloudManagerCallback.FitQueryUpdateUrlCallBack fitQueryUpdateUrlCallBack){
        AVQuery<AVObject> query = new AVQuery<>("UiKiHardWare");
        query.whereEqualTo("watch_type",type);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e==null){
                    HashMap<String,Object> map = new HashMap<>();
                    /*
                    * 指定类型没有相关配置时 avObjects 为空，先判断 avObjects.size()
                    * */
                    if(avObjects.size()!=0){
                        // No sort order is set, so when several rows match, which one counts as
                        // first is up to the server.
                        String betaVersion = avObjects.get(0).get("beta_version").toString();
                        String version = avObjects.get(0).get("version").toString();
                        map.put("betaVersion",betaVersion);
                        map.put("version",version);
                        fitQueryUpdateUrlCallBack.onQueryResult(map);

                    }

                }
            }
        });

    }

    /**
     * Starts a background upload under the remote name fileName and does not wait for it or report
     * the result. Only an exception while opening the local path is printed.
     */
    public static void uploadFile(String fileName,String path){
        try{
            AVFile avFile = AVFile.withAbsoluteLocalPath(fileName, path);
            avFile.saveInBackground();
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
