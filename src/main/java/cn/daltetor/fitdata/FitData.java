package cn.daltetor.fitdata;

/**
 * Fit 公共静态数据模块
 */
public class FitData {
    /**
     * 计步一天在一小时或10分钟的单位时间内统计数据
     */
    public static final int DAY = 0;
    /**
     * 一小时或10分钟的单位时间内统计数据
     */
    public static final int HEARTBEAT = 1;
    /**
     * 计步一周或一月的单位时间内统计数据
     */
    public static final int WEEK = 1;
    /**
     * 计步一月或一年的单位时间内统计数据
     */
    public static final int MONTH = 2;
    /**
     * 睡眠统计数据
     */
    public static final int SLEEP = 2;
    /**
     * 计步一年的单位时间内统计数据
     */
    public static final int YEAR = 3;
    /**
     * 计步：单位时间内总的步数
     */
    public static final int STEPS = 0;


    /**
     * 睡眠状态：深睡眠
     */
    public static final int SLEEP_DEEP = 0x40;


    /**
     * 睡眠状态：浅睡眠
     */
    public static final int SLEEP_LIGHT =0x20;


    /**
     * 睡眠状态：中间睡眠
     */
    public static final int SLEEP_MIDDLE = 0x30;


    /**
     * 睡眠状态：醒来
     */
    public static final int SLEEP_WAKEUP = 0x10;


    /**
     * 睡眠状态：开始睡眠
     */
    public static final int SLEEP_START = 0xE0;

    /**
     * 睡眠状态：结束睡眠
     */
    public static final int SLEEP_END = 0xF0;
}
