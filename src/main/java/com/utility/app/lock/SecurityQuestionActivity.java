/*
 * Offers the questions from the security_questions array in a spinner, then saves the chosen
 * question and the typed answer to AppPrefs and closes. The answer is trimmed and lower-cased.
 * ForgotPasswordActivity normalises what it reads the same way, so case and surrounding spaces do
 * not matter when the answer is checked.
 */
package com.utility.app.lock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.utility.app.lock.c.AppPrefs;

/**
 * Changes the security question and its answer, stored as SetUpActivity stores them.
 */
public class SecurityQuestionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question);
        final Spinner questions = (Spinner) findViewById(R.id.securityQuestionList);
        final EditText answer = (EditText) findViewById(R.id.answer);
        Button save = (Button) findViewById(R.id.finishSetup);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.security_questions, R.layout.multiple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questions.setAdapter(adapter);

        // The button is always enabled here; the answer is only checked on click.
        save.setEnabled(true);
        save.setAlpha(1f);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = answer.getText().toString();
                // An empty field gives a toast, saves nothing and leaves the screen open.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.security_question_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner's visible text is stored, and ForgotPasswordActivity shows it as it
                // is.
                AppPrefs.put(getApplicationContext(), AppPrefs.KEY_SECURITY_QUESTION,
                        questions.getSelectedItem().toString());
                AppPrefs.put(getApplicationContext(), AppPrefs.KEY_SECURITY_ANSWER,
                        text.trim().toLowerCase());
                finish();
            }
        });
    }
}
