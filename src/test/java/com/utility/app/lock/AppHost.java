/*
 * Runs one Robolectric test. It builds the launcher activity named by the manifest's launch
 * intent, takes the first activity that one started, builds that too, and prints its class name
 * and the text of every shown TextView in its window. main runs the test through JUnitCore, prints
 * failure traces to standard error and exits with 0 on success, 1 otherwise.
 */
package com.utility.app.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, run on its own (mvn -q test-compile exec:exec@start): starts the launcher
 * activity of the manifest under Robolectric and prints the screen it opens and that screen's text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status tells the calling build whether the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity as its component, which activityClass
        // loads by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through creation, start and resume until it is visible.
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Only the first queued start is taken; any later ones are ignored.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println(launcher.getClass().getSimpleName() + " opened no screen");
            return;
        }
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println(launcher.getClass().getSimpleName() + " opened "
                + screen.getClass().getSimpleName());
        printText(screen.getWindow().getDecorView());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void printText(View view) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed. Empty text is
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
