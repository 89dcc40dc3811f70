/*
 * Handler subclass that adds nothing; it behaves exactly as Handler.
 */
package com.cymelio.fitdataview.handler;

import android.os.Handler;

public class MyHandler extends Handler {
}
