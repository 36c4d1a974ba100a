/*
 * Shows a PIN entry screen for a locked app. A twelve-cell grid keypad feeds simulated key events
 * into the PIN field, and both the grid's OK cell and the keyboard's done action end in
 * checkPassword. A correct PIN adds the package to LockService's unlocked set and finishes with
 * RESULT_OK; a wrong one flashes the field red and clears it. The launching intent picks which
 * app's label and icon are shown and whether the action bar, with its forgot-password item, is
 * visible.
 */
package com.utility.app.lock.pinlock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utility.app.lock.ForgotPasswordActivity;
import com.utility.app.lock.R;
import com.utility.app.lock.service.LockService;

public class PinLockActivity extends Activity {
    private EditText pinText;
    private TextView titleText;
    private GridView keypad;
    /**
     * Package of the guarded app, read from the intent's packageName extra; it stays null when the
     * extra is absent, and initAppIcon then skips the header.
     */
    private String packageName;
    /**
     * True only when the intent's fromLauncher extra says so; it decides whether the action bar,
     * and so the forgot-password menu, is shown.
     */
    private boolean fromLauncher = false;
    /**
     * Keypad labels in grid order, three per row. alphaArray is indexed by the same position, so
     * both arrays must keep the same length and order, e.g. position 6 gives "7" over "PQRS".
     */
    private String[] numberArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Clear", "0", "OK"};
    private String[] alphaArray = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", ""};
    private TextView applicationtitle;
    private ImageView applicationIcon;
    Vibrator vibrator;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fills the header with the guarded app's label and icon from the package manager. An empty or
     * null packageName skips this, and an unknown package only prints the stack trace, leaving the
     * layout's defaults.
     */
    private void initAppIcon() {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                applicationtitle.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
                applicationIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the trimmed, lower-cased field text from the editor listener set in onCreate.
     */
    public void checkPassword(String password) {
        Log.i("LockActivity", "onPatternDetected");
        if (PasswordHasher.isPasswordCorrect(password, this)) {
            // The package goes into LockService's static unlockedApps set before finishing;
            // RESULT_OK reports success to a caller that started this activity for a result.
            LockService.unlockedApps.add(packageName);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // On a wrong PIN the digits turn red and a toast appears; 500 ms later the field is
            // emptied and set back to blue, so the next attempt starts empty.
            pinText.setTextColor(getResources().getColor(R.color.color_red));
            Toast.makeText(getApplicationContext(), getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
            pinText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinText.setText("");
                    pinText.setTextColor(getResources().getColor(R.color.color_blue));

                }
            }, 500);
        }
    }

    /**
     * Does not call super, so Back never finishes this screen; it opens the home screen in a new
     * task instead.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Serves the twelve keypad cells to the GridView and also handles their clicks, turning each
     * press into input on pinText.
     */
    class KeypadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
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
            // The id comes from the label's hash rather than from the position.
            return numberArray[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeypadItemHolder holder;
            // This is the view-holder pattern: a new cell is inflated and its three TextViews are
            // cached in the tag, while a recycled cell reuses the cached holder. Because a
            // recycled cell may have been a command cell or a digit cell, both branches below set
            // all three visibilities.
            if (convertView == null) {
                holder = new KeypadItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.keypad_item, parent, false);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.nonNumber = (TextView) convertView.findViewById(R.id.non_number);

                convertView.setTag(holder);
            } else {
                holder = (KeypadItemHolder) convertView.getTag();
            }

            String numStr = getItem(position);
            //非数字键：Clear 和 OK
            if ("Clear".equalsIgnoreCase(numStr) || "OK".equalsIgnoreCase(numStr)) {
                holder.nonNumber.setText(numStr);

                holder.number.setVisibility(View.GONE);
                holder.text.setVisibility(View.GONE);
                holder.nonNumber.setVisibility(View.VISIBLE);
            } else {
                holder.number.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.VISIBLE);
                holder.nonNumber.setVisibility(View.GONE);
            }

            // Number and letter texts are set for every cell, including Clear and OK, where they
            // stay hidden; alphaArray gives an empty sub-label for 1, 0 and both command cells.
            holder.number.setText(numStr);
            holder.text.setText(alphaArray[position]);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String numstr = getItem(position);
            // Clear sends a DEL press and release to the field, so the EditText removes the
            // character before the cursor as a keyboard backspace would.
            if ("Clear".equalsIgnoreCase(numstr)) {
                //模拟点击删除
                pinText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                pinText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
            } else if ("OK".equalsIgnoreCase(numstr)) {
                //模拟点击OK
                pinText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                // Maps the label to its key code; "0" is the only label that reaches the final
                // else, since Clear and OK are handled above.
                int keyCode;
                if ("1".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_1;
                } else if ("2".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_2;
                } else if ("3".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_3;
                } else if ("4".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_4;
                } else if ("5".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_5;
                } else if ("6".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_6;
                } else if ("7".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_7;
                } else if ("8".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_8;
                } else if ("9".equalsIgnoreCase(numstr)) {
                    keyCode = KeyEvent.KEYCODE_9;
                } else { //0
                    keyCode = KeyEvent.KEYCODE_0;
                }

                //模拟点击数字键，每次有一个输入框加一个数字
                pinText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0));
                pinText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0));
            }
        }

        /**
         * Caches one cell's views: the digit, its letter sub-label and the Clear/OK text.
         */
        class KeypadItemHolder {
            TextView number;
            TextView text;
            TextView nonNumber;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_lock);
        pinText = (EditText) findViewById(R.id.pintext);
        titleText = (TextView) findViewById(R.id.title);
        keypad = (GridView) findViewById(R.id.keypad);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        // Both extras are optional; missing ones leave packageName null and fromLauncher false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("packageName")) {
                packageName = extras.getString("packageName");
            }

            if (extras.containsKey("fromLauncher")) {
                fromLauncher = extras.getBoolean("fromLauncher");
            }
        }
        // Logs one LockActivity analytics event per creation, tagged with whether it came from the
        // launcher as the string "true" or "false".
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();

        if (fromLauncher) {
            bundle.putString("FromLauncher", "true");
            getActionBar().show();
        } else {

            bundle.putString("FromLauncher", "false");

            getActionBar().hide();
        }

        mFirebaseAnalytics.logEvent("LockActivity", bundle);

        applicationtitle = (TextView) findViewById(R.id.applicationTitle);
        applicationIcon = (ImageView) findViewById(R.id.applicationIcon);

        // Handles the done action from both the soft keyboard and the keypad's OK cell: it hides
        // the keyboard, then checks the trimmed, lower-cased text. Any other action returns false,
        // so it is not consumed.
        pinText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pinText.getWindowToken(), 0);
                    checkPassword(pinText.getText().toString().trim().toLowerCase());
                    return true;
                }
                return false;
            }
        });
        // Runs after applicationtitle and applicationIcon are looked up, since initAppIcon writes
        // to them. One adapter instance serves as both the grid's data source and its click
        // listener.
        initAppIcon();
        KeypadAdapter keypadAdapter = new KeypadAdapter();
        keypad.setAdapter(keypadAdapter);
        keypad.setOnItemClickListener(keypadAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The forgot-password item opens ForgotPasswordActivity on top of this screen; any other
        // item goes to the default handling.
        if (item.getItemId() == R.id.action_forgotpassword) {
            startActivity(new Intent(PinLockActivity.this, ForgotPasswordActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
