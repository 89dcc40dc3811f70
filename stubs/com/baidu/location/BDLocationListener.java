// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is no
// location service behind it, so a started client never reports a fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
