/*
 * Runs a Download on a new background thread, saving either to external storage or to the app's
 * files directory. The listener is called on that worker thread, so any UI work in it must be
 * posted to the main thread.
 */
package com.cymelio.freshtime.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class UpdateManager {

	public static void downLoadFiles(final String urlDownload,final Download.DownloadListener downloadListener) 
    {  
		Looper.getMainLooper();
		// new Handler() binds to the calling thread's Looper, so downLoadFiles must be called from
		// a thread that has one, such as the main thread.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) 
				{
				case 1:
				     Log.d("wei","ssssssss");
					break;

				}
			}

		};
		
    	Thread downLoadThread = new Thread(new Runnable() {

			public void run() 
			{
				Download load = new Download(urlDownload);
		
				load.down2sd(downloadListener);
			}
		});
    	downLoadThread.start();
	}
      
	
	public static void downLoadFilesToData(final Context context,final String urlDownload,final Download.DownloadListener downloadListener)
	{
		Thread downLoadThread = new Thread(new Runnable() {

			public void run()
			{
				Download load = new Download(urlDownload);

				load.down2sd(context,downloadListener);
			}
		});
		downLoadThread.start();
	}
    public static void checkUpdate(String version,String urlDownload)
	{
	    String lastUpdateVersion="";
		if(!version.equals(lastUpdateVersion))
		{
		}
	}
	
}
