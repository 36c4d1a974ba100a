/*
 * Shows the locked app's label and icon over a pattern grid, and checks the drawn cells against
 * the stored hash when the finger lifts. A correct pattern adds the package to
 * LockService.unlockedApps, sets RESULT_OK and finishes. A wrong one turns the path red and posts
 * clearPatternRunnable to reset the grid after two seconds. Starting or cancelling a stroke
 * withdraws that pending reset, so it cannot wipe a stroke in progress. Stealth and vibration
 * settings are read from AppPrefs once, at creation.
 */
package com.utility.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternStorage;
import com.utility.app.lock.pattern.PatternView;
import com.utility.app.lock.pattern.PatternView.Cell;
import com.utility.app.lock.service.LockService;

import java.util.List;

/**
 * Lock screen that asks for the pattern before the app named by the packageName extra may open;
 * the pattern counterpart of PinLockActivity.
 */
public class LockActivity extends Activity implements PatternView.OnPatternListener {

    /** How long a wrong pattern stays on screen before it is cleared. */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    private PatternView patternView;
    private String packageName;

    /**
     * Posted on patternView itself, so removeCallbacks on the same view can withdraw it.
     * clearPattern also puts the display mode back to Correct.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // May be null. The label and icon are then left as the layout has them.
        packageName = getIntent().getStringExtra("packageName");
        boolean fromLauncher = getIntent().getBooleanExtra("fromLauncher", false);
        // The action bar is shown only when the fromLauncher extra is true. Without an action bar,
        // neither branch runs.
        if (getActionBar() != null) {
            if (fromLauncher) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
        if (packageName != null) {
            try {
                PackageManager manager = getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
                ((TextView) findViewById(R.id.applicationTitle)).setText(info.loadLabel(manager));
                ((ImageView) findViewById(R.id.applicationIcon)).setImageDrawable(info.loadIcon(manager));
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package only logs the trace. The screen still asks for the pattern.
                e.printStackTrace();
            }
        }
        patternView = (PatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        // The preference says whether the pattern is visible, so stealth mode is its negation. By
        // default the pattern is shown and vibration is off.
        patternView.setInStealthMode(!AppPrefs.get(this, AppPrefs.KEY_IS_PATTERN_VISIBLE, true));
        patternView.setTactileFeedbackEnabled(AppPrefs.get(this, AppPrefs.KEY_IS_PATTERN_VIBRATE, false));
    }

    @Override
    public void onPatternStart() {
        // A new stroke cancels the clear still pending from a wrong try, which would otherwise
        // erase this stroke partway through.
        patternView.removeCallbacks(clearPatternRunnable);
    }

    @Override
    public void onPatternCleared() {
        patternView.removeCallbacks(clearPatternRunnable);
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        // PatternView passes a copy of its cells, so this list is unaffected when the grid is
        // cleared later.
        if (PatternStorage.isPatternCorrect(pattern, this)) {
            LockService.unlockedApps.add(packageName);
            setResult(RESULT_OK);
            finish();
        } else {
            // The pattern stays red for CLEAR_PATTERN_DELAY_MILLI, 2000 ms, unless a new stroke
            // starts first and cancels the clear.
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
        }
    }

    /**
     * super is not called, so this activity is not finished.
     */
    @Override
    public void onBackPressed() {
        // As on the PIN screen, Back goes to the home screen and the locked app stays behind.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_forgotpassword) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
