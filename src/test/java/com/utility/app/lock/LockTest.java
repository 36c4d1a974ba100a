/*
 * Drives the lock screen through Robolectric. Each test starts SplashActivity, takes the
 * LockActivity it opens, and draws on its PatternView to check unlocking, failure feedback, the
 * visibility and vibration preferences and the forgot-password menu. Before every test, setUpDone
 * stores the pattern 0-1-2-5 and a security answer. The splash screen is then given the lock
 * screen's result through receiveResult, so the test can check what it does on OK and on cancel.
 * The last test changes the stored pattern through SettingsActivity and SetPatternActivity.
 */
package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternStorage;
import com.utility.app.lock.pattern.PatternView;
import com.utility.app.lock.service.LockService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LockTest extends AppTestSupport {

    /**
     * Kept as a controller so a test can later feed the splash screen the lock's result and check
     * whether it finishes.
     */
    private ActivityController<SplashActivity> splash;
    private LockActivity lock;

    @Before
    public void setUpDone() {
        // With both a pattern and a security answer stored, the splash screen in these tests opens
        // LockActivity rather than setup.
        PatternStorage.setPattern(cells("0125"), app);
        AppPrefs.put(app, AppPrefs.KEY_SECURITY_ANSWER, "rex");
    }

    private void startFromSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        lock = startNext(LockActivity.class);
    }

    private PatternView patternView() {
        return (PatternView) lock.findViewById(R.id.lock_pattern);
    }

    @Test
    public void storedPatternUnlocksAndOpensMain() {
        startFromSplash();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) lock.findViewById(R.id.applicationTitle)).getText().toString());
        // 0-1-2-5 matches the stored pattern, so the lock finishes with RESULT_OK and puts this
        // app's package into the static LockService.unlockedApps set.
        draw(patternView(), "0125");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(LockService.unlockedApps.contains(app.getPackageName()));

        // Only once the splash screen receives RESULT_OK does it start MainActivity and finish
        // itself.
        shadowOf(splash.get()).receiveResult(new Intent(app, LockActivity.class), Activity.RESULT_OK, null);
        nextStarted(MainActivity.class);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void wrongPatternIsShownWrongThenClearedAndBackKeepsTheAppLocked() {
        startFromSplash();
        // 0-3-6-7 differs from the stored 0-1-2-5, so the lock stays open and the path turns red.
        draw(patternView(), "0367");
        assertFalse(lock.isFinishing());
        assertEquals(color(R.color.color_red), pathColor(patternView()));
        // After two seconds of looper time the path colour reads 0, so the wrong drawing has been
        // cleared, and no package is marked unlocked.
        shadowOf(lock.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pathColor(patternView()));
        assertTrue(LockService.unlockedApps.isEmpty());

        // Back sends the user to the home screen through a CATEGORY_HOME intent instead of
        // finishing the lock.
        lock.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isFinishing());
        // A cancelled result makes the splash screen finish without starting MainActivity.
        shadowOf(splash.get()).receiveResult(new Intent(app, LockActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(splash.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void patternSettingsHideThePathAndVibrate() {
        startFromSplash();
        draw(patternView(), "01", false);
        // With default preferences the drawn path is blue and the view records no haptic feedback,
        // which reads as -1.
        assertEquals(color(R.color.color_blue), pathColor(patternView()));
        assertEquals(-1, shadowOf(patternView()).lastHapticFeedbackPerformed());

        // A new lock screen is started after the preferences change; it draws the path with colour
        // 0 and gives VIRTUAL_KEY feedback.
        AppPrefs.put(app, AppPrefs.KEY_IS_PATTERN_VISIBLE, false);
        AppPrefs.put(app, AppPrefs.KEY_IS_PATTERN_VIBRATE, true);
        startFromSplash();
        draw(patternView(), "01", false);
        assertEquals(0, pathColor(patternView()));
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(patternView()).lastHapticFeedbackPerformed());
    }

    @Test
    public void forgotPasswordMenuOpensItsScreen() {
        startFromSplash();
        shadowOf(lock).clickMenuItem(R.id.action_forgotpassword);
        nextStarted(ForgotPasswordActivity.class);
    }

    @Test
    public void settingsChangeThePattern() {
        // Settings is opened directly, without passing the lock.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setPattern).performClick();
        SetPatternActivity setPattern = startNext(SetPatternActivity.class);
        PatternView view = (PatternView) setPattern.findViewById(R.id.pl_pattern);
        // The new pattern is drawn, confirmed with the right button, drawn again and confirmed
        // again. After that the old 0-1-2-5 no longer matches, 3-4-5-8 does, and the lock type is
        // saved as "pattern".
        draw(view, "3458");
        setPattern.findViewById(R.id.pl_right_button).performClick();
        draw(view, "3458");
        setPattern.findViewById(R.id.pl_right_button).performClick();

        assertTrue(setPattern.isFinishing());
        assertFalse(PatternStorage.isPatternCorrect(cells("0125"), app));
        assertTrue(PatternStorage.isPatternCorrect(cells("3458"), app));
        assertEquals("pattern", AppPrefs.get(app, AppPrefs.KEY_LOCK_TYPE, ""));
    }
}
