/*
 * Checks that two demo screens resolve through the manifest and reach a content view when launched
 * from a plain intent, under a bare Application.
 */
package com.cymelio.freshtime.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.me.mysetting.ContactDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoScreensTest {

    /**
     * Fails early if the manifest does not declare the screen, then creates, starts and resumes
     * it.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, screen);
        // declared in the manifest, so the intent resolves
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void demoScreensOpenFromTheirIntents() {
        TestDataActivity testData = open(TestDataActivity.class);
        // TestDataActivity only has a content view checked; ContactDemoActivity also needs its
        // search view.
        assertNotNull(shadowOf(testData).getContentView());
        ContactDemoActivity contact = open(ContactDemoActivity.class);
        assertNotNull(contact.findViewById(R.id.search_view));
    }
}
