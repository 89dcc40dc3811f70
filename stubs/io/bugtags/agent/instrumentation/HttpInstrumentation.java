// Stand-in for the Bugtags network instrumentation (io.bugtags.agent), which no registry serves:
// nothing is measured; the connection is handed back as it came.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
