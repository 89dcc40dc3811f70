package cn.daltetor.fitdata.datamanager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LeanCloud 相关异步调用的执行回调接口
 */
public class FitLeanCloudManagerCallback {

    /**
     * 登录结果的回调
     * @param <FitUser> FitUser类型
     */
    public interface LoginCallBack<FitUser>{
        /**
         * 登陆结果
         * @param avUser
         * @param e 返回错误代码。
         */
        void onLoginResult(AVUser avUser, AVException e);
    }

    /**
     * 发送短信的回调
     * @param <FitUser>
     */
    public interface SendSMSCodeCallback<FitUser>{
        /**
         *
         * @param bResult  发送短信结果
         */
        void onSMSResult(boolean bResult);
    }


    /**
     * 验证短信的回调
     * @param <FitUser>
     */
    public interface VerifySMSCodeCallback<FitUser>{
        /**
         *
         * @param bResult  验证短信结果
         */
        void onSMSResult(boolean bResult);
    }


    /**
     * 对象缓存更新的回调
     * @param <FitUser>
     */
    public interface StatusListCacheCallBack<FitUser>{
        /**
         * 状态从缓存中更新
         */
        void onStatusResult();
    }


    /**
     * Delivers status records as key/value maps, with the error from the cloud call in e.
     */
    public interface StatusListCallBack<FitUser>{
        /**
         *
         * @param list  状态
         * @param e  错误码
         */
        void onStatusResult(List<Map<String, Object>> list, AVException e);
    }

    /**
     * Delivers a single status record as a key/value map, with the error from the cloud call in e.
     */
    public interface StatusCallBack<FitUser>{
        /**
         *
         * @param map  状态
         * @param e  错误码
         */
        void onStatusResult(Map<String, Object> map, AVException e);
    }


    public interface StatusLikeCallBack<FitUser>{
        /**
         *
         * @param bResult  true 表示已经点过赞了
         */
        void onStatusResult(boolean bResult);
    }




    /**
     * Delivers comment records as key/value maps, with the error from the cloud call in e.
     */
    public interface CommentListCallBack<FitUser>{
        void onCommentResult(List<Map<String, Object>> list, AVException e);
    }

    /**
     * 图片查询的回调
     * @param <FitUser>
     */
    public interface FitQueryByObjectIdCallBack<FitUser>{
        /**
         * Receives the URL found for the queried object.
         */
        void onQueryResult(String url);
    }


    /**
     * Receives the query result fields as a key/value map.
     */
    public interface FitQueryUpdateUrlCallBack<FitUser>{
        void onQueryResult(HashMap<String, Object> map);
    }
}
