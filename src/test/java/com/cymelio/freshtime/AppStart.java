/*
 * A manual runner, not an assertion test. It boots the app through its real Application and
 * launcher activity. Then it follows each activity the previous one started, idling the main
 * looper two seconds after each. It prints the class of the last screen and every visible
 * non-empty text in that screen's view tree. It also tries to save that screen as a PNG.
 */
package com.cymelio.freshtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, with Robolectric as its host: the Application, then the launcher
 * activity from the manifest; runs the main looper and prints the screen in front and its texts.
 * Not part of the test run: `mvn test -Dtest=AppStart [-Dboot=first|later]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first-boot flag is true unless -Dboot=later; with no property the default "first"
        // applies.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("isFristBoot", !"later".equals(System.getProperty("boot", "first"))).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Uses the first launcher activity in this package; get(0) throws if the manifest declares
        // none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Sets the explicit component so the activity is started with the same intent the launcher
        // would send.
        launch.setClassName(app, info.activityInfo.name);
        Activity front = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Two seconds of looper time let delayed hand-offs, such as a boot screen's timer, post
        // their next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next;
        // Each started activity is built in turn and becomes the front screen, until the queue of
        // started activities is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        System.out.println("Screen in front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        printTexts(root);
        writePng(root);
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Forces a 1080x1920 layout, draws it into a bitmap and writes target/app-start.png. Any
     * Throwable, such as a graphics back end that cannot render, is printed instead of failing the
     * run.
     */
    private static void writePng(View root) {
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }
}
