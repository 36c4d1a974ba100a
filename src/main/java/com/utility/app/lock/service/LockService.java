/*
 * Runs a background service that polls for the foreground app about every half second. When a
 * package that MainActivity.lockedAppList holds comes forward and is not in unlockedApps, it opens
 * the PIN or pattern lock screen chosen by the LOCK_TYPE preference. Each start command reloads
 * the locked list, empties unlockedApps, caches the launcher packages, registers a screen on/off
 * receiver and starts the polling thread. Screen off stops the thread with threadIsTerminate plus
 * an interrupt and empties unlockedApps; screen on starts a fresh thread. The static unlockedApps
 * and threadIsTerminate are shared between the polling thread and the receiver, which runs on the
 * main thread.
 */
package com.utility.app.lock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.utility.app.lock.LockActivity;
import com.utility.app.lock.MainActivity;
import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PinLockActivity;
import com.utility.app.lock.utils.AppUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockService extends Service {
    /**
     * The set is synchronized because the polling thread reads it while the receiver and launcher
     * checks clear it. A package in the set skips the lock screen. This class only clears the set
     * and never adds to it.
     */
    public static Set<String> unlockedApps = Collections.synchronizedSet(new HashSet<String>());

    public static String TAG = "LockService";
    private boolean shouldRun = false;
    private Thread monitorThread;
    public Context mContext;
    /**
     * Set true on screen off so the loop exits at its next check. It is reset to false before a
     * new thread starts; otherwise that thread would exit at once.
     */
    public static boolean threadIsTerminate = false;
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Filled in handleCommand, and reloaded lazily by isLauncher while it is still null.
     */
    public static List<String> launcherList;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppUtils.isDebugOn)
            Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppUtils.isDebugOn)
            Log.i(TAG, "ondestroy");
        // The receiver is unregistered before the reference is dropped, so it is not left
        // registered against a destroyed service.
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }
        // Restart itself so monitoring keeps running
        Intent intent = new Intent(mContext, LockService.class);
        startService(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (AppUtils.isDebugOn)
            Log.i(TAG, "onTaskRemoved");
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }

        // Restarts through startService after the task is removed. mContext is valid only if
        // handleCommand has run.
        Intent intent = new Intent(mContext, LockService.class);
        startService(intent);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtils.isDebugOn)
            Log.i(TAG, "onStartCommand");

        try {
            handleCommand();
        } catch (Throwable e) {
            if (AppUtils.isDebugOn) {
                Log.i(TAG, "crash1");
                e.printStackTrace();
            }
        }
        // Exceptions from handleCommand are swallowed, so every start still returns START_STICKY,
        // which asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void handleCommand() {
        mContext = getApplicationContext();
        // Runs before the polling thread starts, because isProtected reads
        // MainActivity.lockedAppList.
        MainActivity.initLockedAppsList(mContext);
        unlockedApps.clear();
        launcherList = AppUtils.getLauncherPkg(mContext);
        // Repeated start commands replace the old receiver instead of stacking a second
        // registration.
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
        // Started last: the thread reads mContext and the locked list set above.
        startMonitorThread();
    }


    private boolean isLauncher(String packageName) {
        // launcherList is public static, so it can be null here if handleCommand has not run.
        if (launcherList == null) {
            if (mContext == null) {
                mContext = getApplicationContext();
            }
            launcherList = AppUtils.getLauncherPkg(mContext);
        }
        return launcherList.contains(packageName);
    }

    private boolean isProtected(String packageName) {
        return MainActivity.lockedAppList.contains(packageName);
    }

    private Runnable checkDataRunnable = new Runnable() {
        @SuppressLint("NewApi")
        public void run() {

            // Declared outside the loop. When usage stats come back empty, the previous
            // iteration's value is checked again.
            String packageName = "";
            ActivityManager mActivityManager =
                    (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            while (!threadIsTerminate &&
                    !Thread.interrupted()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        UsageStatsManager mUsageStatsManager =
                                (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                        // The stats window is 1000 × 1000 ms = 1,000,000 ms, about 16.7 minutes
                        // back from now.
                        long end = System.currentTimeMillis();
                        List<UsageStats> stats =
                                mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end - 1000 *
                                        1000L, end);
                        if (stats != null && stats.size() > 0) {
                            // Most recently used app is the candidate foreground app
                            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                            for (UsageStats usageStats : stats) {
                                // Keyed by last-used time, so lastKey() gives the most recently
                                // used package. Entries with equal times overwrite each other, and
                                // the later one in the list wins.
                                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                            }
                            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                                packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                                // Reads events from the last 100,000 ms. The loop below leaves
                                // event holding only the newest one.
                                UsageEvents events = mUsageStatsManager.queryEvents(end - 100 * 1000L, end);
                                UsageEvents.Event event = new UsageEvents.Event();
                                while (events.hasNextEvent()) {
                                    events.getNextEvent(event);
                                }


                                // Keep it only if its latest event moved it to the foreground
                                if (!(packageName.equals(event.getPackageName()) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)) {
                                    packageName = "";
                                }
                            }
                        }
                    } else {
                        mActivityManager =
                                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> tasks =
                                mActivityManager.getRunningAppProcesses();
                        // Before Lollipop, the first running process's name is taken as the
                        // foreground app.
                        packageName = tasks.get(0).processName;
                    }

                    if (AppUtils.isDebugOn)
                        Log.i(TAG, " unlockApps = " + unlockedApps + " packageName = " + packageName);
                    // The package installer is handled apart from lockedAppList. It is guarded
                    // only when IS_UNINSTALL_PACKAGE_ENABLE is true, which defaults to false.
                    if (packageName.equals("com.android.packageinstaller")) {

                        boolean isUninstallEnabled =
                                AppPrefs.get(getApplicationContext(),
                                        "IS_UNINSTALL_PACKAGE_ENABLE", false);
                        if (isUninstallEnabled) {
                            if (!unlockedApps.contains(packageName)) {
                                // The default is "pattern", so any value except "pin" opens
                                // LockActivity.
                                String lockType = AppPrefs.get(getApplicationContext(), "LOCK_TYPE", "pattern");
                                if ("pin".equalsIgnoreCase(lockType)) {
                                    startActivity(new Intent(mContext, PinLockActivity.class)
                                            .putExtra("packageName", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    startActivity(new Intent(mContext, LockActivity.class)
                                            .putExtra("packageName", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                }
                            }
                        }
                    } else if (!packageName.equals("com.android.systemui")) {
                        showLockScreen(packageName);

                    }
                    // An interrupt during this sleep throws into the catch below.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt means this monitor was replaced or stopped.
                    Thread.currentThread().interrupt();
                }
            }
        }
    };


    public void showLockScreen(String foregroundApp) {
        if (AppUtils.isDebugOn)
            Log.i(TAG, "showLockScreen1");

        // An empty name, this app's own package and "android" never trigger a lock screen.
        if (!TextUtils.isEmpty(foregroundApp) && !foregroundApp.equals(getPackageName()) && !foregroundApp.equals("android")) {

            // Returning to the launcher relocks every app
            if (isLauncher(foregroundApp)) {
                // The field is public static and can be reassigned, so it is rebuilt if it was set
                // to null.
                if (unlockedApps == null) {
                    unlockedApps = Collections.synchronizedSet(new HashSet<String>());
                }
                unlockedApps.clear();
            }
            // A lock screen opens only for a package in the locked list that has not been unlocked
            // since the last clear.
            if (isProtected(foregroundApp) &&
                    !unlockedApps.contains(foregroundApp)) {
                if (AppUtils.isDebugOn)
                    Log.i(TAG, "showLockScreen2");

                String lockType = AppPrefs.get(getApplicationContext(), "LOCK_TYPE", "pattern");
                if ("pin".equalsIgnoreCase(lockType)) {
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context. The locked package name is passed as the "packageName" extra.
                    startActivity(new Intent(mContext, PinLockActivity.class)
                            .putExtra("packageName", foregroundApp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    if (AppUtils.isDebugOn)
                        Log.i(TAG, "showLockScreen3");

                    startActivity(new Intent(mContext, LockActivity.class)
                            .putExtra("packageName", foregroundApp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    if (AppUtils.isDebugOn)
                        Log.i(TAG, "showLockScreen4");

                }
            }
        }
        if (AppUtils.isDebugOn)
            Log.i(TAG, "showLockScreen5");
    }


    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.isDebugOn)
                Log.i(TAG, "onReceive");

            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (AppUtils.isDebugOn)
                    Log.i(TAG, "screenon");

                // The flag is cleared before the thread starts, or the new loop would exit on its
                // first check.
                threadIsTerminate = false;
                startMonitorThread();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                if (AppUtils.isDebugOn)
                    Log.i(TAG, "screenoff1");

                // The flag stops the loop at its next condition check, and the interrupt wakes the
                // thread if it is sleeping.
                threadIsTerminate = true;
                if (monitorThread != null) {
                    if (AppUtils.isDebugOn)
                        Log.i(TAG, "screenoff2");

                    monitorThread.interrupt();
                    if (AppUtils.isDebugOn)
                        Log.i(TAG, "screenoff3");

                    monitorThread = null;
                }
                if (AppUtils.isDebugOn)
                    Log.i(TAG, "screenoff4");
                try {

                    // Emptying the set means every locked app asks again after the screen turns
                    // off.
                    unlockedApps.clear();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (AppUtils.isDebugOn)
                    Log.i(TAG, "screenoff5");

            }
        }
    }

    private void startMonitorThread() {
        if (AppUtils.isDebugOn)
            Log.i(TAG, "startMonitorThread1");

        // Interrupts any previous thread so it leaves its loop at its next sleep or check before a
        // new one takes over.
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
        monitorThread = new Thread(checkDataRunnable);
        if (AppUtils.isDebugOn)
            Log.i(TAG, "startMonitorThread2");

        monitorThread.start();
        if (AppUtils.isDebugOn)
            Log.i(TAG, "startMonitorThread3");
    }

    /**
     * From KitKat Watch on, the screen counts as on if any display is not STATE_OFF. Older
     * versions use PowerManager.isScreenOn().
     */
    public static boolean isScreenOn(final Context context) {
        boolean rev = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            for (Display display : ((DisplayManager) context.getSystemService(DISPLAY_SERVICE)).getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    rev = true;
                    break;
                }
                rev = false;
            }
        } else {
            rev = ((PowerManager) context.getSystemService(POWER_SERVICE)).isScreenOn();
        }
        return rev;
    }
}
