/*
 * Sends a POST with a raw body on a background AsyncTask and hands the text response or error
 * message to a listener on the main thread. asyncSendHttpPost builds the task, attaches the
 * listener, then runs it on the shared thread pool, so several requests can run at once instead of
 * queuing on the default serial executor.
 */
package com.cymelio.freshtime.util;

import android.os.AsyncTask;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility class for sending POST requests asynchronously.
 */
public class HttpUtil {

    // 异步的发送post请求
    public static void asyncSendHttpPost(String url,String param,HttpRequestListener listener) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(url,param);
        httpRequestTask.setListener(listener);
        httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * doInBackground reads url, body and listener from these fields rather than its parameters,
     * and mError, set during the background step, decides which callback fires.
     */
    private static class HttpRequestTask extends AsyncTask<String, String, String> {
        private String mUrl;
        private String mParam;
        private HttpRequestListener mListener;
        private String mError;

        HttpRequestTask(String url, String param) {
            mUrl = url;
            mParam = param;
        }

        public void setListener(HttpRequestListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = "";
            PrintWriter out = null;
            BufferedReader in = null;
            try {
                URL realUrl = new URL(mUrl);
                // 打开和URL之间的连接
                URLConnection conn = HttpInstrumentation.openConnection(realUrl.openConnection());
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;" +
                                "SV1)");

                // 发送POST请求必须设置如下两行
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // 获取URLConnection对象对应的输出流
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(mParam);
                // flush输出流的缓冲
                out.flush();
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, so a response of "ok\ndone" becomes
                // "okdone"; an HTTP error status makes getInputStream throw, which is recorded as
                // an error.
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            } catch (Exception e) {
                System.out.println("发送 POST 请求出现异常！"+e);
                e.printStackTrace();
                // Recording the message here makes onPostExecute report failure even if part of
                // the response was already read.
                mError = e.toString();
            }
            //使用finally块来关闭输出流、输入流
            finally{
                try{
                    if(out!=null){
                        out.close();
                    }
                    if(in!=null){
                        in.close();
                    }
                }
                catch(IOException ex){
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread; an error wins over any partial result, and with no listener
            // the outcome is dropped.
            if(mListener != null && mError != null) {
                mListener.onFailed(mError);
            } else if(mListener != null) {
                mListener.onSuccess(s);
            }
        }
    }

    public  interface HttpRequestListener {
        void onSuccess(String result);
        void onFailed(String error);
    }



}
