// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves:
// keeps the WeChat and QQ app ids the app registers at start; no sign-in service behind them.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /** platform name -> {appId, secret or key} */
    static final Map<String, String[]> configs = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }
}
