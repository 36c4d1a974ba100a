package com.utility.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PinLockSetupActivty;

/**
 * Asks the stored security question; the right answer opens the setup screen of the current lock
 * type, so that a new pattern or PIN can be set.
 */
public class ForgotPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ((TextView) findViewById(R.id.question)).setText(
                AppPrefs.get(this, AppPrefs.KEY_SECURITY_QUESTION, ""));
        final EditText answer = (EditText) findViewById(R.id.answer);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalised as SetUpActivity stores it; an unset answer matches nothing.
                String given = answer.getText().toString().trim().toLowerCase();
                String stored = AppPrefs.get(getApplicationContext(), AppPrefs.KEY_SECURITY_ANSWER, "");
                if (stored.isEmpty() || !stored.equals(given)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_answer),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String type = AppPrefs.get(getApplicationContext(), AppPrefs.KEY_LOCK_TYPE, "pattern");
                Class<?> setUp = "pin".equalsIgnoreCase(type) ? PinLockSetupActivty.class
                        : SetPatternActivity.class;
                startActivity(new Intent(ForgotPasswordActivity.this, setUp).putExtra("fromReset", true));
                finish();
            }
        });
    }
}
