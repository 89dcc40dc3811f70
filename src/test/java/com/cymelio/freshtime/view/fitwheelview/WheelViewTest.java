package com.cymelio.freshtime.view.fitwheelview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    /** Ten items 40 px high. */
    private static class Numbers implements WheelViewAdapter {
        public int getItemsCount() { return 10; }
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            text.setText("n" + index);
            text.setLayoutParams(new LinearLayout.LayoutParams(100, 40));
            return text;
        }
        public View getEmptyItem(View convertView, ViewGroup parent) { return getItem(-1, null, parent); }
        public void registerDataSetObserver(DataSetObserver observer) { }
        public void unregisterDataSetObserver(DataSetObserver observer) { }
    }

    private static void touch(WheelView wheel, int action, float y) {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    @Test
    public void dragScrollsItemByItemAndATapReportsTheItemUnderIt() {
        final List<String> events = new ArrayList<>();
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new Numbers());
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) { events.add("start"); }
            public void onScrollingFinished(WheelView w) { events.add("end"); }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView w, int itemIndex) { events.add("click" + itemIndex); }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 100, wheel.getMeasuredHeight());
        assertEquals(200, wheel.getHeight());
        assertEquals("n0", ((TextView) wheel.getChildAt(2)).getText().toString());

        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 60);
        touch(wheel, MotionEvent.ACTION_MOVE, 20);
        touch(wheel, MotionEvent.ACTION_UP, 20);
        // one item below the middle
        touch(wheel, MotionEvent.ACTION_DOWN, 140);
        touch(wheel, MotionEvent.ACTION_UP, 140);

        assertEquals("[start, 0>1, 1>2, end, click3]", events.toString());
        assertEquals("n2", ((TextView) wheel.getChildAt(2)).getText().toString());
    }
}
