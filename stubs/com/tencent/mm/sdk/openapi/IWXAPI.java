// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: there is no WeChat
// app to send a request to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    /** @return whether the request reached WeChat */
    boolean sendReq(SendAuth.Req req);
}
