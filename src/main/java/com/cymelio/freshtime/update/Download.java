/*
 * Fetches an HTTP resource and either returns its body as text or streams it into a file,
 * reporting the file outcome through DownloadListener. The constructor opens a connection that
 * only downloadAsString and getLength use, while each down2sd variant opens its own fresh
 * connection to the same URL. The two down2sd variants differ only in target folder: a uiki folder
 * on external storage, or the app's private files directory. All work here blocks, so callers run
 * it off the main thread.
 */
package com.cymelio.freshtime.update;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Download {

    private String urlstr;
    private HttpURLConnection urlcon;
    private String sdcard;
    public Download(String urlstr) {

        this.urlstr = urlstr;
        sdcard = Environment.getExternalStorageDirectory() + "/";
        // Opening the connection does not send the request yet; that happens on the first
        // getInputStream or getContentLength call.
        urlcon = this.getConnection();
    }

    /**
     * readLine strips line terminators, so a body of "a\nb" comes back as "ab". Any failure,
     * including a connection that failed to open in the constructor, is caught and returns
     * whatever was read so far, possibly nothing.
     */
    public String downloadAsString() {

        StringBuilder sb = new StringBuilder();
        try {

            InputStream is = urlcon.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String temp = null;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    private HttpURLConnection getConnection() {

        HttpURLConnection urlcon = null;
        try {
            URL url = new URL(urlstr);
            // 查看Url链接是否正确
            urlcon = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection()); // 打开连接
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlcon;
    }
    // ----------------------------- 下载完成回调
    // -------------------------------
    public interface DownloadListener {
        /**
         * Called with true after the file is written and both streams are closed, and with false
         * after an exception, on the thread that ran down2sd.
         */
        void onResult(boolean isSuccess);
    }
    // ----- 获取文件的长度 ------------------------------------
    public int getLength() {
        return urlcon.getContentLength();
    }

    public abstract class Downhandler {
        public abstract void setSize(int size);
    }

    // --- BOJ DOWN ----------------------------------------
    public void down2sd(DownloadListener downloadListener) {
        String newFilename = urlstr.substring(urlstr.lastIndexOf("/") + 1);
        InputStream is = null;
        OutputStream os = null;
        // ---- 从服务器获取资源 ------------------------------
        try {
            URL url = new URL(urlstr);
            URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
            is = conn.getInputStream();
            // ---- 获取文件长度 -------------------------------------
            conn.getContentLength();

            // road dir ----------------------------------------------
            String dirPath = Environment.getExternalStorageDirectory()+"/uiki/";
            File file1 = new File(dirPath);
            if (!file1.exists()) {
                file1.mkdir();
            }
            String filePath = dirPath + newFilename;
            file1  = new File(filePath);
            if(file1.exists()) {
                // Removes any earlier copy so the new download replaces it.
                file1.delete();
            }
            // 写入文件 -----------------------------------------------
            byte[] buffer = new byte[1024];

            os = new FileOutputStream(filePath);
            int len;
            int totalLen = 0;
            // Copies up to 1024 bytes per read until read returns -1; totalLen grows as 1024,
            // 2048, then 2548 for a 2548-byte file.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                totalLen = totalLen + len;
                Log.d("wei", "len:" + totalLen);
            }
            Log.d("wei","download-finish");
            os.close();
            is.close();
            // This call is inside the try, so an exception thrown by the listener lands in the
            // catch and triggers a second callback with false.
            downloadListener.onResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A stream may still be null if the failure came before it was opened; close tolerates
            // that.
            close(os);
            close(is);
            downloadListener.onResult(false);
            return;
        }
    }
    // --- EOJ DOWN ----------------------------------------
    // --- BOJ DOWN ----------------------------------------
    public void down2sd(Context context, DownloadListener downloadListener) {
        // Same flow as the other variant, but the file goes into the app's private files
        // directory.
        String newFilename = urlstr.substring(urlstr.lastIndexOf("/") + 1);
        InputStream is = null;
        OutputStream os = null;
        // ---- 从服务器获取资源 ------------------------------
        try {
            URL url = new URL(urlstr);
            URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
            is = conn.getInputStream();
            // ---- 获取文件长度 -------------------------------------
            conn.getContentLength();

            // road dir ----------------------------------------------
            File file1 = context.getFilesDir();
            String dirPath=file1.getAbsolutePath()+"/";
            if (!file1.exists()) {
                file1.mkdir();
            }
            String filePath = dirPath + newFilename;
            file1  = new File(filePath);
            if(file1.exists())
            {
                Log.d("wei","file1.delete");
                file1.delete();
            }
            // 写入文件 -----------------------------------------------
            byte[] buffer = new byte[1024];

            os = new FileOutputStream(filePath);
            int len;
            int totalLen = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                totalLen = totalLen + len;
                Log.d("wei", "len:" + totalLen);
            }
            Log.d("wei","download-finish");
            os.close();
            is.close();
            downloadListener.onResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            close(os);
            close(is);
            downloadListener.onResult(false);
            Log.d("wei","fail");
            return;
        }
    }
    // --- EOJ DOWN ----------------------------------------

    private static void close(Closeable stream) {
        // Swallows close errors so that cleanup inside a catch block cannot throw again.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
