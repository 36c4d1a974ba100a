/*
 * Exercises the PIN lock and the settings around it: SettingsActivity's lock-type dialog and check
 * boxes, PIN setup and unlock on the keypad grid, and the security question screens. press maps
 * each character to a keypad position by its index in KEYS, so the grid is taken to hold 1 to 9,
 * Clear, 0 and OK in that order. The stored PIN is compared with PasswordHasher.SHA1 of the typed
 * digits, and security answers are expected to be stored trimmed and lower-cased.
 */
package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PasswordHasher;
import com.utility.app.lock.pinlock.PinLockActivity;
import com.utility.app.lock.pinlock.PinLockSetupActivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PinAndSettingsTest extends AppTestSupport {

    /**
     * Index 0 is the 1 key, 9 is Clear (C), 10 is 0 and 11 is OK (K); pressing 'K' clicks position
     * 11.
     */
    private static final String KEYS = "123456789C0K";

    /** Presses keypad keys: digits, C for Clear, K for OK. */
    private static void press(Activity screen, String keys) {
        GridView keypad = (GridView) screen.findViewById(R.id.keypad);
        for (char key : keys.toCharArray()) {
            int position = KEYS.indexOf(key);
            keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, position);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void chooseLockType(SettingsActivity settings, int choice) {
        // The dialog opens from a click on the type row. The looper is idled so the dialog is
        // showing before an item is clicked.
        settings.findViewById(R.id.typeLayout).performClick();
        shadowOf(settings.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    @Test
    public void settingsOfferTheLockTypesAndKeepTheirChecks() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Item 0 opens pattern setup and item 1 opens PIN setup.
        chooseLockType(settings, 0);
        nextStarted(SetPatternActivity.class);
        chooseLockType(settings, 1);
        nextStarted(PinLockSetupActivty.class);

        CheckBox visible = (CheckBox) settings.findViewById(R.id.pattern_visibility);
        assertTrue(visible.isChecked());
        // Each checkbox click is expected to be saved to AppPrefs straight away.
        visible.performClick();
        settings.findViewById(R.id.pattern_vibrate).performClick();
        settings.findViewById(R.id.enable_uninstall_lock).performClick();
        // The lock type is set to pin directly, and after pause and resume the screen hides the
        // pattern rows and switches its labels to PIN.
        AppPrefs.put(app, AppPrefs.KEY_LOCK_TYPE, "pin");
        controller.pause().resume();
        assertFalse(AppPrefs.get(app, AppPrefs.KEY_IS_PATTERN_VISIBLE, true));
        assertTrue(AppPrefs.get(app, AppPrefs.KEY_IS_PATTERN_VIBRATE, false));
        assertTrue(((CheckBox) settings.findViewById(R.id.enable_uninstall_lock)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.visibility_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.vibrate_layout).getVisibility());
        assertEquals(app.getString(R.string.lock_pin), text(settings, R.id.lock));
        assertEquals(app.getString(R.string.set_pin), text(settings, R.id.setPattern));
    }

    @Test
    public void pinSetupByKeypad() throws Exception {
        PinLockSetupActivty setUp = Robolectric.buildActivity(PinLockSetupActivty.class).setup().get();
        Button right = (Button) setUp.findViewById(R.id.continueButton);
        // Continue stays disabled below four digits, and Cancel empties the field.
        press(setUp, "123");
        assertFalse(right.isEnabled());
        press(setUp, "4");
        assertTrue(right.isEnabled());
        setUp.findViewById(R.id.cancel_action).performClick();
        assertEquals("", text(setUp, R.id.pintext));

        press(setUp, "1234");
        right.performClick();
        assertEquals(app.getString(R.string.pin_confirm_text), text(setUp, R.id.title));
        // The confirmation 1235 differs, so nothing is stored. C then removes the last digit and 4
        // brings back 1234, which is saved as its SHA1 hash together with lock type "pin".
        press(setUp, "1235");
        right.performClick();
        assertFalse(PasswordHasher.hasPassword(app));
        press(setUp, "C4");
        right.performClick();
        assertEquals(PasswordHasher.SHA1("1234"), AppPrefs.get(app, AppPrefs.KEY_PASSWORD, ""));
        assertEquals("pin", AppPrefs.get(app, AppPrefs.KEY_LOCK_TYPE, ""));
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void pinUnlocksFromSplashAndAWrongOneIsCleared() {
        AppPrefs.put(app, AppPrefs.KEY_LOCK_TYPE, "pin");
        PasswordHasher.savePassword("1234", app);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        PinLockActivity lock = startNext(PinLockActivity.class);

        // A wrong PIN turns the text red and shows a toast. After 500 ms of looper time the field
        // is empty and blue again.
        press(lock, "9999K");
        EditText pin = (EditText) lock.findViewById(R.id.pintext);
        assertEquals(color(R.color.color_red), pin.getCurrentTextColor());
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        shadowOf(lock.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", pin.getText().toString());
        assertEquals(color(R.color.color_blue), pin.getCurrentTextColor());
        assertFalse(lock.isFinishing());

        // The right PIN ends the lock with RESULT_OK, and the splash screen then opens
        // MainActivity.
        press(lock, "1234K");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(splash.get()).receiveResult(new Intent(app, PinLockActivity.class), Activity.RESULT_OK, null);
        nextStarted(MainActivity.class);
    }

    @Test
    public void securityQuestionIsStoredNormalisedAndNeedsAnAnswer() {
        SecurityQuestionActivity screen = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        // Finishing with no answer shows a toast, stores nothing and keeps the screen open.
        screen.findViewById(R.id.finishSetup).performClick();
        assertEquals(app.getString(R.string.security_question_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.contains(app, AppPrefs.KEY_SECURITY_ANSWER));
        assertFalse(screen.isFinishing());

        ((Spinner) screen.findViewById(R.id.securityQuestionList)).setSelection(1);
        ((EditText) screen.findViewById(R.id.answer)).setText("  Paris ");
        // "  Paris " is stored as "paris", and the stored question is the text of spinner item 1.
        screen.findViewById(R.id.finishSetup).performClick();
        assertEquals(app.getResources().getStringArray(R.array.security_questions)[1],
                AppPrefs.get(app, AppPrefs.KEY_SECURITY_QUESTION, ""));
        assertEquals("paris", AppPrefs.get(app, AppPrefs.KEY_SECURITY_ANSWER, ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordAsksTheQuestionAndOpensTheSetupOfTheLockType() {
        AppPrefs.put(app, AppPrefs.KEY_SECURITY_QUESTION, "In what city were you born?");
        AppPrefs.put(app, AppPrefs.KEY_SECURITY_ANSWER, "paris");
        AppPrefs.put(app, AppPrefs.KEY_LOCK_TYPE, "pin");
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertEquals("In what city were you born?", text(screen, R.id.question));
        EditText answer = (EditText) screen.findViewById(R.id.answer);
        answer.setText("Rome");
        // A wrong answer only shows a toast. The check ignores surrounding spaces and case, since
        // "  PARIS " matches the stored "paris".
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        answer.setText("  PARIS ");
        screen.findViewById(R.id.submit).performClick();
        // The setup screen opened follows the lock type: pin gives PinLockSetupActivty and pattern
        // gives SetPatternActivity.
        nextStarted(PinLockSetupActivty.class);

        AppPrefs.put(app, AppPrefs.KEY_LOCK_TYPE, "pattern");
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.answer)).setText("paris");
        screen.findViewById(R.id.submit).performClick();
        nextStarted(SetPatternActivity.class);
    }
}
