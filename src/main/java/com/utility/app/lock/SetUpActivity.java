/*
 * Runs a first-time setup in one activity across three screens: drawing and confirming a lock
 * pattern, entering a recovery email, then picking a security question and typing an answer. The
 * pattern screen is driven by the Stage held in `stage`. Each pattern event or footer click picks
 * a new Stage, and updateStage copies that stage's message, button labels, enabled flags and input
 * mode onto the views. A confirmed pattern is stored through PatternStorage and the email screen
 * replaces it. A valid email leads to the question screen, while accepting the empty-email dialog
 * skips straight to finishGuide. Stage and the first drawn pattern are saved in the instance
 * state, so a recreated activity resumes at the same step.
 */
package com.utility.app.lock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternStorage;
import com.utility.app.lock.pattern.PatternView;
import com.utility.app.lock.pattern.PatternView.Cell;
import com.utility.app.lock.pattern.PatternView.DisplayMode;
import com.utility.app.lock.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * First-run setup flow: lock pattern, recovery email and security question.
 */
public class SetUpActivity extends Activity implements AdapterView.OnItemSelectedListener , PatternView.OnPatternListener{
    /**
     * Button on the question screen; the answer's text watcher enables it at full opacity only
     * while the answer has text, and dims it to half opacity otherwise.
     */
    private Button finishSetup;
    private Spinner securityList;
    /**
     * Question text last reported by the spinner in onItemSelected; it is saved under
     * SECURITY_QUESTION when setup finishes.
     */
    private String selectedItem;
    private EditText answer;
    /**
     * Number of milliseconds to delay before clearing the pattern on incorrect pattern entry
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    protected TextView mMessageText;
    protected PatternView mPatternView;
    protected LinearLayout mButtonContainer;
    protected Button mLeftButton;
    protected Button mRightButton;

    /**
     * Copy of the first drawing that met minPatternSize; confirm drawings are compared against it,
     * Redraw sets it back to null, and it is restored from the saved instance state.
     */
    private List<PatternView.Cell> pattern;
    /**
     * Current pattern step; it is assigned only inside updateStage, and its ordinal is what
     * onSaveInstanceState stores.
     */
    private Stage stage;
    /**
     * Read once in onCreate; a drawing with fewer cells moves to DrawTooShort, and the same value
     * fills that stage's message.
     */
    private int minPatternSize;
    private EditText emailEditText;
    private Button btnFinish;
    /**
     * Only one of these three layouts is shown at a time: the pattern layout first, then the email
     * layout after Confirm, then the question layout after a valid email.
     */
    private View emailSetView;
    private LinearLayout questionView;
    private View patternSetView;
    FirebaseAuth mAuth;
    com.google.firebase.database.d ref;
    /**
     * Bundle keys used by onSaveInstanceState and the restore branch of onCreate.
     */
    private static final String KEY_PATTERN = "pattern";
    private static final String KEY_STAGE = "stage";

    /**
     * Stages of the pattern setup screen
     */
    private enum Stage {
        /**
         * Starting stage: input is on and Continue stays disabled until a drawing reaches
         * minPatternSize cells.
         */
        Draw(R.string.pl_draw_pattern,
                LeftButtonState.Cancel, RightButtonState.ContinueDisabled,
                true),

        DrawTooShort(R.string.pl_pattern_too_short,
                LeftButtonState.Redraw, RightButtonState.ContinueDisabled,
                true),

        /**
         * Input is off so the recorded drawing stays on screen; Continue moves to Confirm and
         * Redraw starts over.
         */
        DrawValid(R.string.pl_pattern_recorded,
                LeftButtonState.Redraw, RightButtonState.Continue,
                false),

        /**
         * Input stays on in both confirm stages so a wrong drawing can be retried; only
         * ConfirmCorrect enables the Confirm button.
         */
        Confirm(R.string.pl_confirm_pattern,
                LeftButtonState.Cancel, RightButtonState.ConfirmDisabled,
                true),
        ConfirmWrong(R.string.pl_wrong_pattern,
                LeftButtonState.Cancel, RightButtonState.ConfirmDisabled,
                true),
        ConfirmCorrect(R.string.pl_pattern_confirmed,
                LeftButtonState.Cancel, RightButtonState.Confirm,
                false);


        /**
         * @param headerMessage         The message displayed at the top.
         * @param leftMode              The mode of the left button.
         * @param rightMode             The mode of the right button.
         * @param patternEnabled        Whether the pattern widget is enabled.
         */
        private Stage(int headerMessage,
                      LeftButtonState leftMode,
                      RightButtonState rightMode,
                      boolean patternEnabled) {
            this.messageId = headerMessage;
            this.leftButtonState = leftMode;
            this.rightButtonState = rightMode;
            this.patternEnabled = patternEnabled;
        }

        /**
         * String resource for the header; for DrawTooShort it is used as a format string with
         * minPatternSize as its argument.
         */
        public final int messageId;
        public final LeftButtonState leftButtonState;
        public final RightButtonState rightButtonState;
        public final boolean patternEnabled;
    }

    /**
     * The states of the left footer button.
     */
    private enum LeftButtonState {
        Cancel(R.string.pl_cancel, true),
        CancelDisabled(R.string.pl_cancel, false),
        Redraw(R.string.pl_redraw, true),
        RedrawDisabled(R.string.pl_redraw, false);

        LeftButtonState(int text, boolean enabled) {
            this.textId = text;
            this.enabled = enabled;
        }

        public final boolean enabled;
        public final int textId;
    }

    /**
     * The states of the right button.
     */
    private enum RightButtonState {
        Continue(R.string.pl_continue, true),
        ContinueDisabled(R.string.pl_continue, false),
        Confirm(R.string.pl_confirm, true),
        ConfirmDisabled(R.string.pl_confirm, false);

        RightButtonState(int text, boolean enabled) {
            this.textId = text;
            this.enabled = enabled;
        }

        public final boolean enabled;
        public final int textId;
    }

    /**
     * A single shared instance, so removeCallbacks can cancel exactly the task that postDelayed
     * queued.
     */
    private final Runnable clearPatternRunnable = new ClearPatternTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity);

        emailSetView = findViewById(R.id.llEmail);
        questionView = (LinearLayout)findViewById(R.id.security_question_layout);
        finishSetup=(Button)findViewById(R.id.finishSetup);
        securityList=(Spinner)findViewById(R.id.securityQuestionList);
        answer=(EditText)findViewById(R.id.answer);

        patternSetView = findViewById(R.id.llPattern);
        emailEditText=(EditText)findViewById(R.id.etEmail);
        // Prefills the email with the first matching device account, or leaves it empty;
        // setSelection places the cursor after the prefilled text.
        String email = getAccount();
        emailEditText.setText(email);
        emailEditText.setSelection(emailEditText.length());
        btnFinish = (Button)findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new EmailNextListener());

        mMessageText = (TextView) findViewById(R.id.pl_message_text);
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        mButtonContainer = (LinearLayout) findViewById(R.id.pl_button_container);
        mLeftButton = (Button) findViewById(R.id.pl_left_button);
        mRightButton = (Button) findViewById(R.id.pl_right_button);


        minPatternSize = getMinPatternSize();

        // This activity receives the start, clear, cell-added and detected callbacks that drive
        // the stage changes.
        mPatternView.setOnPatternListener(this);

        mLeftButton.setOnClickListener(new LeftButtonListener());
        mRightButton.setOnClickListener(new RightButtonListener());

        mAuth = FirebaseAuth.getInstance();
        ref = com.google.firebase.database.f.a().b();

        // Spinner entries come from the security_questions array, and each selection is reported
        // back to onItemSelected.
        ArrayAdapter < CharSequence > spinnerItemList = ArrayAdapter.createFromResource(this,R.array.security_questions,
                R.layout.multiple_spinner_dropdown_item);
        spinnerItemList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        securityList.setAdapter(spinnerItemList);
        securityList.setOnItemSelectedListener(this);

        //finish button on question page
        answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    finishSetup.setEnabled(true);
                    finishSetup.setAlpha(1f);
                } else {
                    finishSetup.setEnabled(false);
                    finishSetup.setAlpha(.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        finishSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("SetUpActivity", "finish");

                // Emptiness is checked on the raw text, but the stored answer is trimmed and
                // lower-cased; for example "  Blue " is saved as "blue".
                if (!TextUtils.isEmpty(answer.getText().toString())) {

                    AppPrefs.put(getApplicationContext(), "SECURITY_ANSWER",answer.getText().toString().trim().toLowerCase());
                    AppPrefs.put(getApplicationContext(), "SECURITY_QUESTION",selectedItem);
                    Log.i("SetUpActivity", "finish2");

                    finishGuide();


                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.security_question_empty), Toast.LENGTH_SHORT).show();

                }


            }
        });


        // A fresh start begins at Draw; otherwise the saved pattern and stage are put back.
        if (savedInstanceState == null) {
            updateStage(Stage.Draw);


        } else {
            // restore from previous state
            final String patternString = savedInstanceState.getString(KEY_PATTERN);
            // The key is absent when no valid pattern had been recorded before saving, so pattern
            // then stays null.
            if (patternString != null) {
                pattern = Utils.stringToPattern(patternString);
            }

            final int ordinal = savedInstanceState.getInt(KEY_STAGE);
            // The saved ordinal indexes Stage.values(), so reordering the Stage constants would
            // change which stage a saved state restores to.
            updateStage(Stage.values()[ordinal]);
        }
    }

    /**
     * Opens MainActivity with fromGuide set to true and finishes this activity, so Back does not
     * return to setup.
     */
    private void finishGuide() {

        Log.i("SetUpActivity", "finishSetup");


        Intent intent = new Intent(this, MainActivity.class)
                .putExtra("fromGuide", true);
        startActivity(intent);
        finish();
    }

    /**
     * @return the email of the first Google account on the device, or an empty string
     */
    private String getAccount() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager acm = AccountManager.get(SetUpActivity.this);
        Account[] accounts = acm.getAccounts();
        String email = "";
        for (Account account : accounts) {
            // Both tests must pass: names that are not email addresses and non-Google account
            // types are skipped, and the loop stops at the first match.
            if (emailPattern.matcher(account.name).matches() && account.type.equals("com.google")) {
                email = account.name;
                break;
            }
        }
        return email;
    }

    /**
     * Posted with a delay after a too-short or wrong drawing, so the red pattern stays visible for
     * CLEAR_PATTERN_DELAY_MILLI before it is wiped.
     */
    class ClearPatternTask implements Runnable {
        public void run() {
            mPatternView.clearPattern();
        }
    }

    /**
     * @return default min pattern size is 4
     */
    protected int getMinPatternSize() {
        // Protected so a subclass can change the threshold; with 4, a 3-cell drawing leads to
        // DrawTooShort.
        return 4;
    }

    /**
     * The pattern listener that responds according to a user choosing a new lock pattern.
     */

    @Override
    public void onPatternStart() {
        // Cancels any pending delayed clear, so a new drawing started within two seconds of a
        // wrong one is not wiped mid-stroke.
        removeClearPatternRunnable();

        // Set header text
        mMessageText.setText(R.string.pl_recording_pattern);

        // same for the pattern
        mPatternView.setDisplayMode(DisplayMode.Correct);

        // disable the buttons
        mLeftButton.setEnabled(false);
        // Both buttons stay off while drawing; the updateStage call that follows detection sets
        // them again from the new stage.
        mRightButton.setEnabled(false);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    /**
     * "Yes" in the empty-email dialog finishes setup directly: no KEY_EMAIL is stored and the
     * security question screen is skipped.
     */
    class EmptyEmailConfirmListener  implements DialogInterface.OnClickListener  {
        public void onClick(DialogInterface dialog,int which){

            finishGuide();

        }
    }

    private void showEmptyEmailDlg() {
        //提示框

        AlertDialog.Builder builder=new AlertDialog.Builder(SetUpActivity.this);
        builder.setTitle("notice");//设置对话框标题

        builder.setMessage("no email");//设置显示的内容

        builder.setPositiveButton("Yes",new EmptyEmailConfirmListener());//添加确定按钮


        // A null listener makes "No" only dismiss the dialog, leaving the user on the email
        // screen.
        builder.setNegativeButton("No",null);
        builder.create().show();
    }
    @Override
    public void onPatternDetected(List<Cell> pattern) {
        Log.i("MyDemo", "PatternStage.SwitchMap[stage.ordinal()] = " + stage);
        // The current stage decides whether this drawing is a first attempt or a confirmation.
        switch (stage) {

        case Draw:
        case DrawTooShort:
            Log.i("MyDemo", "2. PatternStage.SwitchMap[stage.ordinal()] = " + stage);
            if (pattern.size() < minPatternSize) {
                updateStage(Stage.DrawTooShort);
            } else {
                // The list is copied, so the stored pattern does not share the list object passed
                // to this callback.
                this.pattern = new ArrayList<Cell>(pattern);
                updateStage(Stage.DrawValid);
            }
            return;
        case Confirm:
        case ConfirmWrong:
            Log.i("MyDemo", "3 , 4"+ "PatternStage.SwitchMap[stage.ordinal()] = " + stage);
            // List.equals compares the cells in order through Cell.equals, so the same cells drawn
            // in a different order count as wrong.
            final boolean matched = pattern.equals(this.pattern);
            if (matched) {
                updateStage(Stage.ConfirmCorrect);
            } else {
                updateStage(Stage.ConfirmWrong);
            }
            break;
        }

        final boolean matched = pattern.equals(this.pattern);
        if (matched) {
            updateStage(Stage.ConfirmCorrect);
        } else {
            updateStage(Stage.ConfirmWrong);
        }

    }

    /**
     * Protected hook that persists the confirmed pattern through PatternStorage, with this
     * activity as the context.
     */
    protected void onSetPattern(List<Cell> pattern) {
        PatternStorage.setPattern(pattern, this);
    }

    /**
     * Handle application of stage to UI.
     */
    private void updateStage(Stage newStage) {
        Log.i("MyDemo", "updateStage newStage = " + newStage);

        final Stage previousStage = stage;

        // The new stage is stored before the views are updated, so everything below reads from it.
        stage = newStage;

        // header text, footer left/right buttons
        if (stage == Stage.DrawTooShort) {
            // Only DrawTooShort's message takes an argument, so the minimum size, for example 4,
            // is formatted into it.
            mMessageText.setText(getString(stage.messageId, minPatternSize));
        } else {
            mMessageText.setText(stage.messageId);
        }
        mLeftButton.setText(stage.leftButtonState.textId);
        mLeftButton.setEnabled(stage.leftButtonState.enabled);
        mRightButton.setText(stage.rightButtonState.textId);
        mRightButton.setEnabled(stage.rightButtonState.enabled);

        // pattern
        mPatternView.setInputEnabled(stage.patternEnabled);

        Log.i("MyDemo", "updateStage PatternStage.SwitchMap[stage.ordinal()] = " + stage);
        // Draw and Confirm wipe the view for a fresh drawing. The two failure stages show the
        // drawing in Wrong mode and clear it after the delay. DrawValid and ConfirmCorrect leave
        // the drawing untouched.
        switch (stage) {
        case Draw:
            mPatternView.clearPattern();
            break;
        case DrawTooShort:
            mPatternView.setDisplayMode(DisplayMode.Wrong);
            postClearPatternRunnable();
            break;
        case Confirm:
            mPatternView.clearPattern();
            break;
        case ConfirmWrong:
            mPatternView.setDisplayMode(DisplayMode.Wrong);
            postClearPatternRunnable();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pattern is saved only when one has been recorded, which matches the null check in
        // the restore branch of onCreate.
        outState.putInt(KEY_STAGE, stage.ordinal());
        if (pattern != null) {
            outState.putString(KEY_PATTERN, Utils.patternToString(pattern));
        }
    }

    protected void postClearPatternRunnable() {
        // Removing first keeps at most one delayed clear queued.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }


    class LeftButtonListener implements View.OnClickListener {
            
            @Override
        public void onClick(View v) {
            onLeftButtonClicked();
        }
    }

    private void onLeftButtonClicked() {

        // Redraw discards the recorded pattern and returns to Draw. Cancel ends the whole setup
        // with RESULT_CANCELED. Any other left state throws, since no Stage pairs it with an
        // enabled button here.
        if (stage.leftButtonState == LeftButtonState.Redraw) {
            pattern = null;
            updateStage(Stage.Draw);
        } else if (stage.leftButtonState == LeftButtonState.Cancel) {
            // when "cancel" is enabled, pressing it is equivalent to pressing back
            // from the pattern view
            setResult(RESULT_CANCELED);
            finish();
        } else {
            throw new IllegalStateException("left footer button pressed, but stage of " +
                    stage + " doesn't make sense");
        }
    }

    class RightButtonListener implements View.OnClickListener {
            
            @Override
        public void onClick(View v) {
            onRightButtonClicked();
        }
    }

    private void onRightButtonClicked() {
        Log.i("SetUpActivity", "onRightButtonClicked = " + stage.rightButtonState);

        if (stage.rightButtonState == RightButtonState.Continue) {
            // Continue is only expected in DrawValid; the guard throws if the stage and button
            // state ever disagree.
            if (stage != Stage.DrawValid) {
                throw new IllegalStateException("expected ui stage " + Stage.DrawValid
                        + " when button is " + RightButtonState.Continue);
            }
            updateStage(Stage.Confirm);
        } else if (stage.rightButtonState == RightButtonState.Confirm) {
            if (stage != Stage.ConfirmCorrect) {
                throw new IllegalStateException("expected ui stage " + Stage.ConfirmCorrect
                        + " when button is " + RightButtonState.Confirm);
            }
            // Stores the confirmed pattern and sets RESULT_OK, but keeps the activity open and
            // switches to the email screen.
            onSetPattern(pattern);
            setResult(RESULT_OK);
            patternSetView.setVisibility(View.GONE);
            emailSetView.setVisibility(View.VISIBLE);

        }
    }


    class EmailNextListener implements View.OnClickListener {
            
            @Override
        public void onClick(View v) {
            String emailText = emailEditText.getText().toString();
            // Whitespace-only input counts as empty and opens the dialog. Text that fails
            // Utils.isEmailValid shows a toast and stays on this screen. A valid address is stored
            // untrimmed under KEY_EMAIL.
            if (emailText != null && !TextUtils.isEmpty(emailText.trim())) {
                if (Utils.isEmailValid(emailText)) {
                    AppPrefs.put(getApplicationContext(), "KEY_EMAIL",emailText);
                    emailSetView.setVisibility(View.GONE);
                    questionView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(SetUpActivity.this, "email not valid", Toast.LENGTH_SHORT).show();
                }
            } else {
                showEmptyEmailDlg();
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Takes the question text from the adapter, so selectedItem holds the displayed string
        // rather than its index.
        selectedItem = (String) parent.getItemAtPosition(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
