// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: there is no WeChat
// app to send a request to.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
