package com.cymelio.freshtime.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymelio.freshtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The word over the title bar's back button goes away with the button (hideBackButton). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBackWordTest {

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theWordShowsOverTheButtonAndHidesWithIt() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_base_title, null);
        View back = root.findViewById(R.id.title_back);
        ViewGroup frame = (ViewGroup) back.getParent();
        TextView word = (TextView) frame.getChildAt(1);
        layout(root);
        assertEquals("Back", word.getText().toString());
        assertFalse(word.isClickable());
        assertEquals(back.getWidth(), frame.getWidth());
        assertEquals(back.getHeight(), frame.getHeight());

        back.setVisibility(View.GONE);
        layout(root);
        // a frame of no size clips the word away
        assertEquals(0, frame.getWidth());
        assertEquals(0, frame.getHeight());
    }
}
