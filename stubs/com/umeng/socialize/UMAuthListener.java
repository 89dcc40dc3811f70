// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: there is no
// WeChat/QQ sign-in service behind it, so every OAuth request reports a failed login.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
