/*
 * Serializable set of watch options: two boolean flags and seven string options. The flags default
 * to true and the strings to "1".
 */
package com.belvovan.uikible.watch;

import java.io.Serializable;

public class UikiWatchConfig implements Serializable {
    public boolean incall=true;
    public boolean event=true;
    public String receive="1";
    public String msd="1";
    public String protocol="1";
    public String setStepsOutput="1";
    public String getHistoryData="1";
    public String setStepsTarget="1";
    public String getVersion="1";
}
