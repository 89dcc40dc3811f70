// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: there is no
// WeChat/QQ sign-in service behind it, so every OAuth request reports a failed login.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
