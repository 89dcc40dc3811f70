/*
 * Scrolls a horizontal strip left or right as the device rolls, acting as its own sensor listener.
 * After enableSensor registers for accelerometer and magnetic-field readings, each reading
 * replaces the stored array for its sensor and recomputes orientation, which turns the roll angle
 * into a scroll target. onMeasure supplies the two numbers that mapping needs: the first child's
 * width and the offset that centres it. disableSensor unregisters, and enableSensor must run again
 * to resume.
 */
package com.cymelio.fitdataview.fitshowview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

/**
 * 随设备左右倾斜而水平滚动的视图
 *
 */
public class StatusImageView extends HorizontalScrollView implements SensorEventListener {
    private int valueOld;
    private float pre = 0;
    private String orientationString = "";
    private static final String RIGHT = "right";
    private static final String LEFT = "left";
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetic;
    private Sensor sensorAccelerometer;
    private Context mContext;
    /**
     * Latest readings from each sensor; both start as zeros and are replaced by the event's own
     * values array on each update.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Both are set in onMeasure and read by scrollToBySensor; they stay 0 until the first measure
     * pass.
     */
    private int imageWidth = 0;
    private int centerScrollX = 0;

    public StatusImageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public StatusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {

    }

    //开始获取传感器数据，传感器数据将被传回onSensorChanged(SensorEvent arg0)
    public void enableSensor() {
        //获得传感器管理者
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        //获得加速度传感器
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //获得磁场传感器
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (mSensorManager == null) {
            Log.v("devtag", "Sensors not supported");
        }
        //注册事件
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Later readings from either sensor arrive in onSensorChanged; the call below computes
        // once right away from whatever values are stored at that moment.
        mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        //计算方向
        calculateOrientation();
    }

    //计算方向，根据传感器的数据计算出设备方向
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        /*******************************************************************************************
         *
         * R[9]是旋转矩阵，values就是对应的方向。
         * values[0]： 手机自然水平放置时 是0  翻转180之后 是 -180
         * values[1]： 手机自然水平放置时 是0  翻转180之后 是  领向上翻0-90  领向下翻0 - -90
         * values[2]： 手机自然水平放置时 是0  翻转180之后 是  向左翻0- -90   向右翻0-90
         *
         *   values[0]在水平向左和向右时有两个极端  水平是0而向左和向右分别是 -180 +180
         *
         *   values[1]此值为 -90时，拿反了。             此值为 90时，头和脚靠近了
         *   values[2]此值为 -90时，竖直拿反了，倒立      此值为 90时，竖直拿正，整个人旋转九十度
         *
         ********************************************************************************************/
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // Only the roll, values[2], is used; it is truncated to whole degrees, so a roll of 5.7°
        // becomes 5.
        values[2] = (int) Math.toDegrees(values[2]);

        // Rolls from -2 to 2 degrees inclusive form a dead zone that leaves the scroll position
        // unchanged; outside it the view smooth-scrolls to the mapped offset.
        if (!(values[2] >= -2 && values[2] <= 2)) {
            smoothScrollTo(scrollToBySensor(values[2]), 0);
        }
    }

    //取消获取传感器数据
    public void disableSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            // Clearing the manager makes repeated calls harmless, and a later enableSensor fetches
            // it again.
            mSensorManager = null;
        }
    }

    private int scrollToBySensor(float values) {
        // p is pixels per degree of roll, using integer division. For example, imageWidth 900
        // gives p = 20, so a 10° tilt scrolls to 200 + centerScrollX. Any width below 45 makes p zero,
        // which pins the view at centre.
        int p = imageWidth / 45;
        return (int) (p * values) + centerScrollX;
    }

    //当数据发生变化之后首先回到该方法
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        //判断事件类型
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //加速度传感器数据
            accelerometerValues = sensorEvent.values;
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            //磁场传感器数据
            magneticFieldValues = sensorEvent.values;
        }
        //计算方向
        calculateOrientation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // Assumes at least one child; the first child is the strip, and its width sets both the
        // degree scale and the centre.
        imageWidth = getChildAt(0).getMeasuredWidth();

        // Offset that puts the child's midpoint at the view's midpoint, e.g. a child 900 px wide
        // in a 400 px view gives 450 - 200 = 250.
        centerScrollX = imageWidth / 2 - getMeasuredWidth() / 2;

        // Posting with zero delay defers scrollTo until after the current measure pass returns;
        // since it is posted on every measure, each pass snaps the view back to centre.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollTo(centerScrollX, 0);
            }
        }, 0);

    }
}
