/*
 * Covers the app list in MainActivity and the LockService that watches which app is in front.
 * inFront adds fake usage stats that make a package the foreground app. The service's background
 * monitor is then expected to open a lock screen for it, and lockScreenOpened polls for that
 * screen on the real clock for about two seconds. Locked packages are stored through AppPrefs
 * under MainActivity.KEY_LOCKED_APPS. LockService.unlockedApps holds packages already unlocked
 * until the launcher returns or the screen goes off. After each test that started a service,
 * stopMonitor sends a screen-off broadcast and idles the main looper.
 */
package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PinLockActivity;
import com.utility.app.lock.service.LockService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Collections;
import java.util.HashSet;

public class MainAndServiceTest extends AppTestSupport {

    /**
     * Package used as the locked app; the service tests make it the foreground app only through
     * usage stats.
     */
    private static final String MAIL = "com.example.mail";
    /**
     * Package the service locks only when the uninstall-lock preference is on.
     */
    private static final String INSTALLER = "com.android.packageinstaller";

    private LockService service;

    @After
    public void stopMonitor() {
        if (service != null) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(app.getMainLooper()).idle();
        }
    }

    /**
     * Builds each row view from the adapter and compares its app_name text, returning the first
     * match. A missing label fails the test rather than returning -1.
     */
    private int row(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name);
            if (label.equals(name.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private void tap(ListView list, String label) {
        int position = row(list, label);
        // The click passes the row view and uses the position as both position and id, as a touch
        // on the row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private boolean checked(ListView list, String label) {
        // A fresh row view is built, so the checkbox shows the adapter's current state and not a
        // view that was clicked earlier.
        return ((CheckBox) list.getAdapter().getView(row(list, label), null, list)
                .findViewById(R.id.app_check)).isChecked();
    }

    @Test
    public void mainScreenLocksTappedAppsAndSavesTheChoice() {
        installApp(MAIL, "Mail", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.photos", "Photos", Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        // Mail is tapped twice, so it ends unchecked and only Photos stays locked.
        tap(list, "Mail");
        tap(list, "Photos");
        tap(list, "Mail");
        assertFalse(checked(list, "Mail"));
        assertTrue(checked(list, "Photos"));

        // Resetting the static set and reloading it from preferences shows the choice was saved
        // and not only held in memory.
        MainActivity.lockedAppList = new HashSet<String>();
        MainActivity.initLockedAppsList(app);
        assertEquals(Collections.singleton("com.example.photos"), MainActivity.lockedAppList);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        nextStarted(SettingsActivity.class);
    }

    /** Reports the package as the app in front, as the device's usage stats do. */
    private void inFront(String packageName) {
        // A daily stats entry and a MOVE_TO_FOREGROUND event are both added, each one second old,
        // so either kind of usage query sees this package as the one last used.
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) app.getSystemService("usagestats");
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 10000).setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 1000).build());
        shadowOf(manager).addEvent(packageName, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private void startService() {
        // Creating and starting the service is expected to start its monitor thread.
        service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
    }

    /** The lock screen that the service's monitor opens within two seconds, or null. */
    private Intent lockScreenOpened() throws InterruptedException {
        // 40 tries 50 ms apart give the monitor about two seconds. The monitor runs on its own
        // thread, so the test sleeps on the real clock instead of idling a looper.
        for (int i = 0; i < 40; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void serviceOpensTheLockScreenOfTheLockTypeForALockedAppInFront() throws Exception {
        AppPrefs.put(app, MainActivity.KEY_LOCKED_APPS, Collections.singleton(MAIL));
        inFront(MAIL);
        startService();
        Intent intent = lockScreenOpened();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MAIL, intent.getStringExtra("packageName"));

        AppPrefs.put(app, AppPrefs.KEY_LOCK_TYPE, "pin");
        // The 600 ms pause lets the monitor see the switch to pin. The loop below then empties
        // every screen started meanwhile, so the next screen read comes from the new lock type.
        Thread.sleep(600);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens opened before the change
        }
        intent = lockScreenOpened();
        assertEquals(PinLockActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void unlockedAppStaysOpenUntilTheLauncherComesBackOrTheScreenGoesOff() {
        installApp("com.example.home", "Home", Intent.CATEGORY_HOME);
        AppPrefs.put(app, MainActivity.KEY_LOCKED_APPS, Collections.singleton(MAIL));
        startService();
        // A package that is not in the locked set opens nothing.
        service.showLockScreen("com.example.notes");
        assertNull(shadowOf(app).getNextStartedActivity());

        LockService.unlockedApps.add(MAIL);
        // A locked package that is already unlocked stays open. Showing the home package,
        // installed with CATEGORY_HOME, locks it again, so the next call for Mail opens
        // LockActivity.
        service.showLockScreen(MAIL);
        assertNull(shadowOf(app).getNextStartedActivity());
        service.showLockScreen("com.example.home");
        service.showLockScreen(MAIL);
        nextStarted(LockActivity.class);

        LockService.unlockedApps.add(MAIL);
        // Screen-off also locks again: once the broadcast is handled on the main looper, Mail
        // needs the lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(app.getMainLooper()).idle();
        service.showLockScreen(MAIL);
        nextStarted(LockActivity.class);
    }

    @Test
    public void packageInstallerIsLockedOnlyWithTheUninstallLock() throws Exception {
        // No locked apps are stored, so the installer in front opens nothing until the
        // uninstall-lock preference is set. After that it is locked like any app.
        inFront(INSTALLER);
        startService();
        assertNull(lockScreenOpened());

        AppPrefs.put(app, AppPrefs.KEY_IS_UNINSTALL_PACKAGE_ENABLE, true);
        Intent intent = lockScreenOpened();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(INSTALLER, intent.getStringExtra("packageName"));
    }

    /** The monitor threads still running once a stopped one has had time to see it. */
    private static int monitors() throws InterruptedException {
        // The pause gives a stopped monitor time to leave its loop before the threads are scanned.
        Thread.sleep(700);
        int count = 0;
        // A thread counts once if any frame of its stack belongs to a nested class of LockService,
        // whose names contain "$".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LockService.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private int screenReceivers() {
        int count = 0;
        for (Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.broadcastReceiver.getClass().getName().endsWith("$ScreenStateReceiver") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void restartedServiceKeepsOneMonitorAndReceiverAndReleasesThemWhenDestroyed() throws Exception {
        // Two start commands on one service must still leave one monitor thread and one screen
        // receiver, and destroy must leave none.
        ServiceController<LockService> controller =
                Robolectric.buildService(LockService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, monitors());
        assertEquals(1, screenReceivers());
        controller.destroy();
        assertEquals(0, monitors());
        assertEquals(0, screenReceivers());
    }
}
