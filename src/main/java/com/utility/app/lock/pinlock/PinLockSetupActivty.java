/*
 * Runs a two-step PIN setup screen. The user enters a PIN on an on-screen keypad and presses the
 * right button to continue, then enters it again and confirms. A matching second entry is saved as
 * its SHA-1 hex digest under PASSWORD, and LOCK_TYPE is set to pin. The state field moves from
 * CONTINUE to CONFIRM, and leftState decides whether the left button clears the field (RESET) or
 * closes the screen (CANCEL). A text watcher enables the right button from four characters on.
 * KeypadAdapter draws the twelve keys and turns each tap into key events on the PIN field, so
 * tapped digits go through the same text path as typed ones.
 */
package com.utility.app.lock.pinlock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.utility.app.lock.R;
import com.utility.app.lock.c.AppPrefs;

public class PinLockSetupActivty extends Activity {

    /**
     * state takes CONTINUE or CONFIRM, while leftState takes CANCEL or RESET. The two share one
     * numbering but are never compared with each other.
     */
    public static final int CONTINUE = 1;
    public static final int CONFIRM = 2;
    public static final int CANCEL = 3;
    public static final int RESET = 4;
    private int state = CONTINUE;
    private int leftState = CANCEL;
    /**
     * Holds the digest of the first entry, not the plain PIN. It is set in the CONTINUE step and
     * compared in the CONFIRM step.
     */
    private String enteredPassword;
    private EditText pinText;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    private GridView keypad;
    /**
     * numberArray and alphaArray are read by the same position and fill the grid row by row: index
     * 1 shows "2" over "ABC", and index 9 and index 11 are the Clear and OK keys. getCount uses
     * numberArray's length, so alphaArray needs at least twelve entries.
     */
    private String[] numberArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Clear",
            "0", "OK"};
    private String[] alphaArray = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV",
            "WXYZ", "", "", ""};


    /**
     * A disabled button is drawn at 54% opacity instead of being hidden.
     */
    private void changeRightButton(boolean isEnabled) {
        if (isEnabled) {
            rightButton.setEnabled(true);
            rightButton.setAlpha(1.0f);
        } else {
            rightButton.setEnabled(false);
            rightButton.setAlpha(0.54f);
        }
    }

    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A PIN needs at least 4 digits before it can be submitted
            if (s.length() >= 4) {
                changeRightButton(true);
                // Reset is offered only in the first step. In CONFIRM the left button stays
                // Cancel, because it was set that way when the step began.
                if (state == CONTINUE) {
                    leftButton.setText(getString(R.string.pin_reset));
                    leftState = RESET;
                }
            } else {
                // Below four characters the rule holds in either step: submitting is disabled and
                // the left button goes back to Cancel.
                changeRightButton(false);
                leftButton.setText(getString(R.string.pl_cancel));
                leftState = CANCEL;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    private View.OnClickListener leftButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (leftState == RESET) {
                leftButton.setText(getString(R.string.pl_cancel));
                leftState = CANCEL;
                pinText.setText("");
            } else {
                // Cancel closes the screen without saving anything.
                finish();
            }
        }
    };

    private View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("PinLockActivity", "state = " + state);
            switch (state) {
                case CONTINUE:
                    try {
                        // Input is trimmed and lowercased before hashing in both steps, so the two
                        // digests compare like for like. If hashing throws, nothing below runs and
                        // the screen stays in CONTINUE with its text kept.
                        enteredPassword = PasswordHasher.SHA1(pinText.getText().toString().trim()
                                .toLowerCase());
                        pinText.setText("");
                        titleText.setText(getString(R.string.pin_confirm_text));
                        rightButton.setText(getString(R.string.pl_confirm));
                        changeRightButton(false);
                        leftButton.setText(getString(R.string.pl_cancel));
                        leftState = CANCEL;
                        // The state advances only after the UI is set up for confirmation, so a
                        // failure part way through never leaves CONFIRM active with stale text.
                        state = CONFIRM;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case CONFIRM:
                    try {
                        String enteredText = PasswordHasher.SHA1(pinText.getText().toString().trim()
                                .toLowerCase());
                        // Save only when the confirmation matches the first entry
                        if (enteredText.equalsIgnoreCase(enteredPassword)) {
                            // On a mismatch nothing happens: the text stays, state remains CONFIRM
                            // and no message is shown. A match stores the same lowercase hex
                            // digest format that PasswordHasher writes.
                            AppPrefs.put(getApplicationContext(), "PASSWORD",
                                    enteredText);
                            Toast.makeText(getApplicationContext(), "New password saved",
                                    Toast.LENGTH_SHORT).show();
                            // A LOCK_TYPE of "pin" makes LockService open PinLockActivity instead
                            // of LockActivity.
                            AppPrefs.put(getApplicationContext(), "LOCK_TYPE", "pin");
                            finish();
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock_setup);
        pinText = (EditText) findViewById(R.id.pintext);
        titleText = (TextView) findViewById(R.id.title);
        leftButton = (Button) findViewById(R.id.cancel_action);
        rightButton = (Button) findViewById(R.id.continueButton);
        keypad = (GridView) findViewById(R.id.keypad);
        pinText.addTextChangedListener(textChangeListener);
        leftButton.setOnClickListener(leftButtonClickListener);
        rightButton.setOnClickListener(rightButtonClickListener);
        // One adapter object supplies the key views and also handles taps, so labels and actions
        // come from the same numberArray positions.
        KeypadAdapter adapter = new KeypadAdapter();
        keypad.setAdapter(adapter);
        keypad.setOnItemClickListener(adapter);
    }


    class KeypadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        class ViewHolder {
            TextView number;
            TextView text;
            TextView nonNumber;
        }

        @Override
        public int getCount() {
            return numberArray.length;
        }

        @Override
        public String getItem(int position) {
            return numberArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the label text. The twelve labels are distinct strings.
            return numberArray[position].hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // ViewHolder keeps the three TextViews in the view's tag, so findViewById runs only
            // when a new cell is inflated, not when a cell is reused.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keypad_item,
                        parent, false);
                viewHolder.number = (TextView) view.findViewById(R.id.number);
                viewHolder.text = (TextView) view.findViewById(R.id.text);
                viewHolder.nonNumber = (TextView) view.findViewById(R.id.non_number);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String numberText = getItem(position);
            // Clear and OK show only the nonNumber view. OK is drawn blank and disabled, while
            // Clear shows its label.
            if ("Clear".equalsIgnoreCase(numberText) || "OK".equalsIgnoreCase(numberText)) {
                if ("OK".equalsIgnoreCase(numberText)) {
                    viewHolder.nonNumber.setText("");
                    viewHolder.nonNumber.setEnabled(false);
                } else {
                    viewHolder.nonNumber.setEnabled(true);
                    viewHolder.nonNumber.setText(numberText);
                }
                viewHolder.number.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.GONE);
                viewHolder.nonNumber.setVisibility(View.VISIBLE);
            } else {
                viewHolder.number.setVisibility(View.VISIBLE);
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.nonNumber.setVisibility(View.GONE);
            }
            // These are set for every position so a reused cell never keeps an earlier key's
            // label. For Clear and OK these views are hidden anyway.
            viewHolder.number.setText(numberText);
            viewHolder.text.setText(alphaArray[position]);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String pressed = getItem(position);
            // Keypad presses are forwarded to the PIN field as key down/up events
            if ("Clear".equalsIgnoreCase(pressed)) {
                // A DEL down/up pair deletes the character before the cursor, like a hardware
                // backspace. The watcher then re-checks the length.
                pinText.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                        0));
                pinText.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL,
                        0));
            } else if ("OK".equalsIgnoreCase(pressed)) {
                // OK fires the field's DONE editor action instead of pressing the right button.
                pinText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                // KEYCODE_0 is the fallback, and "0" is the only label that reaches it. For
                // example, "7" maps to KEYCODE_7.
                int num = KeyEvent.KEYCODE_0;
                if ("1".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_1;
                } else if ("2".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_2;
                } else if ("3".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_3;
                } else if ("4".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_4;
                } else if ("5".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_5;
                } else if ("6".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_6;
                } else if ("7".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_7;
                } else if ("8".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_8;
                } else if ("9".equalsIgnoreCase(pressed)) {
                    num = KeyEvent.KEYCODE_9;
                }
                // A down then up event makes the field insert the digit as if a key were typed,
                // which triggers the text watcher.
                pinText.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, num,
                        0));
                pinText.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, num,
                        0));
            }
        }
    }
}
