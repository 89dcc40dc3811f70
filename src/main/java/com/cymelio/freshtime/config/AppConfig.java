/*
 * Holds the log folder and log file name as changeable static strings.
 */
package com.cymelio.freshtime.config;

public class AppConfig {
    public static String LOG_DIRPATH = "/uikilog/"; // 日志的存放路径
    public static String LOG_FILENAME = "uikilog.txt"; // 日志的文件名
}
