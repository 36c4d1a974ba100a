/*
 * Runs the first-start setup in SetUpActivity, which SplashActivity opens in these tests. The user
 * draws and confirms a pattern, gives an email, then picks and answers a security question. Each
 * stage is checked through the message text, the two buttons and which layout is visible.
 * PatternStorage and AppPrefs are checked for what was saved. setPattern takes a test straight to
 * the email page.
 */
package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternStorage;
import com.utility.app.lock.pattern.PatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SetUpTest extends AppTestSupport {

    private SetUpActivity setUp;

    private SetUpActivity startSetUp() {
        // With nothing stored, the splash screen starts SetUpActivity instead of a lock.
        Robolectric.buildActivity(SplashActivity.class).setup();
        setUp = startNext(SetUpActivity.class);
        return setUp;
    }

    private PatternView patternView() {
        return (PatternView) setUp.findViewById(R.id.pl_pattern);
    }

    private String message() {
        return ((TextView) setUp.findViewById(R.id.pl_message_text)).getText().toString();
    }

    private Button button(int id) {
        return (Button) setUp.findViewById(id);
    }

    /** Draws and confirms the pattern 0-1-2-5, which leaves the email page open. */
    private void setPattern() {
        draw(patternView(), "0125");
        button(R.id.pl_right_button).performClick();
        draw(patternView(), "0125");
        button(R.id.pl_right_button).performClick();
    }

    @Test
    public void firstStartRunsTheWholeSetupByTouch() {
        // A Google account is added so setup can fill the email field with its name.
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        startSetUp();
        assertEquals(app.getString(R.string.pl_draw_pattern), message());

        // Draw, Continue, draw again, Continue: the message goes from draw to recorded, confirm
        // and confirmed, and the pattern is stored only at the end.
        draw(patternView(), "0125");
        assertEquals(app.getString(R.string.pl_pattern_recorded), message());
        button(R.id.pl_right_button).performClick();
        assertEquals(app.getString(R.string.pl_confirm_pattern), message());
        draw(patternView(), "0125");
        assertEquals(app.getString(R.string.pl_pattern_confirmed), message());
        assertTrue(button(R.id.pl_right_button).isEnabled());
        button(R.id.pl_right_button).performClick();
        assertTrue(PatternStorage.hasPattern(app));
        assertTrue(PatternStorage.isPatternCorrect(cells("0125"), app));

        assertEquals(View.VISIBLE, setUp.findViewById(R.id.llEmail).getVisibility());
        EditText email = (EditText) setUp.findViewById(R.id.etEmail);
        assertEquals("owner@example.com", email.getText().toString());
        // Finish saves the email and shows the security question layout.
        button(R.id.btnFinish).performClick();
        assertEquals("owner@example.com", AppPrefs.get(app, AppPrefs.KEY_EMAIL, ""));
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.security_question_layout).getVisibility());

        Button finish = button(R.id.finishSetup);
        // Finish stays disabled until a question is chosen and an answer is typed. The looper is
        // idled so the spinner's selection is handled.
        assertFalse(finish.isEnabled());
        ((Spinner) setUp.findViewById(R.id.securityQuestionList)).setSelection(2);
        shadowOf(setUp.getMainLooper()).idle();
        ((EditText) setUp.findViewById(R.id.answer)).setText("  Blue Book ");
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertEquals(app.getResources().getStringArray(R.array.security_questions)[2],
                AppPrefs.get(app, AppPrefs.KEY_SECURITY_QUESTION, ""));
        // The answer is stored trimmed and lower-cased: "  Blue Book " gives "blue book".
        // MainActivity opens afterwards.
        assertEquals("blue book", AppPrefs.get(app, AppPrefs.KEY_SECURITY_ANSWER, ""));
        nextStarted(MainActivity.class);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Once setup is done, a new splash start opens LockActivity with fromLauncher set to true.
        assertTrue(nextStarted(LockActivity.class).getBooleanExtra("fromLauncher", false));
    }

    @Test
    public void tooShortPatternIsRejectedAndRedrawStartsOver() {
        startSetUp();
        // Three cells are below the minimum of four. The message carries the number 4, the path
        // turns red, Continue stays disabled and nothing is saved.
        draw(patternView(), "012");
        assertEquals(app.getString(R.string.pl_pattern_too_short, 4), message());
        assertTrue(message().contains("4"));
        assertEquals(color(R.color.color_red), pathColor(patternView()));
        assertFalse(button(R.id.pl_right_button).isEnabled());
        assertFalse(PatternStorage.hasPattern(app));

        Button left = button(R.id.pl_left_button);
        assertEquals(app.getString(R.string.pl_redraw), left.getText().toString());
        // Redraw returns to the first stage and clears the path colour to 0.
        left.performClick();
        assertEquals(app.getString(R.string.pl_draw_pattern), message());
        assertEquals(0, pathColor(patternView()));
    }

    @Test
    public void differentConfirmPatternIsWrong() {
        startSetUp();
        draw(patternView(), "0125");
        button(R.id.pl_right_button).performClick();
        // A confirm drawing that differs from the first shows the wrong-pattern message and stores
        // nothing.
        draw(patternView(), "0367");
        assertEquals(app.getString(R.string.pl_wrong_pattern), message());
        assertFalse(button(R.id.pl_right_button).isEnabled());
        assertEquals(color(R.color.color_red), pathColor(patternView()));
        assertFalse(PatternStorage.hasPattern(app));
    }

    @Test
    public void emailIsCheckedAndAnEmptyOneCanBeSkipped() {
        startSetUp();
        setPattern();
        EditText email = (EditText) setUp.findViewById(R.id.etEmail);
        // An address that fails the check shows a toast, saves no email and keeps the question
        // layout hidden.
        email.setText("not-an-address");
        button(R.id.btnFinish).performClick();
        assertEquals("email not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.get(app, AppPrefs.KEY_EMAIL, ""));
        assertEquals(View.GONE, setUp.findViewById(R.id.security_question_layout).getVisibility());

        // Spaces alone count as empty: a dialog offers to skip, and its positive button leads to
        // MainActivity once the looper runs.
        email.setText("  ");
        button(R.id.btnFinish).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(setUp.getMainLooper()).idle();
        nextStarted(MainActivity.class);
    }

    @Test
    public void recreatedScreenKeepsItsStageAndFirstDrawing() {
        // Built directly, without the splash screen.
        ActivityController<SetUpActivity> controller = Robolectric.buildActivity(SetUpActivity.class).setup();
        setUp = controller.get();
        draw(patternView(), "0125");
        button(R.id.pl_right_button).performClick();

        // recreate rebuilds the activity. The confirm stage and the first drawing survive it, so
        // drawing 0-1-2-5 again is accepted and nothing is started yet.
        setUp = controller.recreate().get();
        assertEquals(app.getString(R.string.pl_confirm_pattern), message());
        draw(patternView(), "0125");
        assertEquals(app.getString(R.string.pl_pattern_confirmed), message());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
