package com.cymelio.freshtime.view.uikiwheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    // a fling clamped to 2000 px/s, slowed by 20 each 10 ms tick, travels 970 px
    private static final int FLING_DISTANCE = 970;

    private final List<String> selected = new ArrayList<>();

    private WheelView wheel(int count, boolean loop) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item" + i);
        }
        wheel.setItems(items);
        wheel.isLoop = loop;
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                selected.add(index + ":" + item);
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        return wheel;
    }

    /** Drags up 100 px, then lets go fast upwards, and waits until the wheel reports. */
    private void flingUp(WheelView wheel) throws InterruptedException {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 400, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 200, 0));
        for (int i = 0; i < 250 && selected.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void flingSlowsDownAndReportsTheItemItSettlesOn() throws Exception {
        WheelView wheel = wheel(100, true);
        flingUp(wheel);
        int expected = Math.round((100 + FLING_DISTANCE) / wheel.itemHeightOuter);
        assertEquals(expected + ":item" + expected, selected.get(0));
        assertEquals(Math.round(expected * wheel.itemHeightOuter), wheel.totalScrollY, 1);
    }

    @Test
    public void withoutLoopAFlingPastTheEndSettlesOnTheLastItem() throws Exception {
        WheelView wheel = wheel(10, false);
        flingUp(wheel);
        assertEquals("[9:item9]", selected.toString());
    }
}
