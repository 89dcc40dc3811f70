/*
 * Runs an over-the-air firmware upgrade for the current watch. A client binds, gets this instance
 * from MsgBinder and calls getServiceUpdate. That method reads the cached "otajson" entry,
 * downloads the firmware it names into the app's internal files folder, and on success passes the
 * JSON and the file path to UikiWatchUpgradeManager to start the upgrade. Progress is reported
 * only through broadcasts: download start, finish, fail, or "uiki.ota.upgrade_disneed" when no
 * upgrade info is cached.
 */
package com.cymelio.freshtime.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.daltetor.fitdata.cache.CacheManager;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikible.watch.UikiWatchUpgradeManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.fitdataview.ble.FitBleReceiver;
import com.cymelio.freshtime.update.Download;
import com.cymelio.freshtime.update.UpdateManager;

import java.io.File;

import net.sf.json.JSONObject;

/**
 * 进行ota 升级的 service
 * 读取缓存的 ota 信息，下载固件到本地，再进行ota升级
 */
public class UpgradeService extends Service {

    private static final String TAG = "UpgradeService";
    private FitBleReceiver fitBleReceiver;
    UikiWatch uikiWatch;
    String fileName = "";
    String path;
    String resultString = "";
    private UikiWatchUpgradeManager uikiWatchUpgradeManager;
    private boolean isUpgrade = false;

    /**
     * UpgradeServicePop declares the same action values, so a receiver registered for them hears
     * both services.
     */
    public static final String UIKI_OTA_UPGRADE_REFUSE = "uiki.ota.upgrade.refuse";
    public static final String UIKI_OTA_DOWNLOADFILE_START = "uiki.ota.downloadfile.start";
    public static final String UIKI_OTA_DOWNLOADFILE_FINISH = "uiki.ota.downloadfile.finish";
    public static final String UIKI_OTA_DOWNLOADFILE_FAIL = "uiki.ota.downloadfile.fail";


    public UpgradeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    public boolean getIsUpgrade(){
        return isUpgrade;
    }

    /**
     * Uses the watch and manager set in initService, so it needs onCreate to have run. It blocks
     * the calling thread for at least 500 ms. START is broadcast before the cache is read, so it
     * is followed by FINISH, FAIL or upgrade_disneed.
     */
    public void getServiceUpdate() {
        fileName = "";
        try {
            // If no device is current, uikiWatch is null here, and the resulting
            // NullPointerException is caught below and reported as FAIL.
            uikiWatch.getVersion();
            Log.d(TAG, "Service queryFitProductID()");
            Thread.sleep(500);
            Intent intent = new Intent(UIKI_OTA_DOWNLOADFILE_START);
            sendBroadcast(intent);
            CacheManager cacheManager = new CacheManager(this);
            resultString = cacheManager.getStringFromCache("otajson");
            Log.d(TAG, "resultString:" + resultString);
            // An empty cache entry means there is no upgrade information, so the service answers
            // with upgrade_disneed instead of starting a download.
            if (!resultString.equals("")){
                JSONObject jsonObject = JSONObject.fromObject(resultString);
                // "bf" is passed as the download URL; "bn" is later joined to the internal files
                // folder to locate the downloaded file.
                String url = jsonObject.getString("bf");
                fileName = jsonObject.getString("bn");
                Log.d(TAG, "UPDATE_JSON_URL:" + url);
                UpdateManager.downLoadFilesToData(this, url, new Download.DownloadListener() {

                    @Override
                    public void onResult(boolean success) {
                        // The callback reads resultString and fileName from the fields, so they
                        // must still hold this call's values when the download ends. Example: with
                        // "bn" = "fw.bin", the file parsed is <filesDir>/fw.bin, and the upgrade
                        // starts only after the JSON and that file are both parsed.
                        if (success) {
                            Intent intent = new Intent(UIKI_OTA_DOWNLOADFILE_FINISH);
                            UpgradeService.this.sendBroadcast(intent);
                            File fileLocal = getFilesDir();
                            Log.d(TAG, "getFilesDir:" + fileLocal);
                            UpgradeService.this.path = fileLocal.getAbsolutePath();//路径
                            File SDFile = android.os.Environment.getExternalStorageDirectory();
                            String localfilesdir = SDFile.getAbsolutePath() + "/uiki";//文件夹位置
                            File localfiles = new File(localfilesdir);
                            uikiWatchUpgradeManager.parseJson(resultString);
                            uikiWatchUpgradeManager.parseFile(UpgradeService.this.path + "/" +UpgradeService.this.fileName);
                            uikiWatchUpgradeManager.startUpgradeUiki(uikiWatch);
                        } else {
                            Intent intent = new Intent(UIKI_OTA_DOWNLOADFILE_FAIL);
                            sendBroadcast(intent);
                        }
                    }

                });
            }else{
                intent = new Intent("uiki.ota.upgrade_disneed");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception from the version query, the sleep, the JSON parsing or starting the
            // download ends as a FAIL broadcast.
            e.printStackTrace();
            sendBroadcast(new Intent(UIKI_OTA_DOWNLOADFILE_FAIL));
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("wei", "Service onDestroy");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("wei", "Service onRebind");
    }

    /**
     * Runs only from onCreate, so the watch is captured once; a device that becomes current later
     * is not seen by this instance.
     */
    private void initService(){
        Log.d("wei","initService");
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        uikiWatchUpgradeManager = new UikiWatchUpgradeManager(this);
    }

    /**
     * Returned by onBind so a bound client can call getServiceUpdate directly on this instance.
     */
    public class MsgBinder extends Binder {
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }
}
