/*
 * Android service that returns null from onBind, offering no binder.
 */
package cn.daltetor.zfit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FitService extends Service {
	public FitService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
