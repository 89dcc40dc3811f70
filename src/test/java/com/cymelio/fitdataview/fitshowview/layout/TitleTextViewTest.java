/*
 * Checks that a TitleTextView built in code, with no XML attributes, accepts a title and content
 * and holds exactly two child views.
 */
package com.cymelio.fitdataview.fitshowview.layout;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleTextViewTest {

    @Test
    public void aViewMadeInCodeTakesItsTitleAndContent() {
        TitleTextView view = new TitleTextView(RuntimeEnvironment.getApplication());
        view.setTitleText("Steps");
        view.setContentText("4,321");
        // The two children hold the title and the content.
        assertEquals(2, view.getChildCount());
    }
}
