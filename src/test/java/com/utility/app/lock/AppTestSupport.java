package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternView;
import com.utility.app.lock.service.LockService;
import com.utility.app.lock.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Fresh settings for each test, and the touches and checks the screens' tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        // AppPrefs keeps its preferences across tests in a static field.
        AppPrefs.clear(app);
        MainActivity.initLockedAppsList(app);
        LockService.unlockedApps.clear();
        LockService.threadIsTerminate = false;
    }

    /** Waits for the threads that the app started, so that none writes into the next test. */
    @After
    public void joinAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    /** Cells given as row * 3 + column, e.g. "0125". */
    protected static List<PatternView.Cell> cells(String digits) {
        return Utils.stringToPattern(digits);
    }

    /** One stroke over the cells given as row * 3 + column; lift false leaves it in progress. */
    protected static void draw(PatternView view, String digits, boolean lift) {
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < digits.length(); i++) {
            int cell = digits.charAt(i) - '0';
            x = (cell % 3 + 0.5f) * view.getWidth() / 3;
            y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            touch(view, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        if (lift) {
            touch(view, time, MotionEvent.ACTION_UP, x, y);
        }
    }

    protected static void draw(PatternView view, String digits) {
        draw(view, digits, true);
    }

    private static void touch(PatternView view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The colour the view draws its pattern's path in, or 0 when it draws no path. */
    protected static int pathColor(PatternView view) {
        final int[] color = {0};
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }

    protected int color(int id) {
        return app.getResources().getColor(id);
    }

    /** The next activity the app started, checked to be of the given type. */
    protected Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the app started next, checked to be of the given type. */
    protected <T extends Activity> T startNext(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** An app on the device with a launcher activity answering the given category. */
    protected void installApp(String packageName, String label, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
