/*
 * Maps app lifecycle events to watch connection changes: entering the background disconnects,
 * entering the foreground connects, and every other event does nothing.
 */
package com.cymelio.freshtime.util;

import android.util.Log;

import cn.daltetor.smartfit.SmartFit;

public class PowerStrategy {

	public static  boolean  isSync=false;

	public static final int  EVENT_ENTER_BACKGROUND = 1;
	public static final int  EVENT_ENTER_FOREGROUND = 2;
	public static final int  EVENT_INCOMING = 3;
	public static final int  EVENT_VIBRATE = 4;

	public static final int  RESULT_UNKNOWN_RULE = -1;
	public static final int  RESULT_EXECUTE_RULE = 1;
	public static final int  RESULT_CONTINUE = 2;
	public static final int  RESULT_DISABLE = 3;

	public static int executeRule(SmartFit smartFit,int event,String userInfo)
	{

		switch (event)
		{
			case EVENT_ENTER_BACKGROUND:

				// 当app退到后台时 断开连接
				Log.d("wei", "disconnect");
				smartFit.disconnect();

				break;
			case EVENT_ENTER_FOREGROUND:
				Log.d("wei", "connect");
				smartFit.connect();
				break;
		}
	// Every event, handled or not, returns RESULT_CONTINUE; the other result codes are never
	// produced here.
	return RESULT_CONTINUE;
	}

}
